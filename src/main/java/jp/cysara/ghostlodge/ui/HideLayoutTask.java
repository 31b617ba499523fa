/*
 * Posted by postHideLayout; GONE hides the name entry container and frees its space in the layout.
 */
package jp.cysara.ghostlodge.ui;

import android.view.View;

class HideLayoutTask implements Runnable {

	final GameActivity activity;

	HideLayoutTask(final GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.inputContainer.setVisibility(View.GONE);
	}
}
