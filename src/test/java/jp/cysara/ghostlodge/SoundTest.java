package jp.cysara.ghostlodge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import jp.cysara.device.Device;

/** Music through the activity's life, a new GL surface, and vibration from events. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	Device device = Play.started();

	@Test
	public void musicPausesWithTheActivityAndTheGameGoesOnOnANewSurface() {
		Play.enter(device, "kyoumeikan1f", 0);
		device.seconds(0.5f);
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

	static boolean loaded(Object texture) {
		return (Boolean) Device.get(texture, "loaded");
	}

	@Test
	public void eventsVibrateByPatternAndByTime() {
		RoomScene room = Play.lobby(device);
		ShadowVibrator vibrator = shadowOf((Vibrator) device.activity.getSystemService(Context.VIBRATOR_SERVICE));
		Play.place(device, 5.5f, 8);
		Play.examine(device, Play.UP);
		assertArrayEquals(new long[] { 0, 50, 200, 50, 200, 50, 200, 50 }, vibrator.getPattern());
		Play.next(device);
		Play.place(device, 1.5f, 6);
		Play.examine(device, Play.LEFT);
		assertEquals(200, vibrator.getMilliseconds());
	}
}
