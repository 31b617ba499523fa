/*
 * Fills the two TextWatcher callbacks that fire before and during an edit with no-ops, so
 * subclasses implement only afterTextChanged.
 */
package jp.cysara.ghostlodge.ui;

import android.text.TextWatcher;

/**
 * A name field's watcher: only the finished text matters.
 */
abstract class NameWatcher implements TextWatcher {
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
