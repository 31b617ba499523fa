/*
 * A mutable rectangle: width and height can change, and lowerLeft is fixed as an object but its
 * coordinates are public.
 */
package jp.cysara.framework.core.math;

import java.io.Serializable;

/**
 * An axis-aligned rectangle given by its lower-left corner and its size.
 */
public class Rect implements Serializable {
	public final Vector2 lowerLeft;
	public float width, height;

	public Rect(float x, float y, float width, float height) {
		this.lowerLeft = new Vector2(x, y);
		this.width = width;
		this.height = height;
	}
}
