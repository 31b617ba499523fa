/*
 * Shows the notice dialog only when the update check got HTTP 200 and the fetched update date
 * differs from the saved one; after any 200 it saves that date, so each notice appears once.
 */
package jp.cysara.ghostlodge.ui;

import jp.cysara.ghostlodge.SaveData;

class NoticeDialogRunnable implements Runnable {
	final GameActivity lodge;
	NoticeDialogRunnable(GameActivity ga){
		lodge=ga;
	}
	@Override
	public void run() {
		if(lodge.loadCount==200){
		String oldUpDate = SaveData.getInfoUpdateDay();
		if(!lodge.updateDate.equals(oldUpDate)){

			lodge.dialogBuilder.setCancelable(false);
		
			lodge.messageView.setText(
					
							lodge.noticeMessage);
			
			
			lodge.dialogBuilder.setTitle(lodge.noticeTitle);
			lodge.dialogBuilder.setView(lodge.scrollView);
			lodge.dialogBuilder.setPositiveButton("OK", null);
			
			lodge.dialogBuilder.show();
		}
		
		SaveData.setInfoUpdateDay(lodge.updateDate);
		}
	}

}
