/*
 * Makes the name input container visible; SaveNamesRunnable hides it again.
 */
package jp.cysara.ghostlodge.ui;

import android.view.View;

class ShowViewRunnable implements Runnable {
	final GameActivity lodge;
	ShowViewRunnable(GameActivity ga){
		lodge=ga;
	}
	@Override
	public void run() {
		lodge.inputContainer.setVisibility(View.VISIBLE);
	}

}
