/*
 * Starts the game against a local NoticeServer and checks what the notice gives: the dialog, the
 * ad reload interval and the saved update date. The server's address reaches the activity through
 * the ghostlodge.infoUrl system property. The server is made once per test, so a restart within a
 * test reads the same notice. stopServer puts the property back after each test.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.cysara.device.Device;
import jp.cysara.notice.NoticeServer;

/** The notice fetched from the notice server at start, shown once per update date. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	NoticeServer server;
	/**
	 * Read when the test object is made, before start changes the property.
	 */
	final String infoUrl = System.getProperty("ghostlodge.infoUrl");

	Device start(String notice) throws Exception {
		if (server == null) {
			server = new NoticeServer(0, notice);
			System.setProperty("ghostlodge.infoUrl", server.url());
		}
		Device device = new Device();
		// Waits until the activity's loadCount reads 200, with at most 500 sleeps of 10 ms; equals
		// on the boxed 200 copes with a field that is still null.
		for (int i = 0; i < 500 && !Integer.valueOf(200).equals(Device.get(device.activity, "loadCount")); i++) {
			Thread.sleep(10);
		}
		device.seconds(1);
		return device;
	}

	boolean dialogShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) return true;
		}
		return false;
	}

	Object ads(Device device, String field) {
		return Device.get(Device.get(device.activity, "ads"), field);
	}

	@After
	public void stopServer() {
		System.setProperty("ghostlodge.infoUrl", infoUrl);
		server.stop();
	}

	@Test
	public void theNoticeShowsOncePerUpdateDate() throws Exception {
		Device device = start(NoticeServer.NOTICE);
		assertTrue(dialogShowing());
		assertEquals(60, ads(device, "reloadCount"));
		assertEquals("2026/12/01", SaveData.getInfoUpdateDay());
		// The restart keeps the app data, so the saved update date already matches the server's
		// and the dialog must not come again.
		device = device.restart();
		device.seconds(1);
		assertFalse(dialogShowing());
	}

	@Test
	public void aBadIntervalKeepsTheOldValues() throws Exception {
		Device device = start("広告更新頻度:soon\n更新日:2026/12/02\nTITLE:x\nMESSAGE:y");
		assertEquals(3, ads(device, "reloadCount"));
		assertEquals("", Device.get(device.activity, "updateDate"));
		assertEquals("", Device.get(device.activity, "noticeTitle"));
	}
}
