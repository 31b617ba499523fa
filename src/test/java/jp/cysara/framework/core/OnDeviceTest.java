/*
 * Robolectric checks of framework code that needs the started game: turning a touch into world
 * coordinates, choosing animation frames, and wrapping, paging and centring text in the game's
 * font.
 */
package jp.cysara.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.device.Device;
import jp.cysara.framework.core.gl.Animation;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.AssetManager;

/** The framework's rules on the textures, font and surface that the started game made. */
@RunWith(RobolectricTestRunner.class)
public class OnDeviceTest {
	@Test
	public void framework() {
		Device device = new Device();

		// Touches in pixels (y down) become world units (y up) around the camera.
		Viewport camera = new Viewport(device.activity.getRenderer(), 20, 11.25f);
		// A 20 by 11.25 view centred on (30, 10) covers x 20 to 40 and y 4.375 to 15.625. So the
		// top-left pixel maps to (20, 15.625) and the bottom-middle pixel to (30, 4.375).
		camera.position.set(30, 10);
		Vector2 touch = new Vector2(0, 0);
		camera.toWorld(touch);
		assertEquals(20, touch.x, 1e-4);
		assertEquals(15.625f, touch.y, 1e-4);
		touch.set(device.activity.getRenderer().getWidth() / 2, device.activity.getRenderer().getHeight());
		camera.toWorld(touch);
		assertEquals(30, touch.x, 1e-4);
		assertEquals(4.375f, touch.y, 1e-4);

		// Four 0.2 s walking frames: looping wraps at 0.8 s, not looping stays on the last.
		Animation walk = AssetManager.charaTipsRegions.get(1);
		// At 0.3 s the second frame shows. Looping 1.1 s wraps to 0.3 s, and 0.9 s wraps to 0.1 s
		// in the first frame; non-looping 5 s clamps to the last frame, the same one 0.7 s gives.
		assertSame(walk.getKeyFrame(0.3f, Animation.NONLOOPING), walk.getKeyFrame(1.1f, 0));
		assertSame(walk.getKeyFrame(0, 0), walk.getKeyFrame(0.9f, 0));
		assertSame(walk.getKeyFrame(0.7f, 0), walk.getKeyFrame(5, Animation.NONLOOPING));

		// A message is wrapped to the box and cut into pages of three lines.
		String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十\n短\n短\n短";
		ArrayList pages = AssetManager.font.layoutLines(text, 6, 0, 0.9f);
		assertEquals(2, pages.size());
		String[] first = ((String) pages.get(0)).split("\n");
		assertEquals(3, first.length);
		// The pages joined, with their line breaks removed, equal the text without its breaks, so
		// wrapping neither drops nor adds a character.
		assertEquals(text.replace("\n", ""), String.join("", pages).replace("\n", ""));
		// Centring at x 0 returns minus half the width, so multiplying by -2 gives the line's
		// width. That width must be at most 12.5 (18.5 less the 6 passed in) and within one 0.9
		// glyph of it.
		float width = AssetManager.font.getCenteredX(null, first[0], 0.9f, 0) * -2;
		assertTrue(width <= 18.5f - 6 && width > 18.5f - 6 - 0.9f);
		assertEquals("短\n短", pages.get(1));
		// Centring puts a text's middle on the given x.
		assertEquals(10 - width / 2, AssetManager.font.getCenteredX(null, first[0], 0.9f, 10), 1e-4);
	}
}
