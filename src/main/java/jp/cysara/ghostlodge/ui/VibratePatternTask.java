/*
 * Posted by postVibratePattern; cancels whatever is running, then plays the fixed timing array
 * that matches the pattern number.
 */
package jp.cysara.ghostlodge.ui;

class VibratePatternTask implements Runnable {

	final GameActivity activity;
	private final int pattern;

	VibratePatternTask(final GameActivity activity, final int pattern) {
		this.activity = activity;
		this.pattern = pattern;
	}


	@Override
	public void run() {
		/*
		 * vibrate(new long[]{n, n, n, ...}, repeat);
		 *	偶数番目：振動を停止したまま待つ時間(ミリ秒)
		 *	奇数番目：振動する時間(ミリ秒)
		 *	repeat：-1で繰り返さない、0で先頭から繰り返す
		 */

		activity.vibrator.cancel();
		// An unlisted number only cancels, and -1 cancels a second time with the same result.
		switch (pattern) {
			case 6:
				// Waits 2300 ms, then gives one 500 ms pulse.
				activity.vibrator.vibrate(new long[]{2300, 500}, -1);
				break;
			case 5:
				activity.vibrator.vibrate(new long[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50}, -1);
				break;
			case 2:
				activity.vibrator.vibrate(new long[]{30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}, -1);
				break;
			case 4:
				// The leading 0 starts at once: four 50 ms pulses, 200 ms apart.
				activity.vibrator.vibrate(new long[]{0, 50, 200, 50, 200, 50, 200, 50}, -1);
				break;
			case 3:
				// Repeat index 0 loops a 1500 ms wait, 75 ms on, 200 ms off, 75 ms on, until a
				// later cancel.
				long[] pattern = {1500, 75, 200, 75};
				activity.vibrator.vibrate(pattern,0);
				break;
			case -1:
				activity.vibrator.cancel();
				break;
		}
	}
}
