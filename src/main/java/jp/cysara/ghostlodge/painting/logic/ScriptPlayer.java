/*
 * Runs a scene's event script and holds all the state SceneRenderer reads. update() dispatches on
 * the static state. In STATE_WAIT_COMPLETE it runs a label block chosen by findLabelBlock once its
 * delay passes. In STATE_GAME_MAIN it runs timed rows of the block loaded by jumpToLabel. It then
 * advances the typing timer, fades, a delayed sound and the clocks. Every command is a list of
 * strings, with its name at index 0 and its arguments after, dispatched by executeCommand.
 * Messages fill lineQueue, and advanceText pages through it. A rising fade that reaches its target
 * ends the script by switching the screen.
 */
package jp.cysara.ghostlodge.painting.logic;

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

/**
 * イベントスクリプトのコマンドを実行し、メッセージ表示・フェード・
 * カメラ移動などの状態を保持する。
 *
 * 各 update() 呼び出しで現在の state に応じてコマンドを処理する。
 * SceneRenderer から参照されるが、このクラス自身は GL10 に依存しない。
 */
public class ScriptPlayer {
	public static final int STATE_SURFACE_CHANGED	= 1;
	public static final int STATE_WAIT_COMPLETE		= 4;
	public static final int STATE_GAME_MAIN			= 5;

	/**
	 * Compared with the value returned by MapData.characterIndex for the speaker. It is also read
	 * as "no portrait" by SceneRenderer.
	 */
	public static final int SPEAKER_KIND_NONE		= 12;
	static final int MSG_KIND_MAP		= 1;
	static final int MSG_KIND_SELECT	= 2;

	/**
	 * Seconds since the last jumpToLabel, not counting time spent typing. It is compared with each
	 * row's timing.
	 */
	public float scriptTime;
	/**
	 * Rows of the label block being run. Row 0 columns 1 and 2 hold commandTime and stateTime.
	 */
	public ArrayList currentCommands;
	public int commandIndex;
	public float waitTimer;
	public int resumeState;
	/**
	 * Kept in step with blockIndices: blockIndices.get(p) is the number of rows already run in
	 * block p.
	 */
	public ArrayList parallelBlocks = new ArrayList();
	public ArrayList blockIndices = new ArrayList();
	ArrayList pendingList = new ArrayList();
	public float frameTimer;
	public float elapsedTime;
	/**
	 * Static, so every ScriptPlayer and reader shares one state, and each new instance resets it.
	 */
	public static int state;
	public static boolean typing;
	public float charTimer;
	float stateTime;
	int messageType;
	float commandTime;

	public String sceneId;
	public String speakerName;
	public ArrayList currentEntry;
	public ArrayList entries;
	public float fontSize;
	int delayedSoundId;
	PaintingScene vibrator;
	GameContext context;
	public float fadeAlpha;
	public Mover camera;
	float speakerBoxX;
	float speakerBoxY;
	float optionBoxX;
	float optionBoxY;
	public HashMap labelMap;
	/**
	 * The laid-out lines of the current message. Its head is currentLine.
	 */
	public ArrayList lineQueue;
	public String currentLine;
	public int speakerKind;
	float soundDelayEnd;
	public ArrayList snowflakes;
	public int backgroundIndex;
	public boolean fadeIn;
	public boolean fadeOutActive;
	public float fadeStep;
	public float fadeTarget;
	boolean choiceMode;
	ArrayList choices;
	ArrayList choiceSelected;
	public boolean snowActive;
	boolean delayedSoundPending;
	public long elapsedSeconds;
	ArrayList playlist;
	boolean backPressed;
	public boolean textPressed;
	boolean playerRunning;
	boolean hideOptionBox;

	public ScriptPlayer(PaintingScene vibrator, GameContext context, String sceneId, long elapsedSeconds,
			ArrayList playlist, boolean playerRunning) {
		super();

		this.vibrator = vibrator;
		this.context = context;
		this.sceneId = sceneId;
		this.elapsedSeconds = elapsedSeconds;
		this.playlist = playlist;
		this.playerRunning = playerRunning;
		this.speakerBoxX = 10.0f;
		this.speakerBoxY = 5.75f;
		this.optionBoxX = 10.0f;
		this.optionBoxY = 5.75f;
		// STATE_SURFACE_CHANGED runs no commands in update() until a STATE command, jumpToLabel or
		// findLabelBlock changes it.
		state = STATE_SURFACE_CHANGED;
		this.labelMap = MapDataCache.loadEventContents(context, sceneId);
		this.currentEntry = new ArrayList();
		this.lineQueue = new ArrayList();
		this.entries = MapDataCache.loadMessages(context, sceneId);
		this.fadeAlpha = 1.0f;
		this.backgroundIndex = 0;
		// Centred at the view's half sizes, so the view starts at the origin.
		this.camera = new Mover(10.0f, 5.625f);
		// Alpha starts at 1.0 with fadeIn set, so the filter fades from opaque to 0.0. The step is
		// applied per update, so this takes 50 updates.
		this.fadeStep = 0.02f;
		this.fadeTarget = 0.0f;
		this.fadeIn = true;
		this.choiceSelected = new ArrayList();
		// Three entries, one per possible choice row read by SceneRenderer.
		for (int s = 0; s < 3; s++) {
			this.choiceSelected.add(false);
		}
	}

	public void update(float deltaTime) {
		switch (state) {
		case STATE_WAIT_COMPLETE:
			this.processWaitingCommands(deltaTime);
			break;
		case STATE_GAME_MAIN:
			this.runParallelBlocks(deltaTime);
			break;
		}

		if (typing) {
			charTimer += deltaTime;
		}

		// fadeIn drives fadeOutStep, which lowers the alpha.
		if (fadeIn) {
			this.fadeOutStep(deltaTime);
		}

		// fadeOutActive drives fadeInStep, which raises the alpha and ends the script at its
		// target.
		if (fadeOutActive) {
			this.fadeInStep(deltaTime);
		}

		// Checked before elapsedTime advances, so the sound plays on the first update at or past
		// soundDelayEnd.
		if (delayedSoundPending && elapsedTime >= soundDelayEnd) {
			AssetManager.playSound(delayedSoundId);
			delayedSoundPending = false;
		}

		elapsedTime += deltaTime;

		// Whole seconds are added to the elapsedSeconds passed on to GhostStage.
		frameTimer += deltaTime;
		// The timer is reduced by one, so the remainder is kept. With 0.3 per update, four
		// updates (1.2) count one second and 0.2 is carried.
		if (frameTimer >= 1.0f) {
			elapsedSeconds += 1;
			frameTimer -= 1.0f;
		}
	}

	/**
	 * Once waitTimer reaches commandTime, every row from commandIndex runs in one update, and
	 * commandIndex jumps to the end so none runs twice. With commandTime 0.5, stateTime 1.0 and a
	 * delta of 0.25, the commands run on the third update and resumeState returns on the fifth.
	 */
	private void processWaitingCommands(float deltaTime) {
		if (waitTimer >= commandTime) {
			for (int c = commandIndex; c < currentCommands.size(); c++) {
				this.executeCommand((String) ((ArrayList) currentCommands.get(c)).get(0),
						(ArrayList) currentCommands.get(c));

			}
			commandIndex = currentCommands.size();
		}
		if (waitTimer >= stateTime) {
			state = resumeState;
		}
		waitTimer += deltaTime;
	}

	/**
	 * Paused while text is typing, so scripts wait until the message box closes. Cell 0 of each
	 * row is a list whose index 1 is the row's timing, and cells 1 onward are commands. A row runs
	 * once scriptTime reaches its timing.
	 */
	private void runParallelBlocks(float deltaTime) {
		if (typing) {
			return;
		}
		for (int p = 0; p < parallelBlocks.size(); p++) {
			for (int c = (Integer) blockIndices.get(p); c < ((ArrayList) parallelBlocks
					.get(p)).size(); c++) {
				float commandTiming = Float
						.parseFloat((String) ((ArrayList) ((ArrayList) ((ArrayList) parallelBlocks
								.get(p)).get(c)).get(0)).get(1));
				if (scriptTime >= commandTiming) {
					ArrayList block = (ArrayList) parallelBlocks.get(p);
					for (int cm = 1; cm < ((ArrayList) ((ArrayList) parallelBlocks
							.get(p)).get(c)).size(); cm++) {
						this.executeCommand(
								(String) ((ArrayList) ((ArrayList) ((ArrayList) parallelBlocks
										.get(p)).get(c)).get(cm)).get(0),
								(ArrayList) ((ArrayList) ((ArrayList) parallelBlocks
										.get(p)).get(c)).get(cm));
					}
					// A jump replaced the blocks; the new one starts from row 0 next update.
					if (p >= parallelBlocks.size() || parallelBlocks.get(p) != block) return;
					// Counts the row as done so later updates start past it.
					blockIndices.set(p, (Integer) blockIndices.get(p) + 1);
				}
			}
		}
		scriptTime += deltaTime;
	}

	/**
	 * Replaces all blocks with the single block for the label and restarts timing. AUTOEVENT can
	 * call it in the middle of runParallelBlocks.
	 */
	public void jumpToLabel(String label) {
		state = STATE_GAME_MAIN;
		scriptTime = 0;
		blockIndices.clear();
		blockIndices.add(0);
		parallelBlocks.clear();
		parallelBlocks.add(MapData.loadAutoEvents(this.context, sceneId, label));
	}

	/**
	 * With action 3 only labels equal to the actor's talkText are used, and with other actions any
	 * label is used. The first label present in labelMap is run. If no label ran and at least one
	 * was skipped or missing, a fixed narration line is shown. An empty list does nothing.
	 */
	public void findLabelBlock(ArrayList labels, Actor charLogic, int action) {
		boolean notFound = false;
		for (int l = 0; l < labels.size(); l++) {
			String label = (String) labels.get(l);
			// action 3 では相手の talkText と一致するラベルだけを実行する
			if (((action == 3) && (label.equals(charLogic.talkText)))
					|| (action != 3)) {
				// The assignment inside the condition is what loads currentCommands for action 3.
				if (((action == 3) && ((currentCommands = (ArrayList) labelMap
						.get(label)) == null))) {
					notFound = true;
					continue;
				}
				if (labelMap.get(label) != null) {
					switch (action) {
					case 1:
						currentCommands = (ArrayList) labelMap.get(label);
						break;
					case 2:
						currentCommands = (ArrayList) labelMap.get(label);
						break;
					case 5:
						currentCommands = (ArrayList) labelMap.get(label);
						break;
					}
					// Saved so processWaitingCommands can restore it once stateTime passes.
					resumeState = state;
					commandTime = Float
							.parseFloat((String) ((ArrayList) currentCommands
									.get(0)).get(1));
					stateTime = Float
							.parseFloat((String) ((ArrayList) currentCommands
									.get(0)).get(2));
					waitTimer = 0;
					commandIndex = 0;

					// With both times zero the block runs at once and state stays as it was.
					if (commandTime == 0 && stateTime == 0) {
						for (int c = 0; c < currentCommands.size(); c++) {
							this.executeCommand(
									(String) ((ArrayList) currentCommands.get(c))
											.get(0),
									(ArrayList) currentCommands.get(c));
						}
						return;
					}
					state = STATE_WAIT_COMPLETE;
					return;
				}
			} else {
				notFound = true;
			}
		}
		if (notFound == true) {
			this.showTextLine("旁白", 1, "并没有发生什么特别的事。");
		}
	}

	/**
	 * Unknown command names are ignored.
	 */
	private void executeCommand(String command, ArrayList arguments) {
		if (command.equals("SETFLAG")) {
			this.setFlag(arguments);
		} else if (command.equals("EFFECT")) {
			this.playEffect(arguments);
		} else if (command.equals("PLAYBGM")) {
			this.playBgm(arguments);
		} else if (command.equals("STOPBGM")) {
			this.stopBgm(arguments);
		} else if (command.equals("CAMERAMOVE")) {
			float speedX = Float.parseFloat((String) arguments.get(1));
			float speedY = Float.parseFloat((String) arguments.get(2));
			float distanceX = Float.parseFloat((String) arguments.get(3));
			float distanceY = Float.parseFloat((String) arguments.get(4));
			camera.startMove(speedX, speedY, distanceX, distanceY);
		} else if (command.equals("MESSAGE")) {
			messageType = MSG_KIND_MAP;
			this.showMessage(Integer.parseInt((String) arguments.get(1)));
		} else if (command.equals("ITEMMESSAGE")) {
			messageType = MSG_KIND_SELECT;
			this.showMessage(Integer.parseInt((String) arguments.get(1)));
		} else if (command.equals("PLAYSOUND")) {
			this.playSound(arguments);
		} else if (command.equals("DELAYSOUND")) {
			this.delaySound(arguments);
		} else if (command.equals("VIBRATION")) {
			vibrator.game.postVibratePattern(Integer.parseInt((String) arguments.get(1)));
		} else if (command.equals("VIBTIME")) {
			vibrator.game.postVibrateDuration(Integer.parseInt((String) arguments.get(1)));
		} else if (command.equals("STATE")) {
			// Sets the shared state directly, so "5" switches to STATE_GAME_MAIN.
			state = Integer.parseInt((String) arguments.get(1));
		} else if (command.equals("AUTOEVENT")) {
			this.jumpToLabel((String) arguments.get(1));
		} else if (command.equals("ADDITEM")) {
			this.addItem(arguments);
		} else if (command.equals("REMOVEITEM")) {
			this.removeItem(arguments);
		} else if (command.equals("REWRITEITEMFLAG")) {
			this.rewriteItemFlag(arguments);
		} else if (command.equals("SELECT")) {
			this.showSelect(arguments);
		}
	}

	/**
	 * The flag must already be in SaveData.flags because its value is unboxed. An argument
	 * containing "++" or "--" anywhere adds or subtracts one. Any other argument is parsed as the
	 * new value, so "3" sets it to 3.
	 */
	private void setFlag(ArrayList arguments) {
		String flagName = (String) arguments.get(1);
		int flagValue = ((Integer) SaveData.flags.get(flagName)).intValue();
		if (((String) arguments.get(2)).indexOf("++") != -1) {
			++flagValue;
		} else if (((String) arguments.get(2)).indexOf("--") != -1) {
			--flagValue;
		} else {
			flagValue = Integer.parseInt((String) arguments.get(2));
		}
		SaveData.flags.put(flagName, flagValue);
	}

	private void playEffect(ArrayList arguments) {
		String effectName = (String) arguments.get(1);
		// fadein sets fadeIn, which lowers the alpha. fadeout sets fadeOutActive, which raises it
		// and ends the script. Both also pick the filter through backgroundIndex.
		if (effectName.equals("fadein") || effectName.equals("fadeout")) {
			backgroundIndex = Integer.parseInt((String) arguments.get(2));
			fadeStep = Float.parseFloat((String) arguments.get(3));
			fadeTarget = Float.parseFloat((String) arguments.get(4));
			if (effectName.equals("fadein")) {
				fadeIn = true;
			} else {
				fadeOutActive = true;
			}
		} else if (effectName.equals("density")) {
			// Sets the filter alpha at once, with no fade.
			fadeAlpha = Float.parseFloat((String) arguments.get(2));
		} else if (effectName.equals("startsnow")) {
			snowflakes = new ArrayList();
			for (int i = 0; i < 300; i++) {
				snowflakes.add(new Drifter(0, 0, 0, 0, true));
			}
			this.snowActive = true;
		} else if (effectName.equals("stopsnow")) {
			this.snowActive = false;
			snowflakes = null;
		}
	}

	/**
	 * Moves by a fixed step each update, with deltaTime unused, and clamps at fadeTarget. From 1.0
	 * with a step of 0.02 it reaches 0.0 after 50 updates.
	 */
	private void fadeOutStep(float deltaTime) {
		fadeAlpha -= fadeStep;
		if (fadeAlpha <= fadeTarget) {
			this.fadeAlpha = fadeTarget;
			this.fadeIn = false;
		}
	}

	private void fadeInStep(float deltaTime) {
		fadeAlpha += fadeStep;
		if (fadeAlpha >= fadeTarget) {
			this.fadeAlpha = fadeTarget;
			this.fadeOutActive = false;
			// Reaching the target leaves this scene for GhostStage.
			this.endScript();
		}
	}

	private void playBgm(ArrayList arguments) {
		AssetManager.playBgm(Integer.parseInt((String) arguments.get(1)),
				Boolean.parseBoolean((String) arguments.get(2)));
	}

	private void stopBgm(ArrayList arguments) {
		AssetManager.stopBgm(Integer.parseInt((String) arguments.get(1)));
	}

	/**
	 * Entry columns are: 0 speaker, 2 text, 3 "true" when another message follows, and 4 the index
	 * of that message. messageType is reset to MSG_KIND_MAP afterwards, so only the call just made
	 * reads item messages.
	 */
	private void showMessage(int entryIndex) {
		currentEntry = new ArrayList();
		switch (messageType) {
		case MSG_KIND_MAP:
			currentEntry = (ArrayList) entries.get(entryIndex);
			break;
		case MSG_KIND_SELECT:
			currentEntry = (ArrayList) SaveData.itemMessages
					.get(entryIndex);
			break;
		}
		messageType = MSG_KIND_MAP;
		charTimer = 0;
		speakerKind = MapData.characterIndex((String) currentEntry.get(0));
		speakerName = (String) currentEntry.get(0);
		// This one speaker name is shown as the player's first name from SaveData.
		if (speakerName.equals("手塚")) {
			speakerName = SaveData.userFirstName;
		}
		String entryText = (String) currentEntry.get(2);
		lineQueue.clear();
		this.fontSize = 6.0f;
		// A speaker portrait takes x 3.0, so text starts at offset 6.0, or 2.25 when there is no
		// speaker.
		if (speakerKind == SPEAKER_KIND_NONE) {
			this.fontSize = 2.25f;
		}
		lineQueue = MapData.layoutMessage(entryText, this.toCameraX(fontSize),
				this.camera.position.x - 10.0f);
		// layoutMessage must return at least one line.
		currentLine = (String) lineQueue.get(0);
		typing = true;
	}

	/**
	 * Builds an entry in the same column layout with column 3 "false", so advanceText never chains
	 * from it. The speakerKind field comes from characterIndex of the speaker, not from the
	 * parameter.
	 */
	public void showTextLine(String speaker, int speakerKind, String line) {
		currentEntry = new ArrayList();
		currentEntry.add(speaker);
		currentEntry.add(Integer.toString(speakerKind));
		currentEntry.add(line);
		currentEntry.add(Boolean.toString(false));

		charTimer = 0;
		this.speakerKind = MapData
				.characterIndex((String) currentEntry.get(0));
		speakerName = (String) currentEntry.get(0);
		if (speakerName.equals("手塚")) {
			speakerName = SaveData.userFirstName;
		}
		String entryText = (String) currentEntry.get(2);
		lineQueue.clear();
		this.fontSize = 6.0f;
		if (this.speakerKind == SPEAKER_KIND_NONE) {
			this.fontSize = 2.25f;
		}

		lineQueue = MapData.layoutMessage(entryText, this.toCameraX(fontSize),
				this.camera.position.x - 10.0f);
		currentLine = (String) lineQueue.get(0);
		typing = true;
	}

	/**
	 * Does nothing until the line is fully typed (charSpeed times its length). It then shows the
	 * next queued line, or the chained entry from column 4, or closes the box unless choices are
	 * showing.
	 */
	public void advanceText() {
		if (charTimer >= SaveData.charSpeed * currentLine.length()) {
			if (lineQueue.size() >= 2) {
				charTimer = 0;
				lineQueue.remove(0);
				currentLine = (String) lineQueue.get(0);
			} else if (lineQueue.size() > 0
					&& Boolean.parseBoolean((String) currentEntry.get(3))) {
				charTimer = 0;
				this.showMessage(Integer.parseInt((String) currentEntry
						.get(4)));
			} else if (!choiceMode) {
				charTimer = 0;
				lineQueue.clear();
				typing = false;
			}
		}
	}

	private void playSound(ArrayList arguments) {
		AssetManager.playSound(Integer.parseInt((String) arguments.get(1)));
	}

	/**
	 * The end time is measured from elapsedTime and checked in update().
	 */
	private void delaySound(ArrayList arguments) {
		delayedSoundId = Integer.parseInt((String) arguments.get(1));
		soundDelayEnd = elapsedTime
				+ Float.parseFloat((String) arguments.get(2));
		delayedSoundPending = true;
	}

	/**
	 * The item name is looked up in nameToId, and the record is marked completed. removeItem
	 * clears the mark, and rewriteItemFlag replaces the summary.
	 */
	private void addItem(ArrayList arguments) {
		int itemIndex = (Integer) SaveData.nameToId.get(arguments.get(1));
		SaveRecord itemBox = (SaveRecord) SaveData.items
				.get(itemIndex);
		itemBox.completed = true;
		SaveData.items.set(itemIndex, itemBox);
	}

	private void removeItem(ArrayList arguments) {
		int itemIndex = (Integer) SaveData.nameToId.get(arguments.get(1));
		SaveRecord itemBox = (SaveRecord) SaveData.items
				.get(itemIndex);
		itemBox.completed = false;
		SaveData.items.set(itemIndex, itemBox);
	}

	private void rewriteItemFlag(ArrayList arguments) {
		int itemIndex = (Integer) SaveData.nameToId.get(arguments.get(1));
		SaveRecord itemBox = (SaveRecord) SaveData.items
				.get(itemIndex);
		itemBox.summary = (String) arguments.get(2);
		SaveData.items.set(itemIndex, itemBox);
	}

	/**
	 * Arguments from index 2 on become choices, read in pairs by SceneRenderer. Argument 1 is the
	 * message shown with them.
	 */
	private void showSelect(ArrayList arguments) {
		choiceMode = true;
		choices = new ArrayList();
		for (int o = 2; o < arguments.size(); o++) {
			choices.add((String) arguments.get(o));
		}
		int selectEntry = Integer.parseInt((String) arguments.get(1));
		messageType = MSG_KIND_MAP;
		this.showMessage(selectEntry);
	}

	/**
	 * Passes on sceneId, elapsedSeconds, playlist and playerRunning so the stage continues from
	 * this scene.
	 */
	public void endScript() {
		context.setScreen(new GhostStage(context, this.sceneId,
				elapsedSeconds, playlist, false, 0.0f, 0, playerRunning));
	}

	/**
	 * Converts a view offset to world x in the same way as SceneRenderer.toScreenX, but uses the
	 * camera.
	 */
	private float toCameraX(float value) {
		return camera.position.x + value - 10.0f;
	}

}
