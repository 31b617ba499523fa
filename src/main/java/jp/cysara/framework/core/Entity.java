/*
 * Adds a velocity, starting at zero, to GameObject's centre and bounds; nothing here applies it to
 * the position.
 */
package jp.cysara.framework.core;

import jp.cysara.framework.core.math.Vector2;

/**
 * A game object that moves with a velocity.
 */
public class Entity extends GameObject {
	public final Vector2 velocity;

	public Entity(float x, float y, float width, float height) {
		super(x, y, width, height);
		velocity = new Vector2();
	}
}
