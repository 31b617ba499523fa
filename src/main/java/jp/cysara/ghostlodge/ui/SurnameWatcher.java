/*
 * After every edit, copies the surname field's whole text into the static
 * GameActivity.surnameDefault.
 */
package jp.cysara.ghostlodge.ui;

import android.text.Editable;

/**
 * Keeps the surname shown on the GL screen in step with the surname field.
 */
class SurnameWatcher extends NameWatcher {
	SurnameWatcher(GameActivity activity) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		GameActivity.surnameDefault = s.toString();
	}
}
