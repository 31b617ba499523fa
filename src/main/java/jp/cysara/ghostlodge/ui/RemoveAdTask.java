/*
 * Posted by postRemoveAd, so ads.removeAd runs on the main thread.
 */
package jp.cysara.ghostlodge.ui;

class RemoveAdTask implements Runnable {

	final GameActivity activity;

	RemoveAdTask(final GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.ads.removeAd();
	}
}
