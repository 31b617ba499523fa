/*
 * Drives the settings screen reached from the title menu: dragging the volume and text-speed
 * sliders, moving the pad by holding it, pinching the action button larger, and leaving by BACK or
 * the back key. It checks SaveData's values, the saved preferences, and that a room then uses the
 * moved pad. Each test gets a fresh started Device from the field initialiser.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.device.Device;

/** The settings screen: sliders, moving and sizing the pad and buttons, reset and save. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The reset and back buttons of the settings screen, in view units.
	 */
	static final float[] RESET = { 13, 10.25f }, BACK = { 17.5f, 10.25f };
	Device device = Play.started();

	void options() {
		// The title menu's options button.
		device.tap(5.75f, 3.25f);
	}


	@Test
	public void slidersAndMovedControlsAreSavedAndUsedByTheRooms() {
		options();
		// The slider sets the value from where the finger lifts: (12 - 5) / 10 = 0.7.
		Play.drag(device, 7, 8.5f, 12, 8.5f);                // volume: x 5 to 15 is 0 to 1
		assertEquals(0.7f, SaveData.soundVolume, 0);
		Play.drag(device, 10, 6.5f, 2, 6.5f);                // text speed, held to the bar's end
		assertEquals(0.05f, SaveData.charSpeed, 0);
		device.touch(MotionEvent.ACTION_DOWN, 3.2f, 3.2f);
		device.seconds(0.8f);
		device.touch(MotionEvent.ACTION_MOVE, 9, 7);   // too early: the pad stays
		// The finger stays down; by the next move it has been held 0.8 + 0.5 = 1.3 s.
		device.seconds(0.5f);
		device.touch(MotionEvent.ACTION_MOVE, 8, 6);   // held over a second: it follows
		device.frames(1);
		device.touch(MotionEvent.ACTION_UP, 8, 6);
		device.frames(1);
		// The gap between the fingers widens from 1 to 2.5, and the button's saved size goes from
		// its default 3 to 4.5, as checked below.
		device.pinch(14, 2, 15, 2, 16.5f, 2);    // the action button grows with the fingers' gap
		Play.tap(device, BACK);
		assertEquals(GameScreen.class, device.screen().getClass());
		assertEquals(0.7f, SaveData.soundVolume, 0);
		assertEquals(0.0f, SaveData.charSpeed, 0);
		// Indexes 1 and 2 hold the pad's centre, 3.2 and 3.2 by default, now where the finger
		// lifted.
		assertEquals(8, (Float) SaveData.settings.get(1), 0.05f);
		assertEquals(6, (Float) SaveData.settings.get(2), 0.05f);
		assertEquals(4.5f, (Float) SaveData.settings.get(3), 0.1f);
		assertEquals(0.7f, SaveData.prefs.getFloat("SOUNDVOLUME", 0), 0);

		RoomScene room = Play.lobby(device);
		// The pad's old place no longer walks, so y stays at 3.
		Play.hold(device, Play.UP, 0.5f);        // where the pad was
		assertEquals(3, room.player.position.y, 0);
		// (8, 8) is 2 units above the new pad centre at (8, 6), so it is the up arrow. 0.4 s walks
		// 0.8 units, from 3 to 3.8, and the step ends on the grid at 4.
		Play.hold(device, new float[] { 8, 8 }, 0.4f);
		assertEquals(4, room.player.position.y, 0.01);
	}

	@Test
	public void resetPutsTheDefaultsBack() {
		options();
		Play.drag(device, 7, 8.5f, 12, 8.5f);
		Play.drag(device, 10, 6.5f, 12, 6.5f);
		Play.tap(device, BACK);
		options();
		Play.tap(device, RESET);
		assertEquals(0.5f, SaveData.soundVolume, 0);
		assertEquals(0.05f, SaveData.charSpeed, 0);
		// The nine defaults in order: a first value, the pad's x and y, then size, x and y for the
		// action button and for the small button.
		assertEquals(Arrays.asList(6f, 3.2f, 3.2f, 3f, 14f, 2f, 3f, 17.5f, 2f), SaveData.settings);
		assertEquals("6f,3.2f,3.2f,3,14,2,3,17.5f,2,", SaveData.prefs.getString("SETTINGSVALUES", ""));
		device.key(KeyEvent.KEYCODE_BACK);       // the back key leaves the settings too
		device.frames(1);
		assertEquals(GameScreen.class, device.screen().getClass());
		assertEquals(GameScreen.MAIN_MENU, GameScreen.state);
	}

	@Test
	public void volumeZeroPlaysNothing() {
		options();
		// At the slider's left end, (5 - 5) / 10 gives volume 0.
		Play.drag(device, 7, 8.5f, 5, 8.5f);
		Play.tap(device, BACK);
		assertEquals(0, SaveData.soundVolume, 0);
		AssetManager.playBgm(2, true);
		// At zero volume playBgm leaves the track marked as not playing.
		assertFalse((Boolean) AssetManager.bgmPlaying.get(2));
	}

	@Test
	public void aQuickTapOnThePadLetsItGo() {
		options();
		device.touch(MotionEvent.ACTION_DOWN, 3.2f, 3.2f);
		// No frame runs between the press and the lift, so the screen sees them together and must
		// not keep the pad grabbed.
		device.touch(MotionEvent.ACTION_UP, 3.2f, 3.2f);   // both in one frame's batch
		device.frames(1);
		assertFalse((Boolean) Device.get(device.screen(), "lodgeGrabbed"));
		device.seconds(1.5f);
		device.touch(MotionEvent.ACTION_DOWN, 9, 7);
		device.frames(1);
		device.touch(MotionEvent.ACTION_UP, 9, 7);
		device.frames(1);
		Play.tap(device, BACK);
		// The later touch at (9, 7), after 1.5 s, grabs nothing, so the pad's x stays at its
		// default.
		assertEquals(3.2f, (Float) SaveData.settings.get(1), 0);
	}
}
