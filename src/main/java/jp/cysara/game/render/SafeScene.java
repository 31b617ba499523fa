/*
 * Runs the safe's keypad screen on top of a ScriptRunner, which holds the scene state, the entered
 * digits and the message queue. Each update clamps the frame time. It then sends this frame's
 * touch events to updateLocked or updateOpen, depending on ScriptRunner's static textVisible and
 * state, and then lets the runner advance. A touch acts in two steps: a press inside an area sets
 * a flag in the runner, and a release inside the same area performs the action and clears the
 * flags. resume must run before present, since it builds the texture, sprites and renderer that
 * present draws.
 */
package jp.cysara.game.render;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.data.csv.MapData;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

/**
 * Safe keypad scene. While no text is shown and ScriptRunner.state is 1, it reads taps on the
 * keypad and the back button. While text is shown, it handles the exit area and the choice rows.
 * Scene flow lives in ScriptRunner's static fields.
 */
public class SafeScene extends BaseScene {

	/**
	 * Together with viewHeight this sets the world size the camera maps touches into; every Rect
	 * below is in these units, and the runner's camera starts at their centre, (10, 5.625).
	 */
	final float viewWidth = 20.0f;
	final float viewHeight = 11.25f;
	Texture background;
	SpriteBatch batch;
	StageRenderer overlay;
	ArrayList<Sprite> sprites;
	ScriptRunner runner;
	Viewport camera;
	Vector2 pointer;

	/**
	 * Press here sets runner.exitRequested; a release inside it then calls runner.advance to page
	 * through the shown text.
	 */
	Rect exitArea;
	/**
	 * One rectangle per choice row, indexed the same way as runner.choiceFlags and the label and
	 * name pairs in runner.choices.
	 */
	ArrayList<Rect> choiceAreas;
	Rect backArea;
	/**
	 * Built row by row, so key index k equals row * 3 + col, the same index used by
	 * runner.keyFlags and by the switch in updateLocked.
	 */
	ArrayList<Rect> dialKeys;
	/**
	 * Digits a confirmed entry must equal position by position.
	 */
	ArrayList<Integer> answerCode;

	public SafeScene(GameContext context, String sceneId, long timeStamp, ArrayList<String> events,
			boolean playerRunning) {
		super(context);
		this.camera = new Viewport(this.glGraphics, viewWidth, viewHeight);
		this.pointer = new Vector2();
		batch = new SpriteBatch(this.glGraphics, 10000);
		// Constructing the runner sets the static ScriptRunner.state to 1, the only state in which
		// update routes touches to the keypad.
		runner = new ScriptRunner(this, context, sceneId, timeStamp, events, playerRunning);
		exitArea = new Rect(6.0f, 0.0f, 13.0f, 4.5f);
		choiceAreas = new ArrayList<Rect>();
		for (int i = 0; i < 3; i++) {
			// The second argument steps down by 2 per row: 9, 7 and 5 for i = 0, 1 and 2.
			choiceAreas.add(new Rect(2.0f, 9 - i * 2, 16.0f, 1.5f));
		}
		backArea = new Rect(15.5f, 9.5f, 4.0f, 1.5f);
		// keypad: 4 rows of 3 buttons
		dialKeys = new ArrayList<Rect>();
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 3; col++) {
				// Example: k = 10 is row 3, column 1, giving 12.5 + 1.5 = 14.0 and 7.0 - 4.5 = 2.5
				// as its first two arguments; the switch below makes it the 0 key.
				dialKeys.add(new Rect(12.5f + col * 1.5f, 7.0f - row * 1.5f, 1.5f, 1.5f));
			}
		}
		// combination that opens the safe
		answerCode = new ArrayList<Integer>();
		answerCode.add(3);
		answerCode.add(8);
		answerCode.add(9);
		answerCode.add(1);
		answerCode.add(0);

	}

	@Override
	public void update(float deltaTime) {
		// Example: a 0.25 s frame is passed on as 0.1 s, so one long frame cannot push more than
		// 0.1 s into the runner's timers.
		float elapsed = deltaTime;
		if (elapsed > 0.1f)
			elapsed = 0.1f;
		// A shown message takes priority over the keypad, and with no text only state 1 reads
		// touches, so while states 4 and 5 run scripts this scene takes no input.
		if (ScriptRunner.textVisible) {
			updateOpen(elapsed);
		} else {
			if (ScriptRunner.state == 1)
				updateLocked(elapsed);
		}
		// Runs every frame after input, so a script started or message shown by this frame's
		// touches is processed in the same update.
		runner.update(elapsed);
	}

	public void updateLocked(float delta) {
		List<TouchEvent> events = game.getInputHandler().getTouchEvents();
		int count = events.size();
		for (int i = 0; i < count; i++) {
			TouchEvent event = (TouchEvent) events.get(i);
			// A type 0 event only arms the back button or a key. The action fires on a type 1 event, and
			// only if it was armed and the release lands in the same area.
			if (event.type == 0) {
				pointer.set(event.x, event.y);
				// toWorld converts pointer in place, so from here it holds world coordinates.
				camera.toWorld(pointer);
				// The back button is armed whether or not the safe is unlocked.
				if (Collision.pointInRect(backArea, pointer)) {
					runner.backPressed = true;
				}

				// Once unlocked, keys can no longer be armed or released, so further taps on the
				// keypad do nothing.
				if (!runner.unlocked) {
					for (int k = 0; k < dialKeys.size(); k++) {
						if (Collision.pointInRect(dialKeys.get(k), pointer)) {
							runner.keyFlags.set(k, true);
							// Arming a key is all this press does; a release later in the list
							// is still read.
							break;
						}
					}
				}
			}

			if (event.type == 2) {
				pointer.set(event.x, event.y);
				camera.toWorld(pointer);
			}

			if (event.type == 1) {
				pointer.set(event.x, event.y);
				camera.toWorld(pointer);

				// Leaving needs both the armed flag and a release inside backArea; a release
				// elsewhere only disarms it below.
				if (runner.backPressed) {
					if (Collision.pointInRect(backArea, pointer)) {
						AssetManager.playSound(0);
						// Raising fadeAlpha to 1.0 through fadingOut ends in openNextScene, so a
						// tap on the back button leaves this scene.
						runner.fadeTarget = 1.0f;
						runner.fadingOut = true;
					}
				}

				if (!runner.unlocked) {
					for (int k = 0; k < dialKeys.size(); k++) {
						if (runner.keyFlags.get(k)) {
							if (Collision.pointInRect(dialKeys.get(k), pointer)) {
								// keys 0-8 enter 1-9, 9 clears, 10 enters 0, 11 confirms
								switch (k) {
								case 0:
									AssetManager.playSound(0);
									// Each digit key caps the entry at 10 digits; extra digits are
									// dropped but the sound still plays. Example: key index 4
									// appends 5.
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(1);
									}
									break;
								case 1:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(2);
									}
									break;
								case 2:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(3);
									}
									break;
								case 3:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(4);
									}
									break;
								case 4:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(5);
									}
									break;
								case 5:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(6);
									}
									break;
								case 6:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(7);
									}
									break;
								case 7:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(8);
									}
									break;
								case 8:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(9);
									}
									break;
								case 9:
									AssetManager.playSound(0);
									runner.enteredCode.clear();
									break;
								case 10:
									AssetManager.playSound(0);
									if (runner.enteredCode.size() < 10) {
										runner.enteredCode.add(0);
									}
									break;
								case 11:
									if (ScriptRunner.state != 3) {
										// Only an entry of exactly five digits is compared, which
										// matches answerCode's five entries, so every index m
										// exists in enteredCode.
										if (runner.enteredCode.size() < 6 && runner.enteredCode.size() > 4) {
											ArrayList<Boolean> results = new ArrayList<Boolean>();
											for (int m = 0; m < answerCode.size(); m++) {
												if (answerCode.get(m).equals(runner.enteredCode.get(m))) {
													results.add(true);
												} else {
													results.add(false);
												}
											}
											// Unlocking needs every position to match; startScript
											// sets state 5, so from the next update this method no
											// longer runs.
											if (!results.contains(false)) {
												AssetManager.playSound(13);
												runner.unlocked = true;
												runner.startScript("GETKEY");
											} else {
												AssetManager.playSound(0);
												// Each digit is followed by one space, e.g. [1, 2]
												// gives "1 2 ", so the message needs no separator of
												// its own.
												String codeStr = "";
												for (int m = 0; m < runner.enteredCode.size(); m++) {
													codeStr += runner.enteredCode.get(m) + " ";
												}
												// showMessage sets textVisible, so touches go to
												// updateOpen until the message is dismissed, and the
												// cleared entry starts over.
												runner.showMessage("旁白", 1, "密码 " + codeStr + "好像是错的。");
												runner.enteredCode.clear();
											}
										} else {
											AssetManager.playSound(0);
											String codeStr = "";
											for (int m = 0; m < runner.enteredCode.size(); m++) {
												codeStr += runner.enteredCode.get(m) + " ";
											}
											// An empty entry gets a separate message, spoken under
											// the name MapData gives for character 1, instead of
											// the wrong-code text.
											if (runner.enteredCode.size() == 0) {

												runner.showMessage(MapData.getCharacterName(1), 1,
														"输入密码后，按下E按键就好了吗？");
											} else {
												runner.showMessage("旁白", 1, "密码 " + codeStr + "好像是错的。");
											}
											runner.enteredCode.clear();
										}
									}
									break;
								default:
									break;
								}
							}
						}
					}
				}

				// Every release disarms the back button and all keys, so each action needs a fresh press.
				runner.backPressed = false;
				for (int k = 0; k < runner.keyFlags.size(); k++) {
					runner.keyFlags.set(k, false);
				}
			}
		}

	}

	/**
	 * Handles touches while a message is shown: the exit area pages through text, and choice rows
	 * are live only once the last line of a SELECT message is fully typed.
	 */
	public void updateOpen(float delta) {
		List<TouchEvent> events = game.getInputHandler().getTouchEvents();
		int count = events.size();
		for (int i = 0; i < count; i++) {
			TouchEvent event = (TouchEvent) events.get(i);

			if (event.type == 0) {
				pointer.set(event.x, event.y);
				this.camera.toWorld(this.pointer);
				if (Collision.pointInRect(this.exitArea, this.pointer)) {
					this.runner.exitRequested = true;
					// continue skips the choice check for this press, so a press in the exit area
					// never also arms a choice row.
					continue;
				} else if (this.runner.inChoice) {
					// charsShown grows by frame time, so a 20-character line is complete after 20
					// * charSpeed seconds; a lineQueue of at most one entry means this is the last
					// line.
					if (this.runner.charsShown >= SaveData.charSpeed * this.runner.currentLine.length()) {
						if (this.runner.lineQueue.size() <= 1) {
							for (int k = 0; k < this.runner.choices.size() / 2; k++) {
								if (Collision.pointInRect(this.choiceAreas.get(k), this.pointer)) {
									this.runner.choiceFlags.set(k, true);
									break;
								}
							}
						}
					}
				}
			}

			if (event.type == 1) {
				pointer.set(event.x, event.y);
				this.camera.toWorld(this.pointer);
				if (this.runner.exitRequested) {
					if (Collision.pointInRect(this.exitArea, this.pointer)) {
						this.runner.advance();
					}
				}
				// Cleared on every release, so advancing needs both the press and the release
				// inside exitArea.
				this.runner.exitRequested = false;
				if (this.runner.inChoice) {
					if (this.runner.charsShown >= SaveData.charSpeed * this.runner.currentLine.length()) {
						if (this.runner.lineQueue.size() <= 1) {
							// choices hold pairs of label and follow-up event name
							for (int k = 0; k < this.runner.choices.size() / 2; k++) {
								if (((Boolean) this.runner.choiceFlags.get(k)).booleanValue()
										&& Collision.pointInRect(this.choiceAreas.get(k), this.pointer)) {
									AssetManager.playSound(0);
									// choices alternates label and follow-up name, so row k's name
									// sits at index k * 2 + 1.
									String nextGroup = (String) this.runner.choices.get(k * 2 + 1);
									// The string "null" marks a choice that only closes the
									// message.
									if (nextGroup.equals("null")) {
										// inChoice is cleared before advance, because advance
										// hides the text only when no choice is open.
										runner.inChoice = false;
										runner.advance();
									} else {
										runner.inChoice = false;
										runner.advance();
										runner.tempList.clear();
										// The event name is the follow-up name plus "_" plus its
										// flag value, e.g. "X" with flag 2 runs "X_2"; with
										// startState 5 a name missing from the script map does
										// nothing.
										runner.tempList.add(nextGroup + "_" + SaveData.flags.get(nextGroup));
										runner.runEventList(runner.tempList, null, 5);
									}
								}
							}
							// Every release disarms all choice rows, whether or not one fired.
							for (int k = 0; k < this.runner.choices.size() / 2; k++) {
								this.runner.choiceFlags.set(k, false);
							}
						}
					}
				}
			}
		}

	}

	@Override
	public void present(float delta) {
		// overlay is created in resume and draws the sprites along with the runner's state.
		this.overlay.draw();
	}

	@Override
	public void pause() {
		// Only the texture is released; resume rebuilds it together with the sprites and overlay
		// that refer to it.
		this.background.dispose();
	}

	@Override
	public void resume() {
		this.background = new Texture(this.game, "img/detail/safe.png", true);
		this.sprites = new ArrayList<Sprite>();
		// All three sprites are regions of the same texture, handed with the batch and runner to
		// StageRenderer.
		this.sprites.add(new Sprite(this.background, 0.0f, 0.0f, 960.0f, 540.0f));
		this.sprites.add(new Sprite(this.background, 0.0f, 544.0f, 300.0f * 1.92f, 177.0f * 2.0f));
		this.sprites.add(new Sprite(this.background, 576.0f, 544.0f, 66.0f * 2.0f, 81.0f * 2.0f));
		this.overlay = new StageRenderer(this.glGraphics, this.batch, this.runner, this.background, this.sprites);
	}

	@Override
	public void dispose() {

	}

}
