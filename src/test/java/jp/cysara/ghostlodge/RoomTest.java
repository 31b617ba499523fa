/*
 * Walks the player with the on-screen pad in the lobby and outside, and checks where walls, a rock
 * and the half-cell grid leave it and how the camera follows. started marks both rooms' entry
 * events as seen, so no intro event holds the player still. The door test goes out to in and back,
 * checking where each room places the player. The cache test spoils the three per-room cache files
 * and expects two more launches to rebuild them and then read them back.
 */
package jp.cysara.ghostlodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.device.Device;

/** Walking, walls, the camera and doors in GhostStage and RoomScene. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	/** A started game in which both rooms' entry events have been seen. */
	static Device started() {
		Device device = Play.started();
		SaveData.flags.put("LOBBYINTRO", 1);
		SaveData.flags.put("OUTSIDEINTRO", 1);
		return device;
	}

	@Test
	public void thePadWalksEachWayAndWallsStopThePlayer() {
		Device device = started();
		RoomScene room = Play.enter(device, "kyoumeikan1f", 0);
		assertEquals(11.5f, room.player.position.x, 0);
		assertEquals(3, room.player.position.y, 0);
		Play.hold(device, Play.UP, 1.1f);
		// At 2 units a second, as the 1.2 s walk below gives 2.4, 1.1 s carries y from 3 to 5.2.
		// The step then ends on the grid at 5.5.
		assertEquals(5.5f, room.player.position.y, 0.01);
		Play.hold(device, Play.RIGHT, 1);
		assertEquals(11.5f, room.player.position.x, 0.01);  // the rock stands to the right
		Play.hold(device, Play.LEFT, 8);
		assertEquals(1.5f, room.player.position.x, 0.01);   // the left wall ends at x 1
		Play.hold(device, Play.LEFT, 1);
		// Already against the wall: a further hold moves nothing.
		assertEquals(1.5f, room.player.position.x, 0.01);
		Play.hold(device, Play.RIGHT, 1.2f);
		assertEquals(4, room.player.position.x, 0.01);      // 2.4 units, then on to the grid
		Play.hold(device, Play.DOWN, 4);
		assertEquals(1.5f, room.player.position.y, 0.01);   // the bottom wall's top is at y 1
		Play.hold(device, Play.LEFT, 0.2f);
		// 0.2 s gives 0.4 units, from 4 to 3.6, and the step goes on to 3.5.
		assertEquals(3.5f, room.player.position.x, 0.01);   // a step ends on the half-cell grid
	}

	@Test
	public void theCameraFollowsIndoorsOnly() {
		Device device = started();
		RoomScene room = Play.enter(device, "kyoumeikan1f", 0);
		Play.hold(device, Play.LEFT, 3);
		// After enough walking the camera sits 2.5 units right of the player and, walking up,
		// 1.40625 below it; these offsets are what the game keeps, not a centred view.
		assertEquals(room.player.position.x + 2.5f, room.camera.position.x, 0.01);
		Play.hold(device, Play.UP, 3);
		assertEquals(room.player.position.y - 1.40625f, room.camera.position.y, 0.01);
		Play.hold(device, Play.DOWN, 1);
		assertTrue(room.camera.position.y <= room.player.position.y);

		room = Play.enter(device, "outsidelodge", 0);
		float cameraX = room.camera.position.x;
		Play.hold(device, Play.RIGHT, 3);
		assertEquals(cameraX, room.camera.position.x, 0);
	}

	@Test
	public void doorsLeadBothWays() {
		Device device = started();
		RoomScene room = Play.enter(device, "outsidelodge", 0);
		Play.hold(device, Play.UP, 3);
		// A door makes a new screen, so the room is fetched from the device again rather than
		// through the old reference.
		room = device.room();
		assertEquals("kyoumeikan1f", room.roomName);
		assertEquals(11.5f, room.player.position.x, 0);
		Play.hold(device, Play.DOWN, 1);
		room = device.room();
		assertEquals("outsidelodge", room.roomName);
		assertEquals(10.5f, room.player.position.x, 0);
		assertEquals(8, room.player.position.y, 0);
	}

	@Test
	public void cacheFilesThatCannotBeReadAreMadeAgain() throws Exception {
		Device device = started();
		RoomScene room = Play.enter(device, "kyoumeikan1f", 0);
		// The collision rows as built on the first entry, for comparing with the rebuilt ones.
		int rows = room.collisionCells.size();
		for (String file : new String[] { "MAPLAYERSDATA", "COLLISIONDATA", "POSITIONSDATA" }) {
			Play.spoil(device, file + "kyoumeikan1f");
		}
		// The first pass finds the spoiled files and must build them again; the second must read
		// those rebuilt files. Both passes expect the same rows and the same walk.
		for (int launch = 0; launch < 2; launch++) {       // then read back from the files made again
			device = device.restart();
			// Each restart puts the game's statics back to their first values, so the lobby intro
			// has to be marked as seen again.
			SaveData.flags.put("LOBBYINTRO", 1);
			room = Play.enter(device, "kyoumeikan1f", 0);
			assertEquals(rows, room.collisionCells.size());
			assertEquals(11.5f, room.player.position.x, 0);
			Play.hold(device, Play.UP, 1.1f);
			assertEquals(5.5f, room.player.position.y, 0.01);
		}
	}
}
