/*
 * Posted by postAddAd, so ads.addAd runs on the main thread.
 */
package jp.cysara.ghostlodge.ui;

class AddAdTask implements Runnable {

	final GameActivity activity;

	AddAdTask(final GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.ads.addAd();
	}
}
