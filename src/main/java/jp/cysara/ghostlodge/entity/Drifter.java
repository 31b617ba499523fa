/*
 * An entity placed at a random spot with a random speed. patrol moves it down at a steady rate and
 * swings it sideways between minX and maxX. When it passes an edge, its sideways velocity drops by
 * 0.01 per call until it reaches zero, and then its direction flips.
 */
package jp.cysara.ghostlodge.entity;

import java.util.Random;

import jp.cysara.framework.core.Entity;

/**
 * モンスタエンティティ
 */
public class Drifter extends Entity
{
	
	public float speed;
	public int phase;
	
	final float areaWidth = 20;
	final float areaHeight = 11.25f;
	
	Random random = new Random();
	
	float baseX;
	float minX;
	float maxX;

	public Drifter(float x, float y, float width, float height, boolean onScreen)
	{
		super(x, y, width, height);
		
		// 位置をランダムにする
		position.x = random.nextFloat() * areaWidth;
		
		// On screen, y falls between 3 and 14.25. Off screen, y falls between 11.25 and 14.25.
		if (onScreen)
			this.position.y = random.nextFloat() * areaHeight + 3;
		else
			this.position.y = areaHeight + random.nextInt(3) + random.nextFloat();
		
		// 8割の確率で -0.5～0.5 の速度
		if (random.nextFloat() <= 0.8f) this.speed = random.nextFloat() - 0.5f;
		else this.speed = random.nextFloat();
		
		// Speeds of zero or less become 0.1, so speed always ends up above 0 and below 1. It also
		// sets the half-width of the swing around baseX.
		if (speed <= 0) speed = 0.1f;
		this.velocity.x = this.speed;
		
		this.baseX = this.position.x;
		this.minX = this.baseX - this.speed;
		this.maxX = this.baseX + this.speed;
		
		// Y座標の移動スピード
		this.velocity.y = this.speed * 4;
		
		// 半確率で右左どちらから移動させるか
		if (random.nextInt(2) == 0) this.phase = 1;
		else this.phase = 2;
	}
	
	/**
	 * モンスタの情報を更新
	 * @param deltaTime
	 */
	public void patrol(float deltaTime)
	{
		// 現在のフェーズで分岐
		switch (this.phase)
		{
		// 右端から左端へ
		case 1:
			this.position.add(-this.velocity.x * deltaTime, -this.velocity.y * deltaTime);
			if (this.position.x < this.minX)
			{
				// Past an edge the velocity shrinks by 0.01 on each call. At a speed of 0.3 that
				// takes 30 calls, so it overshoots the edge before it turns.
				this.velocity.x -= 0.01f;
				if (this.velocity.x <= 0) this.phase = 2;
			}
			else if (this.velocity.x < this.speed)
			{
				this.velocity.x += 0.01f;
			}
			break;
			
		// 左端から右端へ
		case 2:
			this.position.add(this.velocity.x * deltaTime, -this.velocity.y * deltaTime);
			if (this.position.x > this.maxX)
			{
				this.velocity.x -= 0.01f;
				if (this.velocity.x <= 0) this.phase = 1;
			}
			else if (this.velocity.x < this.speed)
			{
				this.velocity.x += 0.01f;
			}
		}
	}
	
}
