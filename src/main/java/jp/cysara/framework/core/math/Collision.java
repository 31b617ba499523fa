/*
 * Hit tests on Rect and Vector2 using the lower-left corner plus size.
 */
package jp.cysara.framework.core.math;

/**
 * Hit tests between rectangles and points. Edges count as inside.
 */
public class Collision {
	public static boolean pointInRect(Rect r, Vector2 p) {
		return r.lowerLeft.x <= p.x && r.lowerLeft.x + r.width >= p.x
				&& r.lowerLeft.y <= p.y && r.lowerLeft.y + r.height >= p.y;
	}

	public static boolean overlapRectangles(Rect a, Rect b) {
		// Strict comparisons: two rectangles sharing only an edge, such as x 0 to 1 and x 1 to 2,
		// do not overlap, though a point on that edge is inside both.
		return a.lowerLeft.x < b.lowerLeft.x + b.width && a.lowerLeft.x + a.width > b.lowerLeft.x
				&& a.lowerLeft.y < b.lowerLeft.y + b.height && a.lowerLeft.y + a.height > b.lowerLeft.y;
	}
}
