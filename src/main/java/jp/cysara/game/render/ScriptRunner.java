/*
 * Runs the event scripts, messages and fades for the safe scene. The static state and textVisible
 * fields are shared with SafeScene, which reads them to route touches. State 4 waits on a delayed
 * script started by runEventList, and state 5 steps through the timed blocks loaded by
 * startScript; runCommand dispatches each script row by its first field. loadEvent and showMessage
 * split text into lineQueue and advance pages through it, while update also drives fades and a
 * delayed sound; a completed fade-out switches to a GhostStage through openNextScene.
 */
package jp.cysara.game.render;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.character.Actor;
import jp.cysara.framework.core.GameContext;
import jp.cysara.data.csv.MapData;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.GhostStage;
import jp.cysara.ghostlodge.SaveData;
import jp.cysara.ghostlodge.SaveRecord;
import jp.cysara.ghostlodge.entity.Drifter;
import jp.cysara.ghostlodge.entity.Mover;

public class ScriptRunner {
	/**
	 * Static, so its value is shared by every instance and read directly by SafeScene; the
	 * constructor and startScript set it, and the STATE command can set any value.
	 */
	public static int state = 0;
	/**
	 * Set by loadEvent and showMessage and cleared when advance hides the last line; while true,
	 * charsShown grows and the timed blocks in updateScripts pause.
	 */
	public static boolean textVisible = false;

	SafeScene scene;
	GameContext context;

	public String sceneName;
	public long playTime;
	ArrayList<String> stageEvents;
	boolean playerRunning;

	/**
	 * Each script is a list of blocks, each block a list of rows, each row a list of fields; row 0
	 * of a block gives its start time in field 1 and the later rows are commands.
	 */
	public ArrayList<ArrayList<ArrayList<String>>> scripts = new ArrayList();
	/**
	 * Parallel to scripts: entry i counts how many blocks of script i have run.
	 */
	public ArrayList<Integer> scriptPos = new ArrayList();
	/**
	 * The state updateWait restores once waitEnd has passed.
	 */
	public int previousState;
	int mode;

	/**
	 * With waitTime and waitEnd, times a script started by runEventList: its commands run once
	 * this reaches waitTime and state is restored once it reaches waitEnd.
	 */
	public float waitElapsed;

	float waitTime;

	float waitEnd;

	public ArrayList<String> currentEvent;
	public String speakerName;
	/**
	 * Set by SELECT as alternating choice labels and follow-up event names.
	 */
	ArrayList<String> choices;

	int soundId;
	float soundTime;
	boolean soundPending;
	public int speakerId;
	/**
	 * Seconds since the current line began, not a character count; the line counts as fully shown
	 * once this reaches SaveData.charSpeed times the line's length.
	 */
	public float charsShown;
	public float lineWidth;
	public String currentLine;
	ArrayList<String> tempList = new ArrayList();
	/**
	 * While set, advance never hides the text on the last line; SafeScene's choice handler clears
	 * it.
	 */
	boolean inChoice;
	public boolean exitRequested;

	ArrayList<Boolean> choiceFlags;

	public Mover camera;
	public float fadeStep;
	public float fadeTarget;
	public boolean fadingOut;
	public boolean fadingIn;
	public float elapsed;
	public float frameTimer;
	public HashMap<String, ArrayList<ArrayList<String>>> scriptMap;
	public ArrayList<ArrayList<String>> currentScript;
	public int scriptIndex;
	public float eventTime;

	public float fadeAlpha;
	public int fadeDuration;
	public boolean snowing;
	public ArrayList<Drifter> snowflakes;
	public ArrayList<String> lineQueue;
	public ArrayList<ArrayList<String>> eventTable;
	/**
	 * Twelve flags, one per dial key in SafeScene.dialKeys order.
	 */
	ArrayList<Boolean> keyFlags;
	ArrayList<Integer> enteredCode;
	boolean backPressed;
	boolean unlocked;
	boolean solved;

	public ScriptRunner(SafeScene safeScene, GameContext context, String sceneName, long playTime,
			ArrayList<String> stageEvents, boolean playerRunning) {
		this.scene = safeScene;
		this.context = context;
		this.sceneName = sceneName;
		this.playTime = playTime;
		this.stageEvents = stageEvents;
		this.playerRunning = playerRunning;
		state = 1;
		scriptMap = MapDataCache.loadEventContents(context, sceneName);
		currentEvent = new ArrayList<String>();
		lineQueue = new ArrayList<String>();
		eventTable = MapDataCache.loadMessages(context, sceneName);
		// The screen starts fully covered at alpha 1.0 and fades toward fadeTarget 0.0.
		fadeAlpha = 1.0f;
		fadeDuration = 0;
		// (10, 5.625) is the centre of SafeScene's 20 by 11.25 view, so screenX(x) returns x
		// unchanged until the camera moves.
		camera = new Mover(10.0f, 5.625f);
		fadeStep = 0.02f;
		fadeTarget = 0.0f;
		// fadingIn drives fadeIn(), which lowers fadeAlpha from 1.0 to 0.0 in steps of 0.02,
		// about 50 updates.
		fadingIn = true;
		choiceFlags = new ArrayList<Boolean>();
		for (int i = 0; i < 3; i++)
			choiceFlags.add(false);
		keyFlags = new ArrayList<Boolean>();
		for (int i = 0; i < 3 * 4; i++)
			keyFlags.add(false);
		enteredCode = new ArrayList<Integer>();
	}

	public void update(float deltaTime) {
		switch (state) {
		// State 1 only copies unlocked into solved.
		case 1:
			if (unlocked)
				solved = true;
			break;
		case 4:
			updateWait(deltaTime);
			break;
		case 5:
			updateScripts(deltaTime);
			break;
		}

		if (textVisible) {
			charsShown += deltaTime;
		}
		if (fadingIn)
			fadeIn(deltaTime);
		if (fadingOut)
			fadeOut(deltaTime);
		// soundTime is checked before elapsed grows, so a delay of 0 plays on the next update.
		if ((soundPending) && (elapsed >= soundTime)) {
			AssetManager.playSound(soundId);
			soundPending = false;
		}
		elapsed += deltaTime;
		frameTimer += deltaTime;
		// playTime counts whole seconds. Any time beyond 1.0 is carried into the next.
		if (frameTimer >= 1.0f) {
			playTime += 1L;
			frameTimer -= 1.0f;
		}
	}

	private void updateWait(float deltaTime) {
		// Once the delay passes, every row from scriptIndex on runs in this one update, and
		// scriptIndex jumps to the end so they do not run again while waiting for waitEnd.
		if (waitElapsed >= waitTime) {
			for (int i = scriptIndex; i < currentScript.size(); i++) {
				runCommand((String) ((ArrayList<?>) currentScript.get(i)).get(0),
						(ArrayList<String>) currentScript.get(i));
			}
			scriptIndex = currentScript.size();
		}

		// Both checks come before waitElapsed grows, so with waitTime 0, waitEnd 1.0 and 0.1 s
		// frames the commands run on the first update and state returns around the eleventh.
		if (waitElapsed >= waitEnd) {
			state = previousState;
		}
		waitElapsed += deltaTime;
	}

	private void updateScripts(float deltaTime) {
		// eventTime stops while text is shown, so start times count only time without a message;
		// the check happens once on entry, so a MESSAGE in one block does not hold back later due
		// blocks in the same pass.
		if (!textVisible) {
			for (int i = 0; i < scripts.size(); i++) {
				for (int j = ((Integer) scriptPos.get(i)).intValue(); j < ((ArrayList<?>) scripts.get(i))
						.size(); j++) {
					// the first row of each entry holds its start time
					float scriptTime = Float
							.parseFloat((String) ((ArrayList<String>) ((ArrayList<?>) ((ArrayList<?>) scripts.get(i))
									.get(j)).get(0)).get(1));
					// A block runs once eventTime has reached its start time; rows from index 1
					// are commands, since row 0 holds only timing.
					if (eventTime >= scriptTime) {
						ArrayList<?> script = (ArrayList<?>) scripts.get(i);
						for (int m = 1; m < ((ArrayList<?>) ((ArrayList<?>) scripts.get(i)).get(j)).size(); m++) {
							runCommand((String) ((ArrayList<String>) ((ArrayList<?>) ((ArrayList<?>) scripts.get(i))
									.get(j)).get(m)).get(0),
									(ArrayList<String>) ((ArrayList<?>) ((ArrayList<?>) scripts.get(i)).get(j))
											.get(m));
						}
						// A jump replaced the blocks; the new one starts from row 0 next update.
						if (i >= scripts.size() || scripts.get(i) != script) return;
						scriptPos.set(i, scriptPos.get(i) + 1);
					}
				}
			}
			eventTime += deltaTime;
		}
	}

	public void startScript(String scriptId) {
		// The net effect is state 5 with a single script restarting at time zero; scripts already
		// running are dropped.
		state = 1;
		eventTime = 0.0f;
		scriptPos.clear();
		scriptPos.add(0);
		scripts.clear();
		scripts.add(MapData.loadAutoEvents(context, sceneName, scriptId));
		state = 5;
	}

	/**
	 * Starts the first name in eventList that scriptMap holds and returns. startState 3 also
	 * requires the name to equal actor.talkText, so actor is read only then and callers passing 2
	 * or 5 may pass null. Only with startState 3 does a missing or mismatched name lead to the
	 * fallback message; otherwise an unknown name does nothing.
	 */
	public void runEventList(ArrayList<String> eventList, Actor actor, int startState) {
		int i = 0;
		boolean notFound = false;
		for (i = 0; i < eventList.size(); i++) {
			String eventName = (String) eventList.get(i);

			if (startState == 3 && !eventName.equals(actor.talkText)) {
				notFound = true;
			} else {
				if (startState == 3) {
					currentScript = scriptMap.get(eventName);
					if (currentScript == null) {
						notFound = true;
						continue;
					}
				}
				if (scriptMap.get(eventName) != null) {

					switch (startState) {
					case 1:
						currentScript = scriptMap.get(eventName);
						break;
					case 2:
						currentScript = scriptMap.get(eventName);
						break;
					case 5:
						currentScript = scriptMap.get(eventName);
					}

					// Saved so updateWait can return to the current state after the delayed
					// script.
					previousState = state;
					waitTime = Float.parseFloat((String) ((ArrayList<?>) currentScript.get(0)).get(1));
					waitEnd = Float.parseFloat((String) ((ArrayList<?>) currentScript.get(0)).get(2));
					waitElapsed = 0.0f;
					scriptIndex = 0;
					// without a delay the whole script runs at once
					if ((waitTime == 0.0f) && (waitEnd == 0.0f)) {
						for (int j = 0; j < ((ArrayList<?>) currentScript).size(); j++) {
							runCommand((String) ((ArrayList<String>) ((ArrayList<?>) currentScript).get(j)).get(0),
									(ArrayList<String>) ((ArrayList<?>) currentScript).get(j));
						}
						return;
					}
					state = 4;
					return;
				}
			}
		}

		if (notFound) {
			showMessage("旁白", 1, "并没有发生什么特别的事。");
		}
	}

	/**
	 * Field 0 of a row names the command and its arguments start at field 1; a name not listed
	 * here is ignored.
	 */
	private void runCommand(String command, ArrayList<String> args) {
		if (command.equals("SETFLAG")) {
			setFlag(args);
		} else if (command.equals("EFFECT")) {
			setEffect(args);
		} else if (command.equals("PLAYBGM")) {
			playBgm(args);
		} else if (command.equals("STOPBGM")) {
			stopBgm(args);
		} else if (command.equals("CAMERAMOVE")) {
			float speedX = Float.parseFloat(args.get(1));
			float speedY = Float.parseFloat(args.get(2));
			float distanceX = Float.parseFloat(args.get(3));
			float distanceY = Float.parseFloat(args.get(4));
			camera.startMove(speedX, speedY, distanceX, distanceY);
		} else if (command.equals("MESSAGE")) {
			// mode picks loadEvent's source: 1 reads the scene's eventTable, 2 reads
			// SaveData.itemMessages.
			mode = 1;
			loadEvent(Integer.parseInt(args.get(1)));
		} else if (command.equals("ITEMMESSAGE")) {
			mode = 2;
			loadEvent(Integer.parseInt(args.get(1)));
		} else if (command.equals("PLAYSOUND")) {
			playSound(args);
		} else if (command.equals("DELAYSOUND")) {
			delaySound(args);
		} else if (command.equals("VIBRATION")) {
			scene.game.postVibratePattern(Integer.parseInt(args.get(1)));
		} else if (command.equals("VIBTIME")) {
			scene.game.postVibrateDuration(Integer.parseInt(args.get(1)));
		} else if (command.equals("STATE")) {
			// Sets the shared state directly, which changes where SafeScene routes touches from
			// the next update.
			state = Integer.parseInt(args.get(1));
		} else if (command.equals("AUTOEVENT")) {
			startScript(args.get(1));
		} else if (command.equals("ADDITEM")) {
			addItem(args);
		} else if (command.equals("REMOVEITEM")) {
			removeItem(args);
		} else if (command.equals("REWRITEITEMFLAG")) {
			rewriteItemFlag(args);
		} else if (command.equals("SELECT")) {
			select(args);
		} else if (command.equals("IFEVENT")) {
			ifEvent(args);
		}
	}

	private void setFlag(ArrayList<String> args) {
		String key = args.get(1);
		// The flag must already exist, because its value is unboxed to int. Example: flag 4 with
		// field 2 "++" becomes 5; "--" anywhere subtracts 1, and anything else is parsed as the
		// new value.
		int value = (Integer) SaveData.flags.get(key);
		if (args.get(2).indexOf("++") != -1) {
			value++;
		} else if (args.get(2).indexOf("--") != -1) {
			value--;
		} else
			value = Integer.parseInt(args.get(2));

		SaveData.flags.put(key, value);
	}

	private void setEffect(ArrayList<String> args) {

		String effectType = args.get(1);

		if ((effectType.equals("fadein")) || (effectType.equals("fadeout"))) {
			// Fields 2 to 4 are the duration, the per-update step and the target alpha.
			fadeDuration = Integer.parseInt(args.get(2));
			fadeStep = Float.parseFloat(args.get(3));
			fadeTarget = Float.parseFloat(args.get(4));

			// "fadein" lowers fadeAlpha to the target. "fadeout" raises it, and reaching the
			// target opens the next scene.
			if (effectType.equals("fadein"))
				fadingIn = true;
			else
				fadingOut = true;
		} else if (effectType.equals("density")) {
			// density sets the alpha at once, with no fade.
			fadeAlpha = Float.parseFloat(args.get(2));
		} else if (effectType.equals("startsnow")) {
			snowflakes = new ArrayList<Drifter>();
			for (int i = 0; i < 300; i++) {
				snowflakes.add(new Drifter(0.0f, 0.0f, 0.0f, 0.0f, true));
			}
			snowing = true;
		} else if (effectType.equals("stopsnow")) {
			snowing = false;
			snowflakes = null;
		}
	}

	private void fadeIn(float deltaTime) {
		// Moves by fadeStep per update regardless of frame time; an overshoot is clamped to the
		// target.
		fadeAlpha -= fadeStep;
		if (fadeAlpha <= fadeTarget) {
			fadeAlpha = fadeTarget;
			fadingIn = false;
		}
	}

	private void fadeOut(float deltaTime) {
		// Example: step 0.1 from 0.0 to 1.0 takes ten updates; if the target is at or below the
		// current alpha, the first update clamps to it and opens the next scene straight away.
		fadeAlpha += fadeStep;
		if (fadeAlpha >= fadeTarget) {
			fadeAlpha = fadeTarget;
			fadingOut = false;
			openNextScene();
		}
	}

	private void playBgm(ArrayList<String> args) {
		AssetManager.playBgm(Integer.parseInt((String) args.get(1)), Boolean.parseBoolean(args.get(2)));
	}

	private void stopBgm(ArrayList<String> args) {
		AssetManager.stopBgm(Integer.parseInt((String) args.get(1)));
	}

	private void loadEvent(int event) {
		currentEvent = new ArrayList<String>();
		switch (mode) {
		case 1:

			// Event rows hold the speaker in field 0 and the text in field 2; field 3 "true" makes
			// advance chain to the event index in field 4.
			currentEvent = (ArrayList<String>) eventTable.get(event);
			break;
		case 2:
			currentEvent = (ArrayList<String>) SaveData.itemMessages.get(event);
		}
		// Reset so an ITEMMESSAGE affects only this one load.
		mode = 1;
		charsShown = 0.0f;
		speakerId = MapData.characterIndex(currentEvent.get(0));
		speakerName = (String) currentEvent.get(0);
		// the player character is shown with the player's own name
		if (speakerName.equals("手塚")) {
			speakerName = SaveData.userFirstName;
		}
		String message = (String) currentEvent.get(2);
		lineQueue.clear();
		lineWidth = 6.0f;
		// For speaker index 12 the lines are laid out to 2.25 instead of 6.0; both widths go
		// through screenX.
		if (speakerId == 12) {
			lineWidth = 2.25f;
		}
		// layoutMessage gets a bound from screenX and the view's left edge, camera x minus 10; its
		// result replaces lineQueue and its first entry becomes currentLine.
		lineQueue = MapData.layoutMessage(message, screenX(lineWidth), camera.position.x - 10.0f);
		currentLine = ((String) lineQueue.get(0));
		textVisible = true;
	}

	/**
	 * Lays out text built in code the same way as loadEvent; field 3 is "false", so advance never
	 * chains from it, and flag is only stored as field 1.
	 */
	public void showMessage(String speaker, int flag, String body) {
		currentEvent = new ArrayList<String>();
		currentEvent.add(speaker);
		currentEvent.add(Integer.toString(flag));
		currentEvent.add(body);
		currentEvent.add(Boolean.toString(false));

		charsShown = 0.0f;
		speakerId = MapData.characterIndex(currentEvent.get(0));
		speakerName = (String) currentEvent.get(0);
		if (speakerName.equals("手塚")) {
			speakerName = SaveData.userFirstName;
		}
		String message = body;
		lineQueue.clear();
		lineWidth = 6.0f;
		if (speakerId == 12) {
			lineWidth = 2.25f;
		}
		lineQueue = MapData.layoutMessage(message, screenX(lineWidth), camera.position.x - 10.0f);
		currentLine = ((String) lineQueue.get(0));
		textVisible = true;
	}

	public void advance() {

		// only once the current line has been fully typed out
		if (charsShown >= SaveData.charSpeed * currentLine.length()) {

			// Example: with three lines, the first two advances drop the front line; the third
			// either loads the chained event or, outside a choice, hides the text.
			if (lineQueue.size() >= 2) {
				charsShown = 0.0f;
				lineQueue.remove(0);
				currentLine = (String) lineQueue.get(0);
			} else if ((lineQueue.size() > 0) && (Boolean.parseBoolean((String) currentEvent.get(3)))) {
				charsShown = 0.0f;
				loadEvent(Integer.parseInt((String) currentEvent.get(4)));
			} else if (!inChoice) {
				charsShown = 0.0f;
				lineQueue.clear();
				textVisible = false;
			}
		}
	}

	private void playSound(ArrayList<String> args) {
		AssetManager.playSound(Integer.parseInt(args.get(1)));
	}

	private void delaySound(ArrayList<String> args) {
		soundId = Integer.parseInt(args.get(1));
		// Stored on the elapsed clock, so the sound plays once elapsed reaches the current time
		// plus the delay.
		soundTime = (elapsed + Float.parseFloat(args.get(2)));
		soundPending = true;
	}

	private void addItem(ArrayList<String> args) {
		// The name must be in SaveData.nameToId, as its id is unboxed; addItem marks the record
		// completed and removeItem clears it.
		int itemId = (Integer) SaveData.nameToId.get(args.get(1));
		SaveRecord item = (SaveRecord) SaveData.items.get(itemId);
		item.completed = true;
		SaveData.items.set(itemId, item);
	}

	private void removeItem(ArrayList<String> args) {
		int itemId = (Integer) SaveData.nameToId.get(args.get(1));
		SaveRecord item = (SaveRecord) SaveData.items.get(itemId);
		item.completed = false;
		SaveData.items.set(itemId, item);
	}

	private void rewriteItemFlag(ArrayList<String> args) {
		int itemId = (Integer) SaveData.nameToId.get(args.get(1));
		SaveRecord item = (SaveRecord) SaveData.items.get(itemId);
		// The item's summary is replaced by field 2.
		item.summary = (String) args.get(2);
		SaveData.items.set(itemId, item);
	}

	private void select(ArrayList<String> args) {
		inChoice = true;
		choices = new ArrayList<String>();
		// Field 1 is the message index and fields from 2 on become choices. Example: SELECT, 7, A,
		// evA, B, null gives two rows, the second only closing the message. inChoice is set before
		// loadEvent, so the choice is open from the start.
		for (int i = 2; i < args.size(); i++) {
			choices.add((String) args.get(i));
		}
		int caseNum = Integer.parseInt((String) args.get(1));
		mode = 1;
		loadEvent(caseNum);
	}

	private void ifEvent(ArrayList<String> args) {
		String flagName = args.get(1);
		int value = Integer.parseInt(args.get(2));
		String eventName = args.get(3);

		// Field 2 is compared for equality with the flag's value. On a match, the event name is
		// eventName plus "_" plus eventName's own flag value.
		if (((Integer) SaveData.flags.get(flagName)).intValue() == value) {
			String event = eventName + "_" + SaveData.flags.get(eventName);
			tempList.clear();
			tempList.add(event);
			// Runs with startState 2, so a computed name missing from scriptMap does nothing.
			runEventList(tempList, null, 2);
		}
	}

	public void openNextScene() {
		// Passes on the scene name, the play time accumulated in update, the event list and the
		// running flag given to this runner's constructor.
		GhostStage stage = new GhostStage(context, sceneName, playTime, stageEvents, false, 0.0F, 0, playerRunning);
		context.setScreen(stage);
	}

	private float screenX(float x) {
		// Turns an offset from the view's left edge into world x: with the camera at x 14,
		// screenX(6) gives 10.
		return camera.position.x + x - 10.0f;
	}

}
