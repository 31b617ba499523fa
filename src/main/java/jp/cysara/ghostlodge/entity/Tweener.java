/*
 * Animates position, angle and scale toward targets. startRotation and startScaling set a target
 * and a step and raise rotating or scaling. animate, called every frame, advances each active
 * channel by its step, clamps it to the target once reached or passed, and clears the flag. While
 * moving is set, animate also moves the position toward targetX and targetY, one flagged direction
 * per axis.
 */
package jp.cysara.ghostlodge.entity;

import jp.cysara.framework.core.Entity;

/**
 * Tween模組エンティティ
 */
public class Tweener extends Entity
{
	
	public int kind;
	public float scaleX;
	public float scaleY;
	public float angle;
	
	float stepX;
	float stepY;
	
	int state;
	boolean moving;
	boolean growing;
	boolean shrinking;
	boolean rotating;
	boolean scaling;
	
	boolean movingRight;
	boolean movingUp;
	boolean movingLeft;
	boolean movingDown;
	
	boolean increasingAngle;
	boolean decreasingAngle;
	
	float elapsed;
	float targetX;
	float targetY;
	float targetAngle;
	float angleStep;
	float targetScaleX;
	float targetScaleY;

	public Tweener(int kind, float x, float y, float scaleX, float scaleY, float angle)
	{
		super(x, y, 0, 0);
		this.kind = kind;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;
		this.state = 0;
	}
	
	/**
	 * 毎帧ごとに呼び出され、Tweenの情報に従う
	 * @param deltaTime
	 */
	public void animate(float deltaTime)
	{
		if (this.moving)
		{
			if (this.movingRight)
			{
				if (this.position.x >= this.targetX)
				{
					this.movingRight = false;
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
			
			if (!this.movingRight && !this.movingLeft && !this.movingUp && !this.movingDown) this.moving = false;
		}
		
		if (this.rotating)
		{
			// The angle changes by angleStep on each call, not per second.
			this.angle += this.angleStep;
			
			// The direction is taken from increasingAngle, and every other case is handled as
			// decreasing.
			if (this.increasingAngle)
			{
				if (this.angle >= this.targetAngle)
				{
					this.angle = this.targetAngle;
					this.increasingAngle = false;
					this.rotating = false;
				}
			}
			else
			{
				if (this.angle <= this.targetAngle)
				{
					this.angle = this.targetAngle;
					this.decreasingAngle = false;
					this.rotating = false;
				}
			}
		}
		
		if (this.scaling)
		{
			// An axis that already equals its target stops changing, while the other axis keeps
			// going.
			if (this.scaleX != this.targetScaleX) this.scaleX += this.stepX;
			if (this.scaleY != this.targetScaleY) this.scaleY += this.stepY;
			
			if (this.growing)
			{
				if (this.scaleX >= this.targetScaleX) this.scaleX = this.targetScaleX;
				if (this.scaleY >= this.targetScaleY) this.scaleY = this.targetScaleY;
			}
			else
			{
				if (this.scaleX <= this.targetScaleX) this.scaleX = this.targetScaleX;
				if (this.scaleY <= this.targetScaleY) this.scaleY = this.targetScaleY;
			}
			
			// The clamping assignments above make the exact comparison safe: each axis is set to
			// exactly its target once it reaches it.
			if (this.scaleX == this.targetScaleX && this.scaleY == this.targetScaleY)
			{
				this.growing = false;
				this.shrinking = false;
				this.scaling = false;
			}
		}
		
		elapsed += deltaTime;
	}
	
	/**
	 * 角度の変化を始める
	 * @param angle
	 * @param angleStep
	 */
	public void startRotation(float angle, float angleStep)
	{
		this.targetAngle = angle;
		this.decreasingAngle = false;
		this.increasingAngle = false;
		
		if (angle < this.angle)
		{
			this.decreasingAngle = true;
			// The step is passed in as a positive size, and its sign is set here. For example,
			// going from 30 to 0 with a step of 5 gives angleStep -5 and takes 6 frames.
			this.angleStep = -angleStep;
		}
		else
		{
			this.increasingAngle = true;
			this.angleStep = angleStep;
		}
		
		this.rotating = true;
	}
	
	/**
	 * 大きさの変化を始める
	 * @param factor
	 * @param step
	 */
	public void startScaling(float factor, float step)
	{
		// The target scale is relative to the current one. A factor of 2 on a scale of 1 by 0.5
		// gives a target of 2 by 1.
		this.targetScaleX = this.scaleX * factor;
		this.targetScaleY = this.scaleY * factor;
		this.stepX = step;
		float ratio = this.scaleX / this.scaleY;
		// stepY is stepX times scaleY / scaleX, so both axes reach their targets on the same
		// frame. With a scale of 1 by 0.5 and a step of 0.1, stepY is 0.05. The step must be
		// negative when the factor is below 1.
		this.stepY = this.stepX / ratio;
		this.growing = false;
		this.shrinking = false;
		// A factor of 1 sets shrinking. The first animate call then finds both axes already at
		// their targets and ends the scaling.
		if (this.targetScaleX > this.scaleX) this.growing = true;
		else this.shrinking = true;
		this.scaling = true;
	}
}
