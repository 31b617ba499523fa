/*
 * A plain holder for one touch, filled by the input handler; pointerId tells apart the fingers of
 * a multi-touch gesture.
 */
package jp.cysara.framework.core;

/**
 * One touch in view pixels. type is 0 for down, 1 for up and 2 for a drag.
 */
public class TouchEvent {
	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_UP = 1;
	public static final int TOUCH_DRAGGED = 2;

	public int type;
	public int x, y;
	public int pointerId;
}
