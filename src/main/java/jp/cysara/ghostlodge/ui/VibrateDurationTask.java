/*
 * Posted by postVibrateDuration; cancels any running vibration, then vibrates once for durationMs
 * milliseconds.
 */
package jp.cysara.ghostlodge.ui;

class VibrateDurationTask implements Runnable {
	final GameActivity activity;
	private final int durationMs;

	VibrateDurationTask(final GameActivity activity, final int durationMs) {
		this.activity = activity;
		this.durationMs = durationMs;
	}

	@Override
	public void run() {
		// Cancelling first also stops the looping pattern 3 of VibratePatternTask.
		activity.vibrator.cancel();
		activity.vibrator.vibrate(durationMs);
	}
}
