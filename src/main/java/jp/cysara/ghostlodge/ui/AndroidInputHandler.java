/*
 * Collects MotionEvents from the UI thread into buffer and lets the game thread take them through
 * getTouchEvents. Both methods lock this object, so a frame never sees a half-copied batch.
 * Coordinates are multiplied by scaleX and scaleY as they arrive.
 */
package jp.cysara.ghostlodge.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.InputHandler;
import jp.cysara.framework.core.TouchEvent;

/**
 * Turns the touches on the GL view into TouchEvents in view pixels. They are gathered on the main
 * thread and handed over to the game thread a frame's worth at a time.
 */
class AndroidInputHandler implements InputHandler, View.OnTouchListener {
	final float scaleX, scaleY;
	/**
	 * Filled by onTouch; touchEvents is the list handed to the reader.
	 */
	final List<TouchEvent> buffer = new ArrayList<TouchEvent>();
	final List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();

	AndroidInputHandler(Context context, View view, float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		synchronized (this) {
			int action = event.getActionMasked();
			int index = event.getActionIndex();
			for (int i = 0; i < event.getPointerCount(); i++) {
				int type;
				// A move event reports every pointer, so each one gives a drag event.
				if (action == MotionEvent.ACTION_MOVE) {
					type = TouchEvent.TOUCH_DRAGGED;
				} else if (i != index) {
					continue;
				} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
					type = TouchEvent.TOUCH_DOWN;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					type = TouchEvent.TOUCH_UP;
				} else {
					// Other action types, such as hover, add no event.
					continue;
				}
				TouchEvent touch = new TouchEvent();
				touch.type = type;
				touch.pointerId = event.getPointerId(i);
				touch.x = (int) (event.getX(i) * scaleX);
				touch.y = (int) (event.getY(i) * scaleY);
				buffer.add(touch);
			}
			// Returning true consumes the event, so the view keeps receiving the rest of the
			// gesture after the down.
			return true;
		}
	}

	@Override
	public List<TouchEvent> getTouchEvents() {
		synchronized (this) {
			// The same list object is returned each time, so a caller must be done with it before
			// the next call.
			touchEvents.clear();
			touchEvents.addAll(buffer);
			// Clearing buffer in the same locked block means every touch is handed over exactly
			// once.
			buffer.clear();
			return touchEvents;
		}
	}
}
