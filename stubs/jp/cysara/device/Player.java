/*
 * Stand-in for a person holding the phone: it plays a script of touches, keys and typing on
 * Device and prints what the game shows. One command a line, '#' starts a comment:
 *   down|move|up|tap X Y   touch at X, Y in the 20 x 11.25 view
 *   pinch X1 Y1 X2 Y2 X3 Y3  a finger at 1 while a second slides from 2 to 3
 *   back | menu            press and release the key
 *   type surname|given T   the name field's text becomes T
 *   frames N | seconds S   let the game run
 *   pause | resume | restart
 *   print
 * Run: mvn -q test-compile exec:exec -Dscript=FILE (without -Dscript it plays stubs/scripts/start.txt)
 */
package jp.cysara.device;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the script line by line: text after '#' is cut, blank lines are skipped, and run turns
 * each command into Device calls; after restart, the returned Device serves the rest of the
 * script.
 */
@RunWith(RobolectricTestRunner.class)
public class Player {
	public static void main(String[] args) {
		if (args.length > 0) System.setProperty("player.script", args[0]);
		Result result = new JUnitCore().run(Player.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		String script = System.getProperty("player.script", "stubs/scripts/start.txt");
		Device device = new Device();
		for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
			line = line.replaceAll("#.*", "").trim();
			if (line.isEmpty()) continue;
			System.out.println("> " + line);
			device = run(device, line.split("\\s+", 3));
		}
	}

	static Device run(Device device, String[] words) {
		switch (words[0]) {
		case "down":
		case "move":
		case "up":
			int action = words[0].equals("down") ? MotionEvent.ACTION_DOWN
					: words[0].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			device.touch(action, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
			// A raw touch is always followed by one frame, so down, move and up land on separate
			// frames.
			device.frames(1);
			break;
		case "tap":
			device.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
			break;
		case "pinch":
			float[] p = new float[6];
			String[] rest = (words[1] + " " + words[2]).split("\\s+");
			for (int i = 0; i < 6; i++) p[i] = Float.parseFloat(rest[i]);
			device.pinch(p[0], p[1], p[2], p[3], p[4], p[5]);
			break;
		case "back":
			device.key(KeyEvent.KEYCODE_BACK);
			break;
		case "menu":
			device.key(KeyEvent.KEYCODE_MENU);
			break;
		case "type":
			device.type(words[1].equals("surname") ? 0 : 1, words.length > 2 ? words[2] : "");
			break;
		case "frames":
			device.frames(Integer.parseInt(words[1]));
			break;
		case "seconds":
			device.seconds(Float.parseFloat(words[1]));
			break;
		case "pause":
			device.pause();
			break;
		case "resume":
			device.resume();
			break;
		case "restart":
			return device.restart();
		case "print":
			System.out.print(device.print());
			break;
		default:
			throw new IllegalArgumentException("Unknown command: " + String.join(" ", words));
		}
		return device;
	}
}
