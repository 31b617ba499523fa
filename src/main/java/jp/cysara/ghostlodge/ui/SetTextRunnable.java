/*
 * Replaces the activity's loading text with the string given at construction.
 */
package jp.cysara.ghostlodge.ui;

class SetTextRunnable implements Runnable{
	final private String text;
	
	final GameActivity lodge;
	
	 SetTextRunnable(GameActivity ga,String t) {
		lodge=ga;
		text=t;
	}
	
	public void run() {
		lodge.loadingText.setText(text);	
	}
}
