/*
 * Picks which sprite of a fixed sequence to show at a given time into the animation; the keyFrames
 * array passed in is kept as it is, not copied.
 */
package jp.cysara.framework.core.gl;

import java.io.Serializable;

/**
 * Key frames shown for frameDuration seconds each.
 */
public class Animation implements Serializable {
	public static final int NONLOOPING = 1;

	final Sprite[] keyFrames;
	final float frameDuration;

	public Animation(float frameDuration, Sprite... keyFrames) {
		this.frameDuration = frameDuration;
		this.keyFrames = keyFrames;
	}

	/** mode 0 loops; mode 1 stops on the last frame. */
	public Sprite getKeyFrame(float stateTime, int mode) {
		// With frameDuration 0.25 and stateTime 1.1 this gives frame 4: three looping frames wrap
		// it to 1, while non-looping holds it at 2.
		int frame = (int) (stateTime / frameDuration);
		if (mode == NONLOOPING) {
			frame = Math.min(keyFrames.length - 1, frame);
		} else {
			frame = frame % keyFrames.length;
		}
		// A negative stateTime gives a negative frame, which the clamp turns into the first frame.
		return keyFrames[Math.max(0, frame)];
	}
}
