/*
 * A scripted prop whose sprite and bounds depend on kind, driven by commands. parseCommand reads a
 * list whose element 1 names the command: "move" sets speeds and a target relative to the current
 * position, and "angle" sets a delayed spin with a step, a limit and a matching downward drift.
 * step, called every frame, stops each axis at its target, moves the position, turns and lowers
 * the sprite once elapsed passes the spin start, and keeps the bounds' lower-left corner at the
 * position plus the offset. parseCommand resets elapsed, so the spin delay counts from the latest
 * command.
 */
package jp.cysara.ghostlodge.entity;

import java.util.ArrayList;

import jp.cysara.framework.core.Entity;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.ghostlodge.AssetManager;

/**
 * スクリプト付き移動模組 エンティティ
 */
public class ScriptedMover extends Entity
{
	
	public int kind;
	
	public Sprite sprite;
	
	public float spriteWidth;
	
	public float spriteHeight;
	
	public float angle;
	
	public ArrayList params;
	
	boolean moving;
	boolean movingRight;
	boolean movingUp;
	boolean movingLeft;
	boolean movingDown;
	boolean spinning;
	
	float spinStart;
	float angleStep;
	float angleLimit;
	
	float dropSpeed;
	
	boolean reverse;
	
	float startTime;
	float elapsed;
	float targetX;
	float targetY;
	
	float offsetX;
	float offsetY;

	public ScriptedMover(float x, float y, float width, float height,
			int kind)
	{
		super(x, y, width, height);
		// Every instance gets type -5.
		this.type = -5;
		this.kind = kind;
		this.angle = 0;
		this.params = null;
		
		switch (this.kind)
		{
		// Kind 1 gets bounds of 1 by 2, with offsets of minus half of each, so the bounds are
		// centred on the position. Other kinds keep zero offsets, so their lower-left corner sits
		// at the position.
		case 1:
			this.sprite = (Sprite) AssetManager.itemTipsRegions.get(187);
			this.spriteWidth = this.sprite.width;
			this.spriteHeight = this.sprite.height;
			
			// 位置を少し下げる
			this.position.y -= 0.5f;
			
			this.bounds.width = 1;
			this.bounds.height = 2;
			this.offsetX = -this.bounds.width / 2;
			this.offsetY = -this.bounds.height / 2;
			break;
			
		default:
			
			
		}
		
		// 境界を中心にする
		this.bounds.lowerLeft.set(position).add(this.offsetX, this.offsetY);
	}
	
	/**
	 * 毎帧ごとに呼び出され、Posの情報に従う
	 * @param deltaTime
	 */
	public void step(float deltaTime)
	{
		
		// 移動中
		if (this.moving)
		{
			// X軸の移動終了点を超した
			if (this.movingRight && this.position.x >= this.targetX)
			{
				// 目標地点で止める
				this.movingRight = false;
				// The target checks run before the position is moved. An overshoot is snapped on
				// the next step, and the move made in that same step uses the velocity that was
				// just set to zero.
				this.position.x = this.targetX;
				this.velocity.x = 0;
			}
			
			// X軸の移動終了点を超した
			if (this.movingLeft && this.position.x <= this.targetX)
			{
				// 目標地点で止める
				this.movingLeft = false;
				this.position.x = this.targetX;
				this.velocity.x = 0;
			}
			
			// Y軸の移動終了点を超した
			if (this.movingUp && this.position.y >= this.targetY)
			{
				// 目標地点で止める
				this.movingUp = false;
				this.position.y = this.targetY;
				this.velocity.y = 0;
			}
			
			// Y軸の移動終了点を超した
			if (this.movingDown && this.position.y <= this.targetY)
			{
				// 目標地点で止める
				this.movingDown = false;
				this.position.y = this.targetY;
				this.velocity.y = 0;
			}
			
			// すべての移動が止まった
			if (!this.movingRight && !this.movingLeft && !this.movingUp && !this.movingDown) this.moving = false;
			
			// 位置を新しくする
			this.position.add(this.velocity.x * deltaTime, this.velocity.y * deltaTime);
		}
		
		// 回転中
		if (this.spinning)
		{
			// 開始時
			if (this.elapsed >= this.spinStart)
			{
				// The angle and the drop change by a fixed amount per step, not per second.
				this.angle += this.angleStep;
				// dropSpeed is chosen so that, starting from angle 0, the total drop over the spin
				// is a third of the sprite height.
				this.position.y -= this.dropSpeed;
				
				// 逆回転時
				if (this.reverse)
				{
					// 角度の終了点を超した
					if (this.angle <= this.angleLimit)
					{
						// 回転の終了
						this.angle = this.angleLimit;
						this.spinning = false;
					}
				}
				// 順回転時
				else
				{
					if (this.angle >= this.angleLimit)
					{
						// 回転の終了
						this.angle = this.angleLimit;
						this.spinning = false;
					}
				}
			}
		}
		
		// 常に位置座標に境界を合わせる
		this.bounds.lowerLeft.set(this.position).add(this.offsetX, this.offsetY);
		// elapsed keeps counting on every step, even when nothing is moving or spinning.
		this.elapsed += deltaTime;
	}
	
	/**
	 * スクリプト付き移動のそれぞれにて、パラメータを渡す
	 * @param params
	 */
	public void parseCommand(ArrayList params)
	{
		// Resetting elapsed makes the spin start time in an "angle" command count from the moment
		// of this call.
		this.elapsed = 0;
		this.startTime = this.elapsed;
		// Every element read here is cast to String, so the list must hold the command at 1 and
		// numeric strings from 3 on.
		String command = (String)params.get(1);
		
		// 移動のコマンド
		if (command.equals("move"))
		{
			// For "move", elements 3 and 4 are the speeds, and 5 and 6 are the distances from the
			// current position.
			this.velocity.x = Float.parseFloat((String)params.get(3));
			this.velocity.y = Float.parseFloat((String)params.get(4));
			this.targetX = this.position.x + Float.parseFloat((String)params.get(5));
			this.targetY = this.position.y + Float.parseFloat((String)params.get(6));
			
			// Flags are cleared first, so a move mid-move drops the direction of the earlier one.
			this.movingRight = this.movingLeft = this.movingUp = this.movingDown = false;
			// X軸の移動の開始
			if (this.position.x < this.targetX) this.movingRight = true;
			if (this.position.x > this.targetX) this.movingLeft = true;
			// An axis with no distance does not move, whatever its speed.
			if (!this.movingRight && !this.movingLeft) this.velocity.x = 0;
			// Y軸の移動の開始
			if (this.position.y < this.targetY) this.movingUp = true;
			// moving is set even for a zero distance and clears on the next step.
			if (this.position.y > this.targetY) this.movingDown = true;
			if (!this.movingUp && !this.movingDown) this.velocity.y = 0;
			// すべての移動の開始
			this.moving = true;
		}
		// 回転のコマンド
		else if (command.equals("angle"))
		{
			
			// For "angle", element 3 is the delay measured in elapsed, 4 is the change per step,
			// and 5 is the final angle.
			this.spinStart = Float.parseFloat((String)params.get(3));
			this.angleStep = Float.parseFloat((String)params.get(4));
			this.angleLimit = Float.parseFloat((String)params.get(5));
			
			// 逆回転の設定
			if (this.angleStep < 0) this.reverse = true;
			else this.reverse = false;
			
			// 落下速度の設定
			float totalDuration = this.angleLimit / this.angleStep;
			// The absolute value gives the number of steps whether the turn goes up or down.
			if (totalDuration < 0) totalDuration *= -1;
			// For example, a step of 5 to a limit of 90 takes 18 steps. A sprite height of 1.5
			// then gives a drop of 0.5 / 18 per step.
			this.dropSpeed = this.spriteHeight / 3 / totalDuration;
			
			// 回転の開始
			this.spinning = true;
		}
	}
	
}
