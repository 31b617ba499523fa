/*
 * Stand-in for the ad SDK wrapper, which can't be had here. It shows a plain placeholder view
 * where an ad would be and takes it away again; it loads, shows and pays out nothing.
 */
package jp.cysara.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Ads {
	final Activity activity;
	final ViewGroup root;
	View banner;
	View exitAds;
	/** The refresh interval the notice server last gave. */
	public int reloadCount;

	public Ads(Activity activity, int rootViewId) {
		this.activity = activity;
		this.root = (ViewGroup) activity.findViewById(rootViewId);
	}

	View placeholder(String text, int gravity) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(Color.LTGRAY);
		view.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		root.addView(view, params);
		return view;
	}

	public void addAd() {
		if (banner == null) banner = placeholder("AD", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	public void removeAd() {
		if (banner != null) root.removeView(banner);
		banner = null;
	}

	public void addExitAds() {
		if (exitAds == null) exitAds = placeholder("EXIT AD", Gravity.CENTER);
	}

	public void removeExitAds() {
		if (exitAds != null) root.removeView(exitAds);
		exitAds = null;
	}

	/** The recommended-games wall: here only a short notice. */
	public void addGameFeat() {
		Toast.makeText(activity, "RECOMMENDED GAMES", Toast.LENGTH_SHORT).show();
	}

	public void setReloadCount(int count) {
		reloadCount = count;
	}

	public void adDestroy() {
		removeAd();
		removeExitAds();
	}
}
