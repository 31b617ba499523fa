/*
 * Plays a scene's scripted events one update at a time. The constructor loads the scene's labelled
 * command blocks and its message table. runTimeline, called each update with the elapsed time,
 * advances whichever of three states is active. selectScript and loadEvent feed command rows into
 * executeCommand, which changes flags, items, sound, camera, fades and the message window.
 * showMessage and advanceText drive currentLine and the static typing flag, which also pauses
 * timed rows; SceneRenderer reads these fields directly, and finishing a fade-out replaces the
 * screen with a GhostStage.
 */
package jp.cysara.scene;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.framework.core.GameContext;
import jp.cysara.data.csv.MapData;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.character.Actor;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.GhostStage;
import jp.cysara.ghostlodge.SaveData;
import jp.cysara.ghostlodge.SaveRecord;
import jp.cysara.ghostlodge.entity.Drifter;
import jp.cysara.ghostlodge.entity.Mover;

/**
 * This is typically used to show speech on the map or at an event. Responsible
 * for outputting events.
 */
public class ScenePlayer {

	/**
	 * State values handled by runTimeline; the STATE command can store any integer, and other
	 * values leave runTimeline with no state work that update.
	 */
	static final int STATE_MESSAGE = 1;
	static final int STATE_BLOCK = 4;
	static final int STATE_AUTOBLOCK = 5;

	/**
	 * Static, so shared by every ScenePlayer and read by SceneRenderer through the class; typing
	 * stays true from showMessage until advanceText closes the last line.
	 */
	public static boolean typing;
	public static int state;

	/**
	 * Read from the current block's header row and compared with blockTime: rows run at startTime,
	 * and the state is restored at switchTime.
	 */
	float startTime;
	float switchTime;
	public boolean skipping;

	public int portraitId;
	public String speaker;
	public String currentLine;
	public float textX;
	public float textTimer;
	boolean inChoice;
	ArrayList choices;

	/**
	 * A DELAYSOUND request: the sound plays on the first update where elapsed reaches delayEnd,
	 * then delayPending clears so it plays only once.
	 */
	int delaySoundId;
	float delayEnd;
	boolean delayPending;

	boolean backPressed;

	/**
	 * In the message state, a set waitInput latches inputReady to true, which makes the renderer
	 * draw its indicator sprite.
	 */
	boolean waitInput;
	boolean inputReady;

	public float secondTimer, elapsed;
	/**
	 * Picks the table showMessage reads, 1 for scene messages and 2 for item messages; showMessage
	 * resets it to 1 after each use.
	 */
	int messageType;

	/**
	 * Blocks by label; each block is a list of rows, each row a list of strings with the command
	 * name first, and row 0 also holds the start and switch times at indexes 1 and 2.
	 */
	public HashMap scripts;
	public ArrayList currentBlock;
	public int blockIndex;
	public float blockTime;
	public ArrayList currentMessage;
	public ArrayList pendingLines;
	public ArrayList messages;
	public int returnState;

	/**
	 * Parallel lists: the entry at i in timedIndices is the first row of block i still to be
	 * checked, and it rises by one each time a row fires.
	 */
	public ArrayList timedEvents = new ArrayList();
	public ArrayList timedIndices = new ArrayList();
	ArrayList pendingEvents = new ArrayList();

	public boolean fadingOut;
	public boolean snowing;
	public ArrayList snowflakes;
	public float eventTime;

	GameScene scene;
	GameContext sceneManager;
	public String sceneName;
	public long secondsElapsed;
	ArrayList positions;
	boolean playerRunning;

	/**
	 * Opacity of the full-screen overlay in colour fadeColor; it starts at 1, fully covered, and
	 * the constructor's fade-in lowers it toward 0 by 0.02 per update.
	 */
	public float alpha;
	public int fadeColor;
	public Mover camera;
	public float fadeSpeed;
	public float fadeTarget;
	public boolean fadingIn;

	float lineY;
	ArrayList choiceSelected;

	public ScenePlayer(GameScene scene, GameContext manager, String sceneName, long secondsElapsed,
			ArrayList positions, boolean playerRunning) {
		this.scene = scene;
		this.sceneManager = manager;
		this.sceneName = sceneName;
		this.secondsElapsed = secondsElapsed;
		this.positions = positions;
		this.playerRunning = playerRunning;
		lineY = 7.08f;
		state = STATE_MESSAGE;
		scripts = MapData.loadEventContents(manager, sceneName);
		currentMessage = new ArrayList();
		pendingLines = new ArrayList();
		messages = MapDataCache.loadMessages(manager, sceneName);
		alpha = 1.0f;
		fadeColor = 0;
		// The camera starts at the centre of the 20 by 11.25 view, so toScreenX returns its input
		// until the camera moves.
		camera = new Mover(10.0f, 5.625f);
		fadeSpeed = 0.02f;
		fadeTarget = 0.0f;
		fadingIn = true;

		choiceSelected = new ArrayList();
		for (int index = 0; index < 3; index++) {
			choiceSelected.add(Boolean.valueOf(false));
		}
	}

	/**
	 * State work runs first, and delayed sounds are checked before elapsed grows: a delay of 0.5
	 * requested at elapsed 2.0 plays on the first update that begins with elapsed at 2.5 or more.
	 */
	public void runTimeline(float delta) {
		switch (state) {
		case STATE_MESSAGE:
			if (waitInput) {
				inputReady = true;
			}
			break;
		case STATE_BLOCK:
			runBlock(delta);
			break;
		case STATE_AUTOBLOCK:
			runAutoBlocks(delta);
			break;
		}
		// advanceText and the renderer compare textTimer with charSpeed times the line length to
		// decide when a line is fully typed.
		if (typing)
			textTimer += delta;
		// Both fades step by fadeSpeed once per update regardless of delta, so their length is
		// counted in updates.
		if (fadingIn)
			fadeDown(delta);
		if (fadingOut)
			fadeUp(delta);
		if (delayPending && elapsed >= delayEnd) {
			AssetManager.playSound(delaySoundId);
			delayPending = false;
		}
		elapsed += delta;
		secondTimer += delta;
		// Time past one second is carried. Steps of 0.9 and 0.3 count one second and the timer
		// goes on from 0.2.
		if (secondTimer >= 1.0f) {
			secondsElapsed += 1;
			secondTimer -= 1.0f;
		}
	}

	/**
	 * Every row from blockIndex on, row 0 included, runs on the first update where blockTime has
	 * reached startTime; setting blockIndex to the size stops a second run. The checks come before
	 * blockTime grows, so a start time of 0 fires on the first update; times 1.5 and 3 run the
	 * rows about 1.5 in and restore returnState about 3 in.
	 */
	private void runBlock(float delta) {
		if (blockTime >= startTime) {
			for (int i = blockIndex; i < currentBlock.size(); i++) {
				executeCommand((String) ((ArrayList) currentBlock.get(i)).get(0),
						(ArrayList) currentBlock.get(i));
			}
			blockIndex = currentBlock.size();
		}
		if (blockTime >= switchTime)
			state = returnState;
		blockTime += delta;
	}

	/**
	 * Returns before eventTime grows while typing is set, so timed rows wait for the message to
	 * close. Rows are checked from each block's stored index; a row whose time, index 1 of its
	 * first item, has been reached runs its later items, each a command row.
	 */
	private void runAutoBlocks(float delta) {
		if (typing) {
			return;
		}
		for (int blockIndex = 0; blockIndex < timedEvents.size(); blockIndex++) {
			for (int lineIndex = ((Integer) timedIndices.get(blockIndex)).intValue(); lineIndex < ((ArrayList) timedEvents
					.get(blockIndex)).size(); lineIndex++) {
				float triggerTime = Float.parseFloat((String) ((ArrayList) ((ArrayList) ((ArrayList) timedEvents
						.get(blockIndex)).get(lineIndex)).get(0)).get(1));
				if (eventTime >= triggerTime) {
					ArrayList block = (ArrayList) timedEvents.get(blockIndex);
					for (int commandIndex = 1; commandIndex < ((ArrayList) ((ArrayList) timedEvents
							.get(blockIndex)).get(lineIndex)).size(); commandIndex++) {
						executeCommand((String) ((ArrayList) ((ArrayList) ((ArrayList) timedEvents
								.get(blockIndex)).get(lineIndex)).get(commandIndex)).get(0),
								(ArrayList) ((ArrayList) ((ArrayList) timedEvents.get(blockIndex))
										.get(lineIndex)).get(commandIndex));
					}
					// A jump replaced the blocks; the new one starts from row 0 next update.
					if (blockIndex >= timedEvents.size() || timedEvents.get(blockIndex) != block) return;
					timedIndices.set(blockIndex,
							Integer.valueOf(((Integer) timedIndices.get(blockIndex)).intValue() + 1));
				}
			}
		}
		eventTime += delta;
	}

	/**
	 * Replaces all timed blocks with the named one and restarts the clock at 0; the state change
	 * is acted on from the next runTimeline call.
	 */
	public void loadEvent(String name) {
		state = STATE_AUTOBLOCK;
		eventTime = 0.0f;
		timedIndices.clear();
		timedIndices.add(Integer.valueOf(0));
		timedEvents.clear();
		timedEvents.add(MapData.loadAutoEvents(sceneManager, sceneName, name));
	}

	/**
	 * Takes the first label, in order, that has a block in scripts; in mode 3 the label must also
	 * equal the actor's talkText. Header times 0 and 0 run every row at once and leave the state
	 * unchanged; other times save the state in returnState and switch to STATE_BLOCK.
	 */
	public void selectScript(ArrayList events, Actor actor, int mode) {
		// set when a label is skipped in mode 3; only reported if no script runs
		boolean notFound = false;
		for (int index = 0; index < events.size(); index++) {
			String label = (String) events.get(index);
			if (mode == 3) {
				if (!label.equals(actor.talkText)) {
					notFound = true;
					continue;
				}
				currentBlock = (ArrayList) scripts.get(label);
				if (currentBlock == null) {
					notFound = true;
					continue;
				}
			}
			if (scripts.get(label) == null)
				continue;
			switch (mode) {
			case 1:
				currentBlock = (ArrayList) scripts.get(label);
				break;
			case 2:
				currentBlock = (ArrayList) scripts.get(label);
				break;
			case 5:
				currentBlock = (ArrayList) scripts.get(label);
				break;
			}
			returnState = state;
			startTime = Float.parseFloat((String) ((ArrayList) currentBlock.get(0)).get(1));
			switchTime = Float.parseFloat((String) ((ArrayList) currentBlock.get(0)).get(2));
			blockTime = 0.0f;
			blockIndex = 0;
			if (startTime == 0.0f && switchTime == 0.0f) {
				for (int commandIndex = 0; commandIndex < currentBlock.size(); commandIndex++) {
					executeCommand((String) ((ArrayList) currentBlock.get(commandIndex)).get(0),
							(ArrayList) currentBlock.get(commandIndex));
				}
				return;
			}
			state = STATE_BLOCK;
			return;
		}
		// Other modes never set notFound, so a miss there shows nothing.
		if (notFound) {
			showSystemMessage("旁白", 1, "并没有发生什么特别的事。");
		}
	}

	/**
	 * parameters is the whole row, so arguments start at index 1, and a name matching no branch
	 * does nothing. Example: ["CAMERAMOVE","1","0","4","0"] passes speeds 1 and 0 and distances 4
	 * and 0 to the camera.
	 */
	private void executeCommand(String command, ArrayList parameters) {
		if (command.equals("SETFLAG")) {
			setFlag(parameters);
		} else if (command.equals("EFFECT")) {
			applyEffect(parameters);
		} else if (command.equals("PLAYBGM")) {
			playBgm(parameters);
		} else if (command.equals("STOPBGM")) {
			stopBgm(parameters);
		} else if (command.equals("CAMERAMOVE")) {
			float speedX = Float.parseFloat((String) parameters.get(1));
			float speedY = Float.parseFloat((String) parameters.get(2));
			float distanceX = Float.parseFloat((String) parameters.get(3));
			float distanceY = Float.parseFloat((String) parameters.get(4));
			camera.startMove(speedX, speedY, distanceX, distanceY);
		} else if (command.equals("MESSAGE")) {
			messageType = 1;
			showMessage(Integer.parseInt((String) parameters.get(1)));
		} else if (command.equals("ITEMMESSAGE")) {
			messageType = 2;
			showMessage(Integer.parseInt((String) parameters.get(1)));
		} else if (command.equals("PLAYSOUND")) {
			playSound(parameters);
		} else if (command.equals("DELAYSOUND")) {
			delaySound(parameters);
		} else if (command.equals("VIBRATION")) {
			scene.game.postVibratePattern(Integer.parseInt((String) parameters.get(1)));
		} else if (command.equals("VIBTIME")) {
			scene.game.postVibrateDuration(Integer.parseInt((String) parameters.get(1)));
		} else if (command.equals("STATE")) {
			state = Integer.parseInt((String) parameters.get(1));
		} else if (command.equals("AUTOEVENT")) {
			loadEvent((String) parameters.get(1));
		} else if (command.equals("ADDITEM")) {
			addItem(parameters);
		} else if (command.equals("REMOVEITEM")) {
			removeItem(parameters);
		} else if (command.equals("REWRITEITEMFLAG")) {
			rewriteItemText(parameters);
		} else if (command.equals("SELECT")) {
			showChoices(parameters);
		}
	}

	/**
	 * The stored value is unboxed, so the flag needs an existing Integer entry. A value containing
	 * "++" or "--" anywhere steps by one; any other text must parse as an int, so "7" stores 7.
	 */
	private void setFlag(ArrayList parameters) {
		String flagName = (String) parameters.get(1);
		int currentValue = ((Integer) SaveData.flags.get(flagName)).intValue();
		int newValue;
		if (((String) parameters.get(2)).indexOf("++") != -1) {
			newValue = currentValue + 1;
		} else if (((String) parameters.get(2)).indexOf("--") != -1) {
			newValue = currentValue - 1;
		} else {
			newValue = Integer.parseInt((String) parameters.get(2));
		}
		SaveData.flags.put(flagName, Integer.valueOf(newValue));
	}

	private void applyEffect(ArrayList parameters) {
		String effectType = (String) parameters.get(1);
		if (effectType.equals("fadein") || effectType.equals("fadeout")) {
			fadeColor = Integer.parseInt((String) parameters.get(2));
			fadeSpeed = Float.parseFloat((String) parameters.get(3));
			fadeTarget = Float.parseFloat((String) parameters.get(4));
			// fadein lowers the overlay's opacity toward the target, revealing the scene; fadeout
			// raises it and then changes scene.
			if (effectType.equals("fadein")) {
				fadingIn = true;
			} else {
				fadingOut = true;
			}
		} else if (effectType.equals("density")) {
			alpha = Float.parseFloat((String) parameters.get(2));
		} else if (effectType.equals("startsnow")) {
			snowflakes = new ArrayList();
			for (int index = 0; index < 300; index++) {
				snowflakes.add(new Drifter(0.0f, 0.0f, 0.0f, 0.0f, true));
			}
			snowing = true;
		} else if (effectType.equals("stopsnow")) {
			snowing = false;
			snowflakes = null;
		}
	}

	/**
	 * If the target is at or above alpha, the first call snaps to it. From 1.0 with step 0.02 and
	 * target 0 it takes about 50 updates.
	 */
	private void fadeDown(float delta) {
		alpha -= fadeSpeed;
		if (alpha <= fadeTarget) {
			alpha = fadeTarget;
			fadingIn = false;
		}
	}

	/**
	 * Reaching the target calls changeScene, so a fadeout is also how the scene exits.
	 */
	private void fadeUp(float delta) {
		alpha += fadeSpeed;
		if (alpha >= fadeTarget) {
			alpha = fadeTarget;
			fadingOut = false;
			changeScene();
		}
	}

	private void playBgm(ArrayList parameters) {
		AssetManager.playBgm(Integer.parseInt((String) parameters.get(1)),
				Boolean.parseBoolean((String) parameters.get(2)));
	}

	private void stopBgm(ArrayList parameters) {
		AssetManager.stopBgm(Integer.parseInt((String) parameters.get(1)));
	}

	/**
	 * A message row holds the speaker at index 0, the text at 2, a chain flag at 3 and, when
	 * chained, the next message index at 4. The portrait comes from the speaker name, and one
	 * fixed speaker name is replaced by the player's first name.
	 */
	private void showMessage(int index) {
		currentMessage = new ArrayList();
		switch (messageType) {
		case 1:
			currentMessage = (ArrayList) messages.get(index);
			break;
		case 2:
			currentMessage = (ArrayList) SaveData.itemMessages.get(index);
			break;
		}
		messageType = 1;
		textTimer = 0.0f;
		portraitId = MapData.characterIndex((String) currentMessage.get(0));
		speaker = (String) currentMessage.get(0);
		if (speaker.equals("手塚")) {
			speaker = SaveData.userFirstName;
		}
		String text = (String) currentMessage.get(2);
		pendingLines.clear();
		// SceneRenderer starts the text at textX. A value of 6 clears the name box and
		// portrait, which span 1 to 5. Portrait 12 has neither, so its text starts at 2.25.
		textX = 6.0f;
		if (portraitId == 12) {
			textX = 2.25f;
		}
		// layoutMessage must return at least one line, because the first line is shown at once.
		pendingLines = MapData.layoutMessage(text, toScreenX(textX), camera.position.x - 10.0f);
		currentLine = (String) pendingLines.get(0);
		typing = true;
	}

	/**
	 * The chain flag is false, so advanceText closes the message after its last line;
	 * portraitIndex is stored, but portraitId still comes from the speaker name.
	 */
	public void showSystemMessage(String speakerName, int portraitIndex, String text) {
		currentMessage = new ArrayList();
		currentMessage.add(speakerName);
		currentMessage.add(Integer.toString(portraitIndex));
		currentMessage.add(text);
		currentMessage.add(Boolean.toString(false));
		textTimer = 0.0f;
		portraitId = MapData.characterIndex((String) currentMessage.get(0));
		speaker = (String) currentMessage.get(0);
		if (speaker.equals("手塚")) {
			speaker = SaveData.userFirstName;
		}
		String text2 = (String) currentMessage.get(2);
		pendingLines.clear();
		textX = 6.0f;
		if (portraitId == 12) {
			textX = 2.25f;
		}
		pendingLines = MapData.layoutMessage(text2, toScreenX(textX), camera.position.x - 10.0f);
		currentLine = (String) pendingLines.get(0);
		typing = true;
	}

	/**
	 * Acts only once the line is fully typed: at speed 0.05 a 20-character line needs textTimer
	 * 1.0. It then shows the next line, follows a chained message, or, outside a choice, clears
	 * typing; in a choice the last line stays up under the options.
	 */
	public void advanceText() {
		if (textTimer >= SaveData.charSpeed * currentLine.length()) {
			if (pendingLines.size() >= 2) {
				textTimer = 0.0f;
				pendingLines.remove(0);
				currentLine = (String) pendingLines.get(0);
			} else if (pendingLines.size() > 0
					&& Boolean.parseBoolean((String) currentMessage.get(3))) {
				textTimer = 0.0f;
				showMessage(Integer.parseInt((String) currentMessage.get(4)));
			} else if (!inChoice) {
				textTimer = 0.0f;
				pendingLines.clear();
				typing = false;
			}
		}
	}

	private void playSound(ArrayList parameters) {
		AssetManager.playSound(Integer.parseInt((String) parameters.get(1)));
	}

	private void delaySound(ArrayList parameters) {
		delaySoundId = Integer.parseInt((String) parameters.get(1));
		delayEnd = elapsed + Float.parseFloat((String) parameters.get(2));
		delayPending = true;
	}

	/**
	 * Item names map to indexes in SaveData.items; ADDITEM and REMOVEITEM only toggle the record's
	 * completed flag, and REWRITEITEMFLAG replaces its summary.
	 */
	private void addItem(ArrayList parameters) {
		int itemId = ((Integer) SaveData.nameToId.get(parameters.get(1))).intValue();
		SaveRecord item = (SaveRecord) SaveData.items.get(itemId);
		item.completed = true;
		SaveData.items.set(itemId, item);
	}

	private void removeItem(ArrayList parameters) {
		int itemId = ((Integer) SaveData.nameToId.get(parameters.get(1))).intValue();
		SaveRecord item = (SaveRecord) SaveData.items.get(itemId);
		item.completed = false;
		SaveData.items.set(itemId, item);
	}

	private void rewriteItemText(ArrayList parameters) {
		int itemId = ((Integer) SaveData.nameToId.get(parameters.get(1))).intValue();
		SaveRecord item = (SaveRecord) SaveData.items.get(itemId);
		item.summary = (String) parameters.get(2);
		SaveData.items.set(itemId, item);
	}

	/**
	 * Row layout is command name, message id, then option strings; the renderer draws the options
	 * once the message's last line is fully typed.
	 */
	private void showChoices(ArrayList parameters) {
		inChoice = true;
		choices = new ArrayList();
		for (int index = 2; index < parameters.size(); index++) {
			choices.add((String) parameters.get(index));
		}
		int messageId = Integer.parseInt((String) parameters.get(1));
		messageType = 1;
		showMessage(messageId);
	}

	/**
	 * Passes the scene name, elapsed seconds, positions and the player's running flag to a new
	 * GhostStage.
	 */
	public void changeScene() {
		sceneManager.setScreen(new GhostStage(sceneManager, sceneName, secondsElapsed, positions, false, 0.0f, 0,
				playerRunning));
	}

	/**
	 * Camera x minus 10 is the view's left edge, so with the camera at x 12 an offset of 6 maps to
	 * 8.
	 */
	private float toScreenX(float worldX) {
		return camera.position.x + worldX - 10.0f;
	}

}
