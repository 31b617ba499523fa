/*
 * Detaches the loading text, the spinner and the progress bar from their rows, removing each row's
 * container box from the root layout right after its view.
 */
package jp.cysara.ghostlodge.ui;

class RemoveViewsRunnable implements Runnable {
	final GameActivity lodge;
	RemoveViewsRunnable(GameActivity ga){
		lodge=ga;
	}
	@Override
	public void run() {

		lodge.loadingRow.removeView(lodge.loadingText);
	lodge.rootLayout.removeView(lodge.loadingBox);
	
	
	lodge.spinnerRow.removeView(lodge.spinner);
	lodge.rootLayout.removeView(lodge.spinnerBox);
	
	lodge.progressRow.removeView(lodge.progressBar);
	lodge.rootLayout.removeView(lodge.progressBox);
		
	}

}
