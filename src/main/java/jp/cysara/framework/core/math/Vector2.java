/*
 * A mutable 2D vector. set, add and sub change this vector in place instead of making a new one,
 * so every holder of a shared vector sees the change. The empty constructor gives (0, 0).
 */
package jp.cysara.framework.core.math;

import java.io.Serializable;

/**
 * A point or direction in world units. The mutators return this so calls can be chained.
 */
public class Vector2 implements Serializable {
	public float x, y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 other) {
		return set(other.x, other.y);
	}

	public Vector2 add(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public Vector2 sub(float x, float y) {
		this.x -= x;
		this.y -= y;
		return this;
	}
}
