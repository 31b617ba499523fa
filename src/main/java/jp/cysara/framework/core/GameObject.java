/*
 * Holds a centre and a rectangle built around it, so for (5, 3) with size 2 x 1 the lower-left
 * corner is (4, 2.5). The two are separate objects, so moving one does not move the other.
 */
package jp.cysara.framework.core;

import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;

/**
 * A thing in the world: its centre, the rectangle it covers and the type the room sorts it by.
 */
public class GameObject {
	public final Vector2 position;
	public final Rect bounds;
	public int type;

	public GameObject(float x, float y, float width, float height) {
		this.position = new Vector2(x, y);
		this.bounds = new Rect(x - width / 2, y - height / 2, width, height);
	}
}
