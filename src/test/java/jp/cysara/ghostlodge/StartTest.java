/*
 * Checks that a first launch reaches the title menu, hides the loading text and writes the asset
 * lists and the version. A later launch must read those files back rather than write them again,
 * and a spoiled list is rebuilt with the same number of regions. The last test pauses an activity
 * that never had a GL surface, with a watchdog thread to tell whether onPause waited for a frame
 * that could not come.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.cysara.device.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartInstallsAndLaterStartsReadTheListsBack() {
		Device device = new Device();
		device.seconds(1);
		assertEquals(GameScreen.class, device.screen().getClass());
		assertEquals(GameScreen.MAIN_MENU, GameScreen.state);
		String loading = ((TextView) Device.get(device.activity, "loadingText")).getText().toString();
		// Passes only when no visible view still shows the loading text; the list of texts is the
		// failure message.
		assertFalse(device.viewTexts().toString(), device.viewTexts().contains(loading));
		assertTrue(device.activity.getFileStreamPath(AssetManager.mapTipsKey).exists());
		assertEquals("1.0", SaveData.getVersion());

		// The next start reads the saved lists back instead of writing them again.
		java.io.File tips = device.activity.getFileStreamPath(AssetManager.itemTipsKey);
		// An old timestamp: a rewrite at the restart would change it, so an unchanged value shows
		// the file was only read.
		tips.setLastModified(1000000);
		int items = AssetManager.itemTipsRegions.size();
		device = device.restart();
		device.seconds(1);
		assertEquals(GameScreen.MAIN_MENU, GameScreen.state);
		assertEquals(items, AssetManager.itemTipsRegions.size());
		assertEquals(1000000, tips.lastModified());
	}

	@Test
	public void aSavedListThatCannotBeReadIsMadeAgain() throws Exception {
		Device device = new Device();
		device.seconds(1);
		int filters = AssetManager.filterRegions.size();
		// The filter list is spoiled and must be rebuilt to the same size.
		Play.spoil(device, AssetManager.filtersKey);
		device = device.restart();
		device.seconds(1);
		assertEquals(GameScreen.MAIN_MENU, GameScreen.state);
		assertNotNull(AssetManager.filterRegions);
		assertEquals(filters, AssetManager.filterRegions.size());
	}

	@Test
	public void aPauseBeforeTheFirstSurfaceWaitsForNoFrame() throws Exception {
		ActivityController<GhostLodge> controller = Robolectric.buildActivity(GhostLodge.class).setup();
		// The lock onPause waits on, read by reflection.
		final Object lock = Device.get(controller.get(), "stateLock");
		final boolean[] stuck = { false };
		// After 5 s the watchdog marks the pause stuck and wakes any thread waiting on the lock,
		// so a hung pause fails the test instead of hanging it.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (lock) {
				stuck[0] = true;
				lock.notifyAll();
			}
		});
		watchdog.start();
		controller.pause();
		// Interrupting ends the watchdog's sleep, so it returns without setting stuck once the
		// pause has come back.
		watchdog.interrupt();
		watchdog.join();
		assertFalse(stuck[0]);
	}
}
