/*
 * Helpers that drive a Device through the game in the view's 20 by 11.25 units: taps, holds and
 * drags at fixed points, entering rooms directly and waiting out messages. Most of them read or
 * write the game's static SaveData and RoomScene state. Those effects last until the next Device
 * is made, because making one resets the statics. The row builders give untyped lists shaped like
 * script data, for tests that feed events to the game.
 */
package jp.cysara.ghostlodge;

import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cysara.data.csv.MapDataCache;
import jp.cysara.device.Device;

/** Moves the tests make through the game, as a player would or as the game's own code does. */
class Play {
	/** The pad's arrows and the two buttons, where the default settings put them. */
	static final float[] UP = { 3.2f, 5.2f }, DOWN = { 3.2f, 1.2f }, LEFT = { 1.2f, 3.2f }, RIGHT = { 5.2f, 3.2f },
			ACTION = { 14, 2 }, SMALL = { 17.5f, 2 }, MESSAGE = { 12, 2 };

	/**
	 * One second of frames lets the start-up work posted to the main thread finish, so a test
	 * begins on the title menu.
	 */
	static Device started() {
		Device device = new Device();
		device.seconds(1);
		return device;
	}

	/** A room entered as the name entry and the doors enter one: from its position line. */
	static RoomScene enter(Device device, String room, int line) {
		// Sets the names the name entry would have stored, since entering this way skips that
		// screen.
		SaveData.userLastName = "山田";
		SaveData.userFirstName = "太郎";
		device.activity.setScreen(new GhostStage(device.activity, room, 0,
				MapDataCache.loadPositions(device.activity, room, line), false, 0, 6, false));
		// One frame lets the new screen run before its room is read.
		device.frames(1);
		return device.room();
	}

	/** The lobby, its entry event already seen, as after a first visit. */
	static RoomScene lobby(Device device) {
		SaveData.flags.put("LOBBYINTRO", 1);
		return enter(device, "kyoumeikan1f", 0);
	}

	static void hold(Device device, float[] at, float seconds) {
		device.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		// seconds is rounded to whole frames of 1/60 s, so 1.1 s holds for 66 frames.
		device.seconds(seconds);
		device.touch(MotionEvent.ACTION_UP, at[0], at[1]);
		// The half second after the lift lets a started step finish on the grid before positions
		// are checked.
		device.seconds(0.5f);
	}

	/** Presses, slides and lifts one finger, a frame for each. */
	static void drag(Device device, float x1, float y1, float x2, float y2) {
		device.touch(MotionEvent.ACTION_DOWN, x1, y1);
		device.frames(1);
		device.touch(MotionEvent.ACTION_MOVE, x2, y2);
		device.frames(1);
		device.touch(MotionEvent.ACTION_UP, x2, y2);
		device.frames(2);
	}

	static void tap(Device device, float[] at) {
		device.tap(at[0], at[1]);
	}

	/** Waits for the message page to come out in full and taps it on. */
	static void next(Device device) {
		RoomScene room = device.room();
		org.junit.Assert.assertTrue("no message is showing", RoomScene.textShowing);
		// Waits until textElapsed covers charSpeed seconds per character; at the default 0.05 a
		// 20-character line takes 1 s, which is 60 frames. With charSpeed 0 the loop does not run.
		while (room.textElapsed < SaveData.charSpeed * room.currentLine.length()) {
			device.frames(1);
		}
		tap(device, MESSAGE);
	}

	/** Puts the player at (x, y), as if it had walked there: its bounds follow in the next frame. */
	static void place(Device device, float x, float y) {
		device.room().player.position.set(x, y);
		device.frames(1);
	}

	/** Turns to the thing at the arrow and examines it with the small button. */
	static void examine(Device device, float[] arrow) {
		tap(device, arrow);
		tap(device, SMALL);
	}

	static int flag(String name) {
		// A missing flag gives null here, and the unboxing then throws NullPointerException.
		return (Integer) SaveData.flags.get(name);
	}

	/** One row of script data, a command and its arguments, as MapData parses them. */
	static ArrayList row(String... cells) {
		// Copied into a new ArrayList, so the row can grow, which the fixed-size list from
		// Arrays.asList cannot.
		return new ArrayList(Arrays.asList(cells));
	}

	/** An event that waits 0.1 s, steps the VASE flag and ends at 0.5 s. */
	static ArrayList timedEvent() {
		return new ArrayList(Arrays.asList(row("EV", "0.1", "0.5"), row("SETFLAG", "VASE", "++")));
	}

	/** An auto event row that at once starts the cat's run, CATRUN. */
	static ArrayList jumpToCatRun() {
		return new ArrayList(Arrays.asList(row("T", "0"), row("AUTOEVENT", "CATRUN")));
	}

	/** Leaves one of the app's files unreadable, as a write that failed part way would. */
	static void spoil(Device device, String file) throws IOException {
		try (FileOutputStream out = device.activity.openFileOutput(file, 0)) {
			// Mode 0 is MODE_PRIVATE, which truncates, so the file ends up holding one byte.
			out.write(1);
		}
	}

	static float[] position(RoomScene room) {
		// Copies the coordinates, so the array keeps them after the player moves on.
		jp.cysara.framework.core.math.Vector2 p = room.player.position;
		return new float[] { p.x, p.y };
	}
}
