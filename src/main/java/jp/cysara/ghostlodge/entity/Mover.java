/*
 * Moves a point to a target offset at fixed speeds on each axis. startMove records the target,
 * sets at most one direction flag per axis and sets state to 1. advance, called every frame, then
 * steps the position on each flagged axis, snaps it to the target once reached or passed, and sets
 * state back to 0 once no flag is left.
 */
package jp.cysara.ghostlodge.entity;

import jp.cysara.framework.core.Entity;

/**
 * 移動模組エンティティ
 */
public class Mover extends Entity
{
	
	
	boolean movingRight = false;
	boolean movingUp = false;
	boolean movingLeft = false;
	boolean movingDown = false;
	
	/**
	 * 1 while a move is running and 0 when idle. advance changes nothing while state is 0.
	 */
	int state = 0;
	
	float startTime;
	float elapsed;
	float targetX;
	float targetY;

	public Mover(float x, float y)
	{
		super(x, y, 0, 0);
	}
	
	/**
	 * 前进
	 * @param deltaTime
	 */
	public void advance(float deltaTime)
	{
		if (this.state == 1)
		{
			if (this.movingRight)
			{
				// advance adds velocity whatever the flag is, so each speed must carry the sign of
				// its distance. Otherwise the point moves away from its target and never reaches
				// it.
				if (this.position.x >= this.targetX)
				{
					this.movingRight = false;
					// The step that passes the target is put right on the next call, which snaps
					// the point to the target.
					this.position.x = this.targetX;
				}
				else this.position.add(this.velocity.x * deltaTime, 0);
			}
			
			if (this.movingLeft)
			{
				if (this.position.x <= this.targetX)
				{
					this.movingLeft = false;
					this.position.x = this.targetX;
				}
				else this.position.add(this.velocity.x * deltaTime, 0);
			}
			
			if (this.movingUp)
			{
				if (this.position.y >= this.targetY)
				{
					this.movingUp = false;
					this.position.y = this.targetY;
				}
				else this.position.add(0, this.velocity.y * deltaTime);
			}
			
			if (this.movingDown)
			{
				if (this.position.y <= this.targetY)
				{
					this.movingDown = false;
					this.position.y = this.targetY;
				}
				else this.position.add(0, this.velocity.y * deltaTime);
			}
			
			if (!this.movingRight && !this.movingLeft && !this.movingUp && !this.movingDown) this.state = 0;
			
			// elapsed only counts up while a move is running.
			elapsed += deltaTime;
			
		}
		
	}
	
	/**
	 * 移動の開始
	 * @param xSpeed
	 * @param ySpeed
	 * @param distX
	 * @param distY
	 */
	public void startMove(float xSpeed, float ySpeed, float distX, float distY)
	{
		this.startTime = this.elapsed;
		this.velocity.x = xSpeed;
		this.velocity.y = ySpeed;
		// Targets are relative to the current position. From (2, 1) with distX 3 and distY 0 the
		// target is (5, 1), and only movingRight is set.
		this.targetX = this.position.x + distX;
		this.targetY = this.position.y + distY;
		
		// Flags are cleared first, so a call mid-move drops the direction of the earlier call.
		this.movingRight = this.movingLeft = this.movingUp = this.movingDown = false;
		if (this.position.x < this.targetX) this.movingRight = true;
		if (this.position.x > this.targetX) this.movingLeft = true;
		if (this.position.y < this.targetY) this.movingUp = true;
		if (this.position.y > this.targetY) this.movingDown = true;
		
		this.state = 1;
	}
	
}
