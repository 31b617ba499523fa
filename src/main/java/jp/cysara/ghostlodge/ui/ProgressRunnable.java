/*
 * Adds the fixed amount given at construction to the activity's progress bar when run.
 */
package jp.cysara.ghostlodge.ui;

class ProgressRunnable implements Runnable {

	
	final private int amount;

	final GameActivity lodge;
	
	ProgressRunnable(GameActivity ga,int a) {
		lodge=ga;
		amount=a;
	}

	public void run() {
		lodge.progressBar.incrementProgressBy(amount);

	}
}
