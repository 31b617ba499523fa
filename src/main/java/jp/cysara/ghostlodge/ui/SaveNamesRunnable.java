/*
 * Copies the surname and given-name fields into SaveData, putting a fixed default in place of
 * either field left empty, then hides the input container; a field holding only spaces is kept as
 * it is.
 */
package jp.cysara.ghostlodge.ui;

import android.view.View;

import jp.cysara.ghostlodge.SaveData;

class SaveNamesRunnable implements Runnable {

	final GameActivity lodge;
	SaveNamesRunnable(GameActivity ga){
		lodge=ga;
	}
	@Override
	public void run() {
		String lastname = lodge.surnameEdit.getText().toString();
		if(lastname.equals(""))lastname="山田";
		String fastname = lodge.givenNameEdit.getText().toString();
		if(fastname.equals(""))fastname="太郎";
		
		SaveData.userLastName = lastname;
		SaveData.userFirstName = fastname;
		
		lodge.inputContainer.setVisibility(View.GONE);
	}

}
