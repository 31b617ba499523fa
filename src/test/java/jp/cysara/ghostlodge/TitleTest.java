/*
 * Taps the title menu's buttons on a grid of two columns and three rows and checks what each
 * starts: store and site links as VIEW intents, the recommended-games toast, the slot list and the
 * lodge editor. The exit test opens and closes the confirmation with the back key and its buttons,
 * and finally finishes the activity. The name test types into both fields and checks the stored
 * names, the room the game starts in, and the views left showing.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.cysara.device.Device;
import jp.cysara.ghostlodge.ui.GameActivity;

/** The title menu, its exit confirmation and the name entry, as GhostLodge runs them. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	/**
	 * Column x and row y of the menu buttons in view units; row 1 is the top one.
	 */
	static final float LEFT = 5.75f, RIGHT = 14.25f, ROW1 = 5.25f, ROW2 = 3.25f, ROW3 = 1.25f;

	Device start() {
		Device device = new Device();
		device.seconds(1);
		return device;
	}

	@Test
	public void menuButtonsActOnlyWhenReleasedOnThemselves() {
		Device device = start();
		// Pressed on one button and lifted on another, so nothing may start.
		device.touch(MotionEvent.ACTION_DOWN, LEFT, ROW3);
		device.frames(2);
		device.touch(MotionEvent.ACTION_UP, RIGHT, ROW2);
		device.frames(2);
		assertTrue(device.intents().isEmpty());
		device.tap(LEFT, ROW3);
		device.tap(RIGHT, ROW3);
		assertEquals(Arrays.asList(
				"android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.example.ghostlodge",
				"android.intent.action.VIEW http://games.example/escape_games.html"), device.intents());
		device.tap(RIGHT, ROW2);
		assertEquals("RECOMMENDED GAMES", ShadowToast.getTextOfLatestToast());
		device.tap(RIGHT, ROW1);
		assertEquals(GameScreen.SLOT_SELECT, GameScreen.state);
		// Back returns from the slot list to the menu, so the next tap reaches the editor button.
		device.key(KeyEvent.KEYCODE_BACK);
		device.tap(LEFT, ROW2);
		assertEquals(LodgeEditScene.class, device.screen().getClass());
	}

	@Test
	public void backOpensTheExitConfirmation() {
		Device device = start();
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameScreen.EXIT_CONFIRM, GameScreen.state);
		assertTrue(device.viewTexts().contains("EXIT AD"));
		device.tap(RIGHT, ROW3);
		assertEquals(GameScreen.MAIN_MENU, GameScreen.state);
		assertFalse(device.viewTexts().contains("EXIT AD"));
		// After the menu key, one back leaves the state at MAIN_MENU. Only the back after it opens
		// the confirmation, whose left button finishes the activity.
		device.key(KeyEvent.KEYCODE_MENU);
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameScreen.MAIN_MENU, GameScreen.state);
		device.key(KeyEvent.KEYCODE_BACK);
		device.tap(LEFT, ROW3);
		assertTrue(device.activity.isFinishing());
	}

	@Test
	public void nameEntryKeepsFourCharactersAndFallsBackToDefaults() {
		Device device = start();
		device.tap(LEFT, ROW1);
		assertEquals(NameEntryScene.class, device.screen().getClass());
		assertEquals(Arrays.asList(GameActivity.surnameDefault, GameActivity.givenNameDefault, "AD"), device.viewTexts());
		// Six characters typed, four kept, and givenNameDefault follows the field at once.
		device.type(1, "花子さんです");
		assertEquals("花子さん", GameActivity.givenNameDefault);
		// The surname is left empty, so the default surname is the one stored.
		device.type(0, "");
		// The button that starts the game; two seconds later the outside room is on screen and
		// only the ad banner's text is shown.
		device.tap(10, 6.25f);
		device.seconds(2);
		assertEquals("山田", SaveData.userLastName);
		assertEquals("花子さん", SaveData.userFirstName);
		assertEquals(GhostStage.class, device.screen().getClass());
		assertEquals("outsidelodge", device.room().roomName);
		assertEquals(Arrays.asList("AD"), device.viewTexts());

		// A second Device is a new launch with the statics reset. Backing out of its name entry
		// returns to the title and removes the name fields.
		Device again = start();
		again.tap(LEFT, ROW1);
		again.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameScreen.class, again.screen().getClass());
		assertEquals(Arrays.asList("AD"), again.viewTexts());
	}
}
