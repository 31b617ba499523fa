/*
 * Robolectric tests of the seven close-up puzzles, each a different screen class opened by
 * examining the lobby wall at a fixed column. The helpers chain: open walks to the column and
 * waits out the fade, advance dismisses a message, and solved checks the flag and then returns
 * through backToTheLobby, which checks the player stands where open put them. The last test
 * reaches each close-up's script player by reflection, using the names in PLAYERS, to check that a
 * timed event and an auto-event jump behave as they do in RoomScene.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.device.Device;

/** The seven close-up puzzles: each opens from the lobby, has its wrong and right moves, and returns. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	Device device = Play.started();
	/**
	 * Set by open so that backToTheLobby can check the player returns to the same column.
	 */
	float x;

	/** Examines the thing above the player at column x and waits out the fade-in. */
	Object open(float x) {
		this.x = x;
		// After a close-up the test is already back in the lobby, so later opens skip entering it
		// again.
		if (device.room() == null) Play.lobby(device);
		Play.place(device, x, 14);
		Play.examine(device, Play.UP);
		device.seconds(1);
		return device.screen();
	}

	/** Waits for the message and taps it away. */
	void advance() {
		device.seconds(1.2f);
		device.tap(12, 2);
	}


	void backToTheLobby() {
		device.tap(17.5f, 10.25f);
		device.seconds(1.5f);
		RoomScene room = device.room();
		assertEquals("kyoumeikan1f", room.roomName);
		assertEquals(x, room.player.position.x, 0);
		assertEquals(14, room.player.position.y, 0);
	}

	void solved(String flag) {
		device.seconds(0.5f);
		assertEquals(1, Play.flag(flag));
		advance();
		device.seconds(0.3f);
		backToTheLobby();
	}

	@Test
	public void bookshelf() {
		assertEquals(jp.cysara.event.BookshelfScene.class, open(1.5f).getClass());
		// The wrong set: four books pulled down 5.5 units, each answered by a message, after which
		// SHELF is still 0.
		for (float[] book : new float[][] { { 4.5f, 9.42f }, { 9, 9.42f }, { 13, 9.42f }, { 3, 5.42f } }) {
			Play.drag(device, book[0], book[1], book[0], book[1] - 5.5f);
			assertTrue(jp.cysara.event.ScriptRunner.inMessage);   // "a book came out"
			advance();
		}
		assertEquals(0, Play.flag("SHELF"));
		backToTheLobby();
		open(1.5f);
		for (float[] book : new float[][] { { 4.5f, 9.42f }, { 15, 1.27f }, { 13, 9.42f }, { 3.7f, 1.27f } }) {
			// Top-row books (y 9.42) move down 5.5 and bottom-row books (y 1.27) move up 6.5. The
			// last book's message is left for solved to dismiss.
			Play.drag(device, book[0], book[1], book[0], book[1] + (book[1] > 5 ? -5.5f : 6.5f));
			if (book[0] != 3.7f) advance();
		}
		solved("SHELF");
	}

	void keys(float[]... keys) {
		for (float[] key : keys) device.tap(key[0], key[1]);
	}

	@Test
	public void safe() {
		assertEquals(jp.cysara.game.render.SafeScene.class, open(21.5f).getClass());
		// Keypad keys sit 1.5 units apart, in columns 13.25, 14.75 and 16.25 and in rows from 7.75
		// down to 3.25.
		float[] one = { 13.25f, 7.75f }, two = { 14.75f, 7.75f }, three = { 16.25f, 7.75f }, four = { 13.25f, 6.25f },
				five = { 14.75f, 6.25f }, eight = { 14.75f, 4.75f }, nine = { 16.25f, 4.75f }, zero = { 14.75f, 3.25f },
				enter = { 16.25f, 3.25f };
		keys(one, two, three, four, five, enter);
		device.seconds(0.5f);
		// The message is read through the screen's runner field by reflection, so renaming either
		// field breaks this check.
		assertEquals("密码 1 2 3 4 5 好像是错的。", Device.get(Device.get(device.screen(), "runner"), "currentLine"));
		advance();
		keys(three, eight, nine, one, zero, enter);
		solved("SAFE");
	}

	@Test
	public void painting() {
		assertEquals(jp.cysara.ghostlodge.painting.logic.PaintingScene.class, open(5.5f).getClass());
		Play.drag(device, 10, 5.75f, 14, 5.75f);              // one finger moves the whole frame
		device.seconds(0.5f);
		assertEquals(0, Play.flag("PAINTING"));
		device.pinch(14, 10, 12, 5.75f, 24, 5.75f);   // hold the frame, pull the picture out
		solved("PAINTING");
	}

	@Test
	public void officeDesk() {
		assertEquals(jp.cysara.scene.GameScene.class, open(8.5f).getClass());
		// Digit d's key is at x 3.25 + 1.5 d on one row, so 0 is at 3.25 and 9 is at 16.75.
		for (int digit : new int[] { 1, 2, 3, 4 }) device.tap(3.25f + 1.5f * digit, 4.75f);
		device.seconds(0.5f);
		assertEquals("密码\n1、2、3、4\n好像是错的。", Device.get(Device.get(device.screen(), "sceneState"), "currentLine"));
		advance();
		for (int digit : new int[] { 0, 9, 1, 7 }) device.tap(3.25f + 1.5f * digit, 4.75f);
		advance();
		Play.drag(device, 10, 6.5f, 10, 3);                   // the line down to the drawer
		solved("DESK");
	}

	@Test
	public void chest() {
		assertEquals(jp.cysara.ghostlodge.painting.view.ChestPuzzleScene.class, open(13.5f).getClass());
		device.tap(11, 4.5f);                    // the lower board still covers the amulet
		device.seconds(0.5f);
		assertEquals(0, Play.flag("CHEST"));
		// Dragging the board up 1.6 units uncovers the spot, so the same tap as before now solves
		// the chest.
		Play.drag(device, 5, 5, 5, 6.6f);
		device.tap(11, 4.5f);
		solved("CHEST");
		// Solving also marks the amulet's item record completed.
		assertTrue(((SaveRecord) SaveData.items.get((Integer) SaveData.nameToId.get("护身符"))).completed);
	}

	@Test
	public void leftBonsai() {
		assertEquals(jp.cysara.detail.render.BonsaiScene.class, open(16.5f).getClass());
		// A tap on the wrong spot leaves the flag at 0; only the second spot solves the puzzle.
		device.tap(5, 5);
		device.seconds(0.5f);
		assertEquals(0, Play.flag("BONSAIL"));
		device.tap(13.5f, 4.5f);
		solved("BONSAIL");
	}

	@Test
	public void rightBonsai() {
		assertEquals(jp.cysara.detail.screen.DetailScreen.class, open(18.5f).getClass());
		device.tap(5, 5);
		device.seconds(0.5f);
		assertEquals(0, Play.flag("BONSAIR"));
		device.tap(7.5f, 3);
		solved("BONSAIR");
	}

	/**
	 * Each close-up: where it stands, its script player, that player's event table, the call that
	 * plays events from it, the call that starts an auto event, the list of running auto events and
	 * the message line.
	 */
	static final Object[][] PLAYERS = {
			{ 1.5f, "scriptRunner", "scripts", "loadScene", "startEvent", "eventScripts", "currentText" },
			{ 21.5f, "runner", "scriptMap", "runEventList", "startScript", "scripts", "currentLine" },
			{ 5.5f, "state", "labelMap", "findLabelBlock", "jumpToLabel", "parallelBlocks", "currentLine" },
			{ 8.5f, "sceneState", "scripts", "selectScript", "loadEvent", "timedEvents", "currentLine" },
			{ 13.5f, "script", "scriptMap", "startScript", "startTrack", "scriptTracks", "currentLine" },
			{ 16.5f, "script", "labels", "playLabels", "jumpToLabel", "scriptBlocks", "currentLine" },
			{ 18.5f, "state", "scriptTable", "selectBlock", "loadTimeline", "timelines", "currentLine" } };

	/**
	 * Searches the target's class and then its superclasses, private methods included, by name and
	 * argument count. With one argument, the parameter type must equal that argument's runtime
	 * class exactly; with more, the types are not compared. The first match is made accessible and
	 * invoked, with boxed numbers passed to primitive parameters, and if none is found
	 * NoSuchMethodException is thrown.
	 */
	static void call(Object target, String name, Object... args) throws Exception {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length
						&& (args.length > 1 || method.getParameterTypes()[0] == args[0].getClass())) {
					method.setAccessible(true);
					method.invoke(target, args);
					return;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void eachCloseUpRunsATimedEventOnceAndStartsAJumpedToEventAtItsFirstRow() throws Exception {
		for (Object[] close : PLAYERS) {
			// Both flags are reset for each close-up, because the previous pass left VASE at 1 and
			// CAT at 2.
			SaveData.flags.put("VASE", 0);
			SaveData.flags.put("CAT", 0);
			open((Float) close[0]);
			// TIMED_0 is put straight into the player's event table so the row below has an event
			// to start.
			Object player = Device.get(device.screen(), (String) close[1]);
			((java.util.HashMap) Device.get(player, (String) close[2])).put("TIMED_0", Play.timedEvent());
			// The same call shape as RoomScene.runEventList(row, actor, 2) in EventTest, with null
			// as the actor.
			call(player, (String) close[3], Play.row("TIMED_0"), null, 2);
			device.seconds(1);
			assertEquals(close[3] + "", 1, Play.flag("VASE"));

			// Starts CATRUN as an auto event, then puts a jump row at the front of the first
			// running list. The check is that the jumped-to event plays from its first row.
			call(player, (String) close[4], "CATRUN");
			((ArrayList) ((ArrayList) Device.get(player, (String) close[5])).get(0)).add(0, Play.jumpToCatRun());
			device.seconds(0.5f);
			// The assertion message names the start call under test.
			assertEquals(close[4] + "", "猫跑掉了。", Device.get(player, (String) close[6]));
			assertEquals(2, Play.flag("CAT"));
			advance();
			device.seconds(0.5f);
			backToTheLobby();
		}
	}
}
