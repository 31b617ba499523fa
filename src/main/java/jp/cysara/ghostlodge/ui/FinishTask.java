/*
 * Posted by postFinish; finishing makes the next onPause choose Finished.
 */
package jp.cysara.ghostlodge.ui;

class FinishTask implements Runnable {

	final GameActivity activity;

	FinishTask(final GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
