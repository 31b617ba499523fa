/*
 * Robolectric tests of the lobby's deadly paths and its ending, driven by simulated touches and
 * frames. They cover the ghost chasing the player to game over and back to the title, shaking it
 * off in the closet, falling into the hole, and the end roll's clear time and share intent.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.data.csv.MapData;
import jp.cysara.device.Device;

/** The chase and its game over, hiding from the chaser, and the end roll. */
@RunWith(RobolectricTestRunner.class)
public class ChaseTest {
	/**
	 * JUnit makes a new instance for each test, so each test starts from a freshly started game.
	 */
	Device device = Play.started();
	RoomScene room;

	void chase() {
		room = Play.lobby(device);
		Play.place(device, 2.5f, 3);      // onto the cell that calls the ghost
		// Two frames let the step onto the cell run its event, which adds the ghost to the actors.
		device.frames(2);
		assertNotNull(MapData.findCharacter("幽灵", room.actors));
		Play.next(device);
	}

	@Test
	public void theChaserFollowsThePlayerAndContactEndsTheGame() {
		chase();
		float start = MapData.findCharacter("幽灵", room.actors).position.y;
		device.seconds(0.5f);
		assertTrue(MapData.findCharacter("幽灵", room.actors).position.y < start);
		// Waits at most 600 frames for state 12, so a chaser that never reaches the player fails
		// the assertion instead of hanging the test.
		for (int i = 0; i < 600 && RoomScene.state != 12; i++) device.frames(1);
		assertEquals(12, RoomScene.state);
		assertTrue((Boolean) AssetManager.bgmPlaying.get(4));
		// In Android's vibration-pattern form this is a 2300 ms wait, then 500 ms of vibration.
		assertArrayEquals(new long[] { 2300, 500 },
				device.vibrator().getPattern());
		device.seconds(5);
		assertEquals(1, room.fadeAlpha, 0);
		device.tap(10, 1.75f);
		assertEquals(GameScreen.class, device.screen().getClass());
		assertEquals(0, Play.flag("GHOSTAREA"));
	}

	@Test
	public void hidingInTheClosetLosesTheChaserOnce() {
		chase();
		Play.place(device, 2.5f, 4);      // beside the closet
		Play.examine(device, Play.LEFT);
		Play.next(device);
		device.touch(MotionEvent.ACTION_DOWN, 10, 9.75f);
		device.frames(2);
		device.touch(MotionEvent.ACTION_UP, 10, 9.75f);         // hide, with another touch in the same frame
		device.touch(MotionEvent.ACTION_DOWN, 0.5f, 10.5f);
		device.frames(2);
		device.touch(MotionEvent.ACTION_UP, 0.5f, 10.5f);
		device.frames(2);
		// State 11 holds even though a second touch went down in the same frame that chose hiding.
		assertEquals(11, RoomScene.state);
		// Runs until the ghost leaves the actor list, capped at 800 frames.
		for (int i = 0; i < 800 && MapData.findCharacter("幽灵", room.actors) != null; i++) device.frames(1);
		assertNull(MapData.findCharacter("幽灵", room.actors));
		assertEquals(11, RoomScene.state);
		device.tap(15, 3);
		assertEquals(1, RoomScene.state);
		assertTrue(room.fadingIn);
	}

	@Test
	public void fallingIntoTheHoleEndsTheGame() {
		room = Play.lobby(device);
		Play.place(device, 20.5f, 3);
		device.frames(2);
		assertEquals(12, RoomScene.state);
	}

	@Test
	public void theEndRollSharesTheClearTime() {
		SaveData.flags.put("AMULET", 1);
		room = Play.lobby(device);
		// 3725 s is 1 h, 2 min and 5 s, which the text below shows with each part padded to two
		// digits.
		room.elapsedSeconds = 3725;
		Play.place(device, 22.5f, 10);    // beside the way out
		Play.examine(device, Play.RIGHT);
		assertEquals(13, RoomScene.state);
		assertEquals("通关时间: 01时间02分05秒", room.endRollText);
		device.seconds(10);
		// After 10 s, the end roll's camera has stopped at y -50.
		assertEquals(-50, room.camera.position.y, 0);
		device.tap(10, 4);
		assertEquals(1, device.intents().size());
		String shared = Device.get(device.activity, "shareHeader") + room.endRollText
				+ Device.get(device.activity, "shareFooter");
		// The recorded intent is the SEND action followed by header, clear-time text and footer,
		// with each newline written as a backslash and n.
		assertEquals("android.intent.action.SEND " + shared.replace("\n", "\\n"), device.intents().get(0));
		device.tap(10, 1.5f);
		assertEquals(GameScreen.class, device.screen().getClass());
	}
}
