/*
 * Posted by postShare; joins shareHeader, the given play-time text and shareFooter into one
 * plain-text message and starts an ACTION_SEND intent with it.
 */
package jp.cysara.ghostlodge.ui;

import android.content.Intent;

class ShareTask implements Runnable {

	final GameActivity activity;
	private final String text;

	ShareTask(final GameActivity activity, final String text) {
		this.activity = activity;
		this.text = text;
	}

	public void run() {
		// Any exception, such as no app accepting ACTION_SEND, is printed and dropped so the game
		// keeps running.
		try {
			String shareText = "";
			shareText += activity.shareHeader;
			shareText += text;
			shareText += activity.shareFooter;

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			activity.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
