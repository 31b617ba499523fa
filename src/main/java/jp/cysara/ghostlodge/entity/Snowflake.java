/*
 * A snowflake placed by its index on a grid of 20 per row, starting above the visible area, using
 * one of two item sprites picked at random. fall moves it down each frame and puts it back at its
 * starting height once it drops below -2, so it keeps falling in a loop.
 */
package jp.cysara.ghostlodge.entity;

import java.util.Random;

import jp.cysara.framework.core.Entity;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.ghostlodge.AssetManager;

/**
 * 雪片エンティティ
 */
public class Snowflake extends Entity
{
	
	public Sprite sprite;
	
	public float speed;
	
	public float drift;
	
	final float areaWidth = 20;
	final float areaHeight = 11.25f;
	
	final float baseFallSpeed = 7;
	
	Random random = new Random();
	
	float startY;

	public Snowflake(float x, float y, float width, float height,
			int index)
	{
		super(x, y, width, height);
		
		// 位置をランダムにする
		position.x = (index % 20) + 1 + random.nextFloat();
		// For example, index 45 gives column 5, so x is between 6 and 7, and row 2, so y is
		// between 13.25 and 14.25.
		position.y = (index / 20) + areaHeight + random.nextFloat();
		startY = this.position.y;
		
		// 半確率でイメージを設定
		if (random.nextInt(2) == 0)
			sprite = (Sprite) AssetManager.itemTipsRegions.get(226);
		else
			sprite = (Sprite) AssetManager.itemTipsRegions.get(227);
		
		// speed is held between 2 and 8, and drift is 0.8 times speed. fall uses neither of them.
		speed = random.nextFloat() * 8;
		if (speed < 2) speed = 2;
		drift = speed * 0.8f;
		
		// 落下速度
		velocity.y = baseFallSpeed + random.nextFloat();
	}
	
	/**
	 * 雪片を降らせる
	 * @param deltaTime
	 */
	public void fall(float deltaTime)
	{
		// The fall speed is between 7 and 8 units per second.
		position.add(0, -velocity.y * deltaTime);
		if (position.y < -2)
		{
			position.y = startY;
		}
	}
	
}
