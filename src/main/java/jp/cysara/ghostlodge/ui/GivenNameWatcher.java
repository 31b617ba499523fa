/*
 * After every edit, copies the given-name field's whole text into the static
 * GameActivity.givenNameDefault, replacing the previous value.
 */
package jp.cysara.ghostlodge.ui;

import android.text.Editable;

/**
 * Keeps the given name shown on the GL screen in step with the given-name field.
 */
class GivenNameWatcher extends NameWatcher {
	GivenNameWatcher(GameActivity activity) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		GameActivity.givenNameDefault = s.toString();
	}
}
