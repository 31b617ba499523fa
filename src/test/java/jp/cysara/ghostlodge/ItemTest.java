/*
 * Robolectric tests of the pause menu, item use and save slots, driven by key presses and by taps
 * at the fixed points below. They follow RoomScene.state through the item list, item use, slot
 * list and confirmation. They also check that saving, returning to the title and loading restore
 * the room, the position, the items and the flags.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.device.Device;
import jp.cysara.framework.core.math.Rect;

/** Items, the pause menu, and saving to and loading from a slot. */
@RunWith(RobolectricTestRunner.class)
public class ItemTest {
	/**
	 * Tap points, in world units, for the pause menu, the item list, the use button, the save
	 * slots and the yes and OK buttons.
	 */
	static final float[] ITEMS = { 14.5f, 4.5f }, SAVE = { 14.5f, 7 }, TITLE = { 14.5f, 9.5f }, CLOSE = { 14.5f, 2 },
			FIRST_ITEM = { 5.5f, 7.75f }, USE = { 15, 4.25f }, SLOT1 = { 5, 8 }, SLOT2 = { 5, 6 }, YES = { 6.25f, 2.25f },
			OK = { 10, 2.25f };
	Device device = Play.started();


	/**
	 * Maps the name to its id through SaveData.nameToId, then takes that entry of SaveData.items.
	 */
	SaveRecord item(String name) {
		return (SaveRecord) SaveData.items.get((Integer) SaveData.nameToId.get(name));
	}

	void useFirstItem() {
		// Opens the menu with Back, picks the first listed item, checks for state 5 and uses it;
		// the two frames let the use event start.
		device.key(KeyEvent.KEYCODE_BACK);
		Play.tap(device, ITEMS);
		Play.tap(device, FIRST_ITEM);
		assertEquals(5, RoomScene.state);
		Play.tap(device, USE);
		device.frames(2);
	}

	@Test
	public void anItemPickedUpIsListedAndUsedOnTheThingItOpens() {
		RoomScene room = Play.lobby(device);
		Play.place(device, 22.5f, 4);     // below the key
		Play.examine(device, Play.UP);
		assertTrue(item("钥匙").completed);
		// Picking the key up clears its tile and leaves KEYSPOT in its touch cell.
		assertEquals(0, ((ArrayList) ((ArrayList) room.layers.get(1)).get(11)).get(22));
		assertEquals("KEYSPOT", ((ArrayList) room.touchCells.get(11)).get(22));   // KEYSPOT_1 has no event
		Play.next(device);

		useFirstItem();                         // with nothing in reach
		assertEquals("并没有发生什么特别的事。", room.currentLine);
		Play.next(device);

		Play.place(device, 18.5f, 8);     // below the box
		Play.examine(device, Play.UP);
		assertEquals("箱子上了锁。", room.currentLine);
		Play.next(device);
		useFirstItem();
		assertEquals("用钥匙打开了箱子。里面有一个护身符。", room.currentLine);
		// Using the key on the box takes it out of the items, gives the amulet and sets the key's
		// summary to [ITEM]BOX_1.
		assertFalse(item("钥匙").completed);
		assertTrue(item("护身符").completed);
		assertEquals("[ITEM]BOX_1", item("钥匙").summary);
		Play.next(device);

		useFirstItem();                         // the amulet's own event, from event/item_event.csv
		assertEquals("把护身符握在手里。", room.currentLine);
		assertEquals(1, Play.flag("AMULET"));
		Play.next(device);
		device.seconds(0.3f);
		assertEquals("护身符微微地发出了光。", room.currentLine);
		Play.next(device);
		device.seconds(0.2f);
		assertEquals(1, RoomScene.state);
	}

	@Test
	public void theBackKeyStepsOutOfEachMenu() {
		Play.lobby(device);
		AssetManager.playBgm(1, true);
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, RoomScene.state);
		// The pause menu shows the AD view and pauses the playing track, and closing it undoes
		// both.
		assertTrue(device.viewTexts().contains("AD"));
		assertTrue((Boolean) AssetManager.bgmPaused.get(1));
		Play.tap(device, CLOSE);
		assertEquals(1, RoomScene.state);
		assertFalse(device.viewTexts().contains("AD"));
		assertFalse((Boolean) AssetManager.bgmPaused.get(1));
		SaveData.flags.put("KEYSPOT", 1);
		item("钥匙").completed = true;
		useFirstItem();
		device.key(KeyEvent.KEYCODE_BACK);      // a message is up: the menu waits
		assertEquals(1, RoomScene.state);
		Play.next(device);
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, RoomScene.state);
		Play.tap(device, ITEMS);
		Play.tap(device, FIRST_ITEM);
		device.key(KeyEvent.KEYCODE_BACK);
		// Back steps out one level at a time: from the chosen item to the list (4) and then to the
		// menu (2). From the save confirmation (7) it goes to the slots (6), and two more presses
		// return to play (1).
		assertEquals(4, RoomScene.state);
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, RoomScene.state);
		Play.tap(device, SAVE);
		Play.tap(device, SLOT1);
		assertEquals(7, RoomScene.state);
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(6, RoomScene.state);
		device.key(KeyEvent.KEYCODE_BACK);
		device.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, RoomScene.state);
	}

	@Test
	public void aSavedSlotLoadsBackIntoTheSameRoomAndPlace() {
		RoomScene room = Play.lobby(device);
		Play.place(device, 18.5f, 8);
		item("钥匙").completed = true;
		SaveData.flags.put("VASE", 1);
		device.seconds(1.5f);
		device.key(KeyEvent.KEYCODE_BACK);
		Play.tap(device, SAVE);
		Play.tap(device, SLOT1);
		Play.tap(device, YES);
		assertEquals(8, RoomScene.state);
		Play.tap(device, OK);
		assertEquals(2, RoomScene.state);
		Play.tap(device, TITLE);
		Play.tap(device, YES);
		assertEquals(GameScreen.class, device.screen().getClass());
		// Returning to the title reloads the game's data, so the key and flag set before saving
		// are cleared until the slot is loaded.
		assertFalse(item("钥匙").completed);    // the title reloads the game's data
		assertEquals(0, Play.flag("VASE"));

		device.tap(14.25f, 5.25f);               // Load
		assertEquals(GameScreen.SLOT_SELECT, GameScreen.state);
		// Slot 1 shows the saved player's name and the empty slot 2 shows three spaces. Tapping
		// the empty slot keeps slot selection open.
		assertEquals(Arrays.asList("山田 太郎", "   "), slotNames().subList(0, 2));
		Play.tap(device, SLOT2);                 // empty
		assertEquals(GameScreen.SLOT_SELECT, GameScreen.state);
		Play.tap(device, SLOT1);
		Play.tap(device, YES);
		device.seconds(2);
		room = device.room();
		assertEquals("kyoumeikan1f", room.roomName);
		// Loading puts the player back exactly on the saved spot, with the item and the flag
		// restored.
		assertEquals(18.5f, room.player.position.x, 0);
		assertEquals(8, room.player.position.y, 0);
		assertTrue(item("钥匙").completed);
		assertEquals(1, Play.flag("VASE"));
		assertEquals(1, RoomScene.state);
	}

	static java.util.List slotNames() {
		return jp.cysara.data.csv.MapData.slotNames();
	}

	@Test
	public void aTapAfterScrollingTheListLeavesTheRowsWhereTheyAreShown() {
		RoomScene room = Play.lobby(device);
		for (Object item : SaveData.items) {
			((SaveRecord) item).completed = true;
		}
		device.key(KeyEvent.KEYCODE_BACK);
		Play.tap(device, ITEMS);
		assertEquals(4, RoomScene.state);
		// A half-unit drag between rows scrolls the list by 0.5, which moves the first row's
		// rectangle to a lower edge of 7.5.
		Play.drag(device, 5, 5, 5, 5.5f);       // between two rows, up by half a unit
		assertEquals(0.5f, room.scrollPos, 0.001);
		assertEquals(7.5f, ((Rect) room.scrollRects.get(0)).lowerLeft.y, 0.001);
		// A tap with no drag must neither move the rows back nor select anything, so the state
		// stays at the list.
		device.tap(0.5f, 5);                    // beside the list, with no drag
		assertEquals(7.5f, ((Rect) room.scrollRects.get(0)).lowerLeft.y, 0.001);
		assertEquals(4, RoomScene.state);
	}
}
