/*
 * Robolectric tests of RoomScene's event interpreter on the lobby and yard data, driven by placing
 * the player, examining and advancing messages. They cover paged messages and speakers, examine
 * text that changes with flags, choices, and cell and lever events that rewrite the tile,
 * collision and touch layers. They also check that the room is rebuilt from flags on entry, that
 * snow and the camera move, that timed events and jumps work, and how actors and scripted objects
 * move.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.character.Actor;
import jp.cysara.data.csv.MapData;
import jp.cysara.device.Device;
import jp.cysara.ghostlodge.entity.Mover;
import jp.cysara.ghostlodge.entity.ScriptedMover;

/** The event interpreter in RoomScene, on the lobby's and the yard's script data. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	Device device = Play.started();


	@Test
	public void theAutoEventOnEntryPagesAndChainsItsMessages() {
		RoomScene room = Play.enter(device, "kyoumeikan1f", 0);
		// The lobby's opening event is already running on entry, before any frame has passed.
		assertEquals(10, RoomScene.state);
		device.seconds(0.5f);
		assertTrue(RoomScene.textShowing);
		// The long first message is cut into pages: the current page shows three lines and two
		// more wait in textLines, with each next taking one off.
		assertEquals(2, room.textLines.size());
		assertEquals(3, room.currentLine.split("\n").length);
		assertTrue(AssetManager.bgmPlaying.get(0).equals(true));
		Play.next(device);
		assertEquals(1, room.textLines.size());
		Play.next(device);
		device.seconds(0.3f);
		assertEquals("老板", room.speakerName);
		assertEquals("欢迎光临。", room.currentLine);
		Play.next(device);
		assertEquals("请随意参观。", room.currentLine);
		Play.next(device);
		device.seconds(1);
		assertEquals(1, RoomScene.state);
		// The event ends by setting LOBBYINTRO and leaving the owner at x 8.5.
		assertEquals(1, Play.flag("LOBBYINTRO"));
		assertEquals(8.5f, MapData.findCharacter("老板", room.actors).position.x, 0.01);
	}

	@Test
	public void aSecondExaminationShowsWhatTheFlagNowSays() {
		RoomScene room = Play.lobby(device);
		Play.place(device, 5.5f, 8);      // below the vase
		Play.examine(device, Play.UP);
		assertEquals("一个古老的花瓶。", room.currentLine);
		// As an Android pattern: no delay, then four 50 ms pulses with 200 ms gaps between them.
		assertArrayEquals(new long[] { 0, 50, 200, 50, 200, 50, 200, 50 }, device.vibrator().getPattern());
		assertEquals("太郎", room.speakerName);
		assertEquals(1, Play.flag("VASE"));
		Play.next(device);
		// With VASE now 1, the same examination gives the second text and adds an image that turns
		// over the following frames.
		Play.examine(device, Play.UP);
		assertEquals("花瓶底下好像刻着什么字。", room.currentLine);
		assertEquals(1, room.nearImages.size());
		device.frames(5);
		assertTrue(((jp.cysara.ghostlodge.entity.Tweener) room.nearImages.get(0)).angle > 0);
		Play.next(device);
		Play.place(device, 7.5f, 8);      // nothing in reach
		// Nothing is in reach above (7.5, 8), so no message opens.
		Play.examine(device, Play.UP);
		assertFalse(RoomScene.textShowing);
	}

	@Test
	public void aChoiceLeadsToEitherOfItsEvents() {
		RoomScene room = Play.lobby(device);
		Play.place(device, 12.5f, 8);     // below the cat
		Play.examine(device, Play.UP);
		// Options come as label and event-name pairs. The first option is tapped at y 9.75 and the
		// second at y 7.75.
		assertEquals(Arrays.asList("抚摸", "PET", "赶走", "SHOO"), room.choiceOptions);
		Play.next(device);
		assertTrue(RoomScene.textShowing);      // the question waits for an answer
		device.tap(10, 9.75f);
		assertEquals(1, Play.flag("CAT"));
		assertEquals("猫咪发出了呼噜声。", room.currentLine);
		assertNotNull(MapData.findCharacter("月野", room.actors));
		Play.next(device);

		// Resetting CAT to 0 makes the cat's examination offer the same choice again.
		SaveData.flags.put("CAT", 0);
		Play.examine(device, Play.UP);
		Play.next(device);
		device.tap(10, 7.75f);
		assertNull(MapData.findCharacter("月野", room.actors));
		// Shooing removes the character at once, the message follows 0.3 s later, and CAT becomes
		// 2 once it is dismissed.
		assertEquals(10, RoomScene.state);
		device.seconds(0.3f);
		assertEquals("猫跑掉了。", room.currentLine);
		Play.next(device);
		device.seconds(0.2f);
		assertEquals(2, Play.flag("CAT"));
		assertEquals(1, RoomScene.state);
	}

	@Test
	public void walkingOnACellAndPullingTheLeverChangeTheRoom() {
		RoomScene room = Play.lobby(device);
		Play.place(device, 8.5f, 5);      // onto the creaking board
		device.frames(2);
		// Stepping on the cell shows its tip and sets CREAK; walking off it later empties
		// tipTexts.
		assertEquals(Arrays.asList("地板在吱吱作响"), room.tipTexts);
		assertEquals(1, Play.flag("CREAK"));
		Play.hold(device, Play.UP, 0.5f);
		Play.place(device, 1.5f, 6);      // beside the lever, the rock to the right
		ScriptedMover panel = (ScriptedMover) room.floorItems.get(0);
		float panelY = panel.position.y;
		Play.examine(device, Play.LEFT);
		assertEquals("拉下了拉杆。远处传来了石头移动的声音。", room.currentLine);
		assertEquals(200, device.vibrator().getMilliseconds());
		// The layers and collisionCells are indexed row first, then column, so the rock is at row
		// 10, column 12. Both its tile and its collision become 0, which opens the way the player
		// then walks through.
		assertEquals(0, ((ArrayList) ((ArrayList) room.layers.get(1)).get(10)).get(12));
		assertEquals(0, ((ArrayList) room.collisionCells.get(10)).get(12));
		assertEquals(2, room.player.stance);
		assertTrue(room.monologueFadingOut);
		Play.next(device);
		Play.hold(device, Play.RIGHT, 6);
		assertTrue(room.player.position.x > 13);  // through where the rock stood
		// The floor panel ends 1 unit higher in world y after the lever's event.
		assertEquals(panelY + 1, panel.position.y, 0.01);
		assertTrue(room.tipTexts.isEmpty());

		Play.place(device, 1.5f, 6);
		Play.examine(device, Play.LEFT);
		assertEquals("拉杆已经拉下了。", room.currentLine);
		Play.next(device);
		// With CAT at 1, the pulled lever's message is followed by an extra line.
		SaveData.flags.put("CAT", 1);
		Play.examine(device, Play.LEFT);
		assertEquals("拉杆已经拉下了。", room.currentLine);   // then the cat's hint
		Play.next(device);
		assertEquals("那只猫好像在看拉杆。", room.currentLine);
	}

	@Test
	public void theCrateMovesOneCellAwayFromThePlayer() {
		RoomScene room = Play.lobby(device);
		Play.place(device, 15.5f, 4);     // below the crate
		Play.examine(device, Play.UP);
		// Pushed from below, the crate moves from row 11 to row 10. Collision follows it, and the
		// old touch cell is emptied.
		assertEquals(1, ((ArrayList) room.collisionCells.get(10)).get(15));
		assertEquals(0, ((ArrayList) room.collisionCells.get(11)).get(15));
		assertEquals("PUSHEDCRATE", ((ArrayList) room.touchCells.get(10)).get(15));   // pushed once only
		assertEquals("", ((ArrayList) room.touchCells.get(11)).get(15));
	}

	@Test
	public void eachEntryPutsBackWhatTheFlagsRecordAndTheCrate() {
		Play.lobby(device);
		Play.place(device, 15.5f, 4);
		Play.examine(device, Play.UP);         // the crate moves up a cell
		SaveData.flags.put("LEVER", 1);
		SaveData.flags.put("KEYSPOT", 1);
		SaveData.flags.put("SHELF", 1);
		AssetManager.stopBgm(0);
		// Entering again rebuilds the room: the flagged changes are applied again, the crate goes
		// back to row 11 with its CRATE touch cell, and the stopped track plays again.
		RoomScene room = Play.lobby(device);   // back in, as through a door, a close-up or a load
		assertEquals(1, RoomScene.state);
		ArrayList tiles = (ArrayList) room.layers.get(1);
		assertEquals(0, ((ArrayList) tiles.get(10)).get(12));          // the rock
		assertEquals(0, ((ArrayList) room.collisionCells.get(10)).get(12));
		assertEquals(0, ((ArrayList) tiles.get(11)).get(22));          // the key
		assertEquals(40, ((ArrayList) tiles.get(1)).get(1));           // the secret door
		assertEquals(1017, ((ArrayList) tiles.get(11)).get(15));       // the crate, drawn and touched in one cell
		assertEquals("CRATE", ((ArrayList) room.touchCells.get(11)).get(15));
		assertEquals("", ((ArrayList) room.touchCells.get(10)).get(15));
		assertTrue((Boolean) AssetManager.bgmPlaying.get(0));

		SaveData.flags.put("OUTSIDEINTRO", 1);
		// With OUTSIDEINTRO set, entering the yard at entry 1 leaves the player free, but the snow
		// still starts.
		room = Play.enter(device, "outsidelodge", 1);
		assertEquals(1, RoomScene.state);
		assertTrue(room.snowActive);
	}

	@Test
	public void theYardStartsSnowingAndMovesTheCamera() {
		RoomScene room = Play.enter(device, "outsidelodge", 0);
		float cameraY = room.camera.position.y;
		device.seconds(1);
		assertTrue(room.snowActive);
		assertEquals(300, room.snowFlakes.size());
		// Within 1 s the opening event lowers the camera by 0.5 and fills the snow with 300
		// flakes.
		assertEquals(cameraY - 0.5f, room.camera.position.y, 0.1f);
	}

	@Test
	public void aTimedEventRunsItsRowsOnceAndAJumpStartsTheNextEventAtItsFirstRow() {
		RoomScene room = Play.lobby(device);
		// TIMED_0 is added to the room's table and started directly. State 9 holds while it runs;
		// after 1 s its row has set VASE once and the room is back at state 1.
		room.eventMap.put("TIMED_0", Play.timedEvent());
		room.runEventList(Play.row("TIMED_0"), room.player, 2);
		assertEquals(9, RoomScene.state);
		device.seconds(1);
		assertEquals(1, Play.flag("VASE"));
		assertEquals(1, RoomScene.state);

		// An auto event whose row starts another: the cat's run plays from its first row.
		room.eventQueue.clear();
		// A one-row auto event whose row jumps to the cat's run, queued at index 0 with state
		// forced to 10 so the next update plays it.
		room.eventQueue.add(new ArrayList(Arrays.asList(Play.jumpToCatRun())));
		room.eventQueueIndex.clear();
		room.eventQueueIndex.add(0);
		RoomScene.state = 10;
		device.seconds(0.5f);
		assertEquals("猫跑掉了。", room.currentLine);
		assertEquals(2, Play.flag("CAT"));
	}

	@Test
	public void aGlideStopsAtItsTargetAndALadderDownEndsFacingDown() {
		RoomScene room = Play.lobby(device);
		Actor owner = MapData.findCharacter("老板", room.actors);
		float x = owner.position.x, y = owner.position.y;
		// moveTo has to land exactly on its target, which is checked with zero tolerance.
		owner.moveTo(x + 1, y);
		device.seconds(1);
		assertEquals(x + 1, owner.position.x, 0);
		owner.runCommand(Play.row("ACTION", "老板", "dir", "4"));
		owner.runCommand(Play.row("ACTION", "老板", "forwardmove", "2", "0.5"));
		device.seconds(1);
		owner.runCommand(Play.row("ACTION", "老板", "dir", "1"));
		// The ladder row takes the owner from the y it started at to y + 1 and leaves its
		// direction at 1.
		owner.runCommand(Play.row("ACTION", "老板", "ladder", "2", String.valueOf(y), "1", "0"));
		device.seconds(1);
		assertEquals(y + 1, owner.position.y, 0);
		assertEquals(1, owner.direction);
	}

	@Test
	public void aNewMoveMidwayHeadsForItsOwnTarget() {
		Mover camera = new Mover(0, 0);
		// A second startMove given after 0.25 s takes over from the first, and after 0.1 s more x
		// must be 0.6. The panel's two move commands below use the same values and must reach the
		// same offset.
		camera.startMove(4, 0, 2, 0);
		camera.advance(0.25f);
		camera.startMove(-4, 0, -2, 0);
		camera.advance(0.1f);
		assertEquals(0.6f, camera.position.x, 0.001);

		ScriptedMover panel = (ScriptedMover) Play.lobby(device).floorItems.get(0);
		float x = panel.position.x;
		panel.parseCommand(Play.row("OBJACTION", "move", "1", "4", "0", "2", "0"));
		panel.step(0.25f);
		panel.parseCommand(Play.row("OBJACTION", "move", "1", "-4", "0", "-2", "0"));
		panel.step(0.1f);
		assertEquals(x + 0.6f, panel.position.x, 0.001);
	}
}
