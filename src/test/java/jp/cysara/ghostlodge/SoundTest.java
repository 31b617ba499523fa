/*
 * Enters the lobby so its music starts, then pauses and resumes the activity through Device. It
 * checks that the first music track's MediaPlayer stops and starts again, with bgmPaused following
 * it. Resuming makes a new GL surface, so the tips texture reads unloaded until the next frame
 * draws it. The room's message state carries on, and a tap moves the message on.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.device.Device;

/** Music through the activity's life and a new GL surface. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	Device device = Play.started();

	@Test
	public void musicPausesWithTheActivityAndTheGameGoesOnOnANewSurface() {
		Play.enter(device, "kyoumeikan1f", 0);
		device.seconds(0.5f);
		// The MediaPlayer inside the first bgm player, read by reflection.
		MediaPlayer wind = (MediaPlayer) Device.get(AssetManager.bgmPlayers.get(0), "player");
		assertTrue(wind.isPlaying());
		device.pause();
		assertFalse(wind.isPlaying());
		assertTrue((Boolean) AssetManager.bgmPaused.get(0));
		device.resume();
		assertTrue(wind.isPlaying());
		assertFalse((Boolean) AssetManager.bgmPaused.get(0));
		assertFalse(loaded(AssetManager.tipsTexture));   // released with the old surface
		device.frames(1);
		assertTrue(loaded(AssetManager.tipsTexture));    // loaded again when first drawn
		assertEquals(10, RoomScene.state);
		Play.next(device);
		assertEquals(1, device.room().textLines.size());
	}

	/**
	 * Reads the texture's private loaded flag by reflection, whatever the texture's class.
	 */
	static boolean loaded(Object texture) {
		return (Boolean) Device.get(texture, "loaded");
	}
}
