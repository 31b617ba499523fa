/*
 * Posted by postRemoveExitAds, so ads.removeExitAds runs on the main thread.
 */
package jp.cysara.ghostlodge.ui;

class RemoveExitAdsTask implements Runnable {

	final GameActivity activity;

	RemoveExitAdsTask(final GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.ads.removeExitAds();
	}
}
