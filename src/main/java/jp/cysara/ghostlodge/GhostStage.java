/*
 * Runs the in-room scene's input. Each frame it clamps the time step, then sends the frame's touch
 * events to one handler chosen by the static RoomScene.state, or to the text handler while
 * RoomScene.textShowing is set. It then advances the shared RoomScene and draws it through
 * GameScreenRenderer. Touches are converted to a 20 x 11.25 world by pointerSensor and hit-tested
 * against fixed Rects built in the constructor. Most buttons act on release: a touch down over a
 * Rect sets a pressed flag in RoomScene, and the release fires only if that flag is set and the
 * release point is still inside the same Rect, after which the flags are cleared. Handlers move
 * between menus by writing RoomScene.state, and three of them leave for a new GameScreen after
 * SaveData.reloadData.
 */
package jp.cysara.ghostlodge;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.cysara.character.Actor;
import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.data.csv.MapData;

/**
 * Holds only layout and scroll-gesture state. Gameplay, pressed flags and menu data live in the
 * RoomScene kept in state, which the renderer is also given.
 */
public class GhostStage extends BaseScene {
	/**
	 * Drag state for the completed-record list. scrollStartY is the world y where the drag began,
	 * scrollOffset is the clamped position reached by earlier drags, scrollDelta is this drag's
	 * raw travel, and scrollMax is the largest allowed scroll position.
	 */
	boolean scrollDragging;
	float scrollStartY;
	float scrollOffset;
	float scrollDelta;
	float scrollMax;
	/**
	 * Same size as the world space given to pointerSensor below.
	 */
	final float cellWidth = 20.0F;
	final float cellHeight = 11.25F;
	final float dragFactor = 0.3F;
	/**
	 * Converts screen pixels in pointerPosition to world units in place. pointerPosition is reused
	 * for every event, so each handler reads it right after toWorld.
	 */
	Viewport pointerSensor;
	Vector2 pointerPosition;
	SpriteBatch batch;
	RoomScene state;
	/**
	 * Actor positions passed in. Only the fourth entry of its first element is read, when a game
	 * is saved.
	 */
	ArrayList positions;
	/**
	 * The pad, action and small button Rects take their size and placement from SaveData.settings,
	 * so they follow the saved layout.
	 */
	Rect upArrow;
	Rect downArrow;
	Rect leftArrow;
	Rect rightArrow;
	Rect circleButton;
	Rect smallButton;
	/**
	 * Touch area that advances the current text line.
	 */
	Rect hideRegion;
	Rect menuButton1;
	Rect menuButton2;
	Rect menuButton3;
	Rect menuButton4;
	Rect yesButton;
	Rect noButton;
	Rect confirmButton;
	Rect scrollArea;
	Rect itemButtonA;
	Rect itemButtonB;
	/**
	 * Eight save-slot cells in two columns of four.
	 */
	ArrayList gridCells;
	Rect infoButtonA;
	Rect infoButtonB;
	Rect backButton;
	/**
	 * Three rows for the answers of a text choice.
	 */
	ArrayList listItems;
	Rect confirmYes;
	Rect exitButton;
	Rect dialogCancel;
	Rect dialogOk;
	GameScreenRenderer renderer;

	/**
	 * Settings entries are read by fixed index: 0 to 2 are pad size and centre, 3 to 5 are action
	 * button size and centre, and 6 to 8 are small button size and centre. Each entry must be a
	 * Float or the cast throws. The Rects are built from the raw values before the centres stored
	 * in state are shifted further down.
	 */
	public GhostStage(GameContext game, String roomName, long elapsedSeconds, ArrayList positions,
			boolean chaserComing, float doorDuration, int doorSoundId, boolean playerRunning) {
		super(game);
		this.pointerSensor = new Viewport(this.glGraphics, 20.0F, 11.25F);
		this.pointerPosition = new Vector2();
		this.batch = new SpriteBatch(this.glGraphics, 10000);
		this.state = new RoomScene(this, game, roomName, elapsedSeconds, positions, chaserComing,
				doorDuration, doorSoundId, playerRunning);
		this.positions = positions;
		this.state.padSize = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(0)).floatValue();
		this.state.padCenterX = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(1)).floatValue();
		this.state.padCenterY = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(2))
				.floatValue();
		// offset is half an arrow, so the four arrows form a plus sign around an empty centre
		// square. With padSize 3 and centre (3, 3), offset is 0.5 and arrowSize is 1. upArrow then
		// spans x 2.5 to 3.5 and y 3.5 to 4.5, downArrow spans y 1.5 to 2.5, leftArrow spans x 1.5
		// to 2.5, and rightArrow spans x 3.5 to 4.5.
		float offset = this.state.padSize / 6.0F;
		float arrowSize = this.state.padSize / 3.0F;
		this.upArrow = new Rect(this.state.padCenterX - offset, this.state.padCenterY + offset, arrowSize,
				arrowSize);
		this.downArrow = new Rect(this.state.padCenterX - offset,
				this.state.padCenterY - offset - arrowSize, arrowSize, arrowSize);
		this.leftArrow = new Rect(this.state.padCenterX - offset - arrowSize,
				this.state.padCenterY - offset, arrowSize, arrowSize);
		this.rightArrow = new Rect(this.state.padCenterX + offset, this.state.padCenterY - offset,
				arrowSize, arrowSize);
		// -1 means no pointer owns the control; the same holds for actionPointerId and
		// smallPointerId.
		this.state.padPointerId = -1;
		this.state.actionSize = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(3))
				.floatValue();
		this.state.actionX = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(4)).floatValue();
		this.state.actionY = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(5)).floatValue();
		// The action and small buttons are squares centred on their stored points.
		this.circleButton = new Rect(this.state.actionX - this.state.actionSize / 2.0F,
				this.state.actionY - this.state.actionSize / 2.0F, this.state.actionSize,
				this.state.actionSize);
		this.state.actionPointerId = -1;
		this.state.smallSize = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(6))
				.floatValue();
		this.state.smallX = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(7)).floatValue();
		this.state.smallY = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(8)).floatValue();
		this.smallButton = new Rect(this.state.smallX - this.state.smallSize / 2.0F,
				this.state.smallY - this.state.smallSize / 2.0F, this.state.smallSize,
				this.state.smallSize);
		this.state.smallPointerId = -1;
		// Button positions relative to the centre of the 20 x 11.25 view
		this.state.padCenterX = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(1))
				.floatValue() - 10.0F;
		this.state.padCenterY = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(2))
				.floatValue() - 5.625F;
		this.state.actionX = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(4)).floatValue()
				- 10.0F;
		this.state.actionY = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(5)).floatValue()
				- 5.625F;
		this.state.smallX = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(7)).floatValue()
				- 10.0F;
		this.state.smallY = ((Float) jp.cysara.ghostlodge.SaveData.settings.get(8)).floatValue()
				- 5.625F;
		this.hideRegion = new Rect(6.0F, 0.0F, 13.0F, 4.5F);
		// Four stacked buttons at y 8.5, 6.0, 3.5 and 1.0, matched to menu1Pressed through
		// menu4Pressed in handleSelectMenu.
		this.menuButton1 = new Rect(10.5F, 8.5F, 8.0F, 2.0F);
		this.menuButton2 = new Rect(10.5F, 6.0F, 8.0F, 2.0F);
		this.menuButton3 = new Rect(10.5F, 3.5F, 8.0F, 2.0F);
		this.menuButton4 = new Rect(10.5F, 1.0F, 8.0F, 2.0F);
		this.yesButton = new Rect(3.0F, 1.5F, 6.5F, 1.5F);
		this.noButton = new Rect(10.5F, 1.5F, 6.5F, 1.5F);
		this.confirmButton = new Rect(13.5F, 0.5F, 6.0F, 1.5F);
		this.scrollArea = new Rect(1.0F, 2.5F, 18.0F, 6.0F);
		this.itemButtonA = new Rect(11.5F, 3.5F, 7.0F, 1.5F);
		this.itemButtonB = new Rect(11.5F, 1.0F, 7.0F, 1.5F);
		this.gridCells = new ArrayList();

		// Cells 0 to 3 form the left column at x 0 and cells 4 to 7 the right column at x 10. Each
		// column steps down from y 7 to y 1 in steps of 2, so cell 5 sits at (10, 5).
		for (int i = 0; i < 8; ++i) {
			float cellX = i >= 4 ? 10.0F : 0.0F;
			float cellY = (float) (7 - i * 2);
			if (i >= 4) {
				cellY = (float) (7 - (i - 4) * 2);
			}

			this.gridCells.add(new Rect(cellX, cellY, 10.0F, 2.0F));
		}

		// One pressed flag per grid cell, indexed the same way as gridCells.
		this.state.slotPressed = new ArrayList();

		for (int i = 0; i < 8; ++i) {
			this.state.slotPressed.add(Boolean.valueOf(false));
		}

		this.infoButtonA = new Rect(3.0F, 1.5F, 6.5F, 1.5F);
		this.infoButtonB = new Rect(10.5F, 1.5F, 6.5F, 1.5F);
		this.backButton = new Rect(7.0F, 1.5F, 6.0F, 1.5F);
		this.listItems = new ArrayList();

		// Rows sit at y 9, 7 and 5; row i answers choice pair i.
		for (int i = 0; i < 3; ++i) {
			this.listItems.add(new Rect(2.0F, (float) (9 - i * 2), 16.0F, 1.5F));
		}

		this.confirmYes = new Rect(9.0F, 2.0F, 12.0F, 2.0F);
		this.exitButton = new Rect(6.5F, 1.0F, 7.0F, 1.5F);
		this.dialogOk = new Rect(7.0F, 3.0F, 6.0F, 2.0F);
		this.dialogCancel = new Rect(7.0F, 0.5F, 6.0F, 2.0F);
		this.renderer = new GameScreenRenderer(this.glGraphics, this.batch, this.state);
	}

	/**
	 * Clamping deltaTime means a long frame, for example 0.5 s, advances the scene by only 0.1 s.
	 * Input is handled before state.update, so a state change made by a handler takes effect in
	 * the same frame.
	 */
	@Override
	public void update(float deltaTime) {
		if (deltaTime > 0.1F) {
			deltaTime = 0.1F;
		}

		// While text is shown, all input goes to handleItemSelect, whatever the menu state.
		if (!RoomScene.textShowing) {
			switch (RoomScene.state) {
			case 1:
				this.handleMenuState(deltaTime);
				break;
			case 2:
				// resetState runs on every frame this menu is open, before its input is read.
				this.state.resetState();
				this.handleSelectMenu(deltaTime);
				break;
			case 3:
				this.handleTwoButtonMenu(deltaTime);
				break;
			case 4:
				this.handleScrollList(deltaTime);
				break;
			case 5:
				this.handleItemPick(deltaTime);
				break;
			case 6:
				this.handleGridSelect(deltaTime);
				break;
			case 7:
				this.handleInfoPanel(deltaTime);
				break;
			case 8:
				this.handleBackButton(deltaTime);
				break;
			// States 9, 10 and any unlisted value read no input, but the scene still updates.
			case 9:
			case 10:
			default:
				break;
			case 11:
				this.handleConfirmBox(deltaTime);
				break;
			case 12:
				this.handleExitButton(deltaTime);
				break;
			case 13:
				// The ending dialog reads input only once the camera has reached y -50 or below;
				// until then this frame's touches are left unread. From that point stopAllBgm runs
				// on every frame.
				if (this.state.camera.position.y <= -50.0F) {
					AssetManager.stopAllBgm();
					this.handleDialogButtons(deltaTime);
				}
				break;
			}
		} else {
			this.handleItemSelect(deltaTime);
		}

		// state.update runs on every frame, in every menu state and while text is shown.
		this.state.update(deltaTime);
	}

	/**
	 * Drives the pad and the two buttons during play. A touch down claims the pad only if no
	 * pointer owns it, and the four checks run in order, so once one arrow claims the pad the
	 * later checks fail. Drags skip that check: any pointer sliding onto an arrow takes the pad
	 * and repeats that arrow's move call on every drag event. Releases act only for the pointer
	 * that owns a control, wherever the release lands.
	 */
	public void handleMenuState(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			// type 0: touch down, 1: touch up, 2: dragged
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				// Each arrow is wired to the move call and held flag written here, as they stand:
				// upArrow to moveLeft and leftHeld, downArrow to moveUp and downHeld, leftArrow to
				// moveRight and upHeld, and rightArrow to moveDown and rightHeld.
				if (this.state.padPointerId == -1
						&& Collision.pointInRect(this.upArrow, this.pointerPosition)) {
					this.state.moveLeft();
					this.state.leftHeld = true;
					this.state.padPointerId = event.pointerId;
				}

				if (this.state.padPointerId == -1
						&& Collision.pointInRect(this.downArrow, this.pointerPosition)) {
					this.state.moveUp();
					this.state.downHeld = true;
					this.state.padPointerId = event.pointerId;
				}

				if (this.state.padPointerId == -1
						&& Collision.pointInRect(this.leftArrow, this.pointerPosition)) {
					this.state.moveRight();
					this.state.upHeld = true;
					this.state.padPointerId = event.pointerId;
				}

				if (this.state.padPointerId == -1
						&& Collision.pointInRect(this.rightArrow, this.pointerPosition)) {
					this.state.moveDown();
					this.state.rightHeld = true;
					this.state.padPointerId = event.pointerId;
				}

				// The action and small buttons are checked on every touch down, even one that just
				// claimed the pad. A later pointer on the same button replaces the stored id.
				if (Collision.pointInRect(this.circleButton, this.pointerPosition)) {
					this.state.actionPressed = true;
					this.state.actionPointerId = event.pointerId;
				}

				if (Collision.pointInRect(this.smallButton, this.pointerPosition)) {
					this.state.smallPressed = true;
					this.state.smallPointerId = event.pointerId;
				}
			}

			// Dragging off the pad does not stop the player; only the owning pointer's release
			// does.
			if (event.type == 2) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.upArrow, this.pointerPosition)) {
					this.state.moveLeft();
					this.state.leftHeld = true;
					this.state.padPointerId = event.pointerId;
				}

				if (Collision.pointInRect(this.downArrow, this.pointerPosition)) {
					this.state.moveUp();
					this.state.downHeld = true;
					this.state.padPointerId = event.pointerId;
				}

				if (Collision.pointInRect(this.leftArrow, this.pointerPosition)) {
					this.state.moveRight();
					this.state.upHeld = true;
					this.state.padPointerId = event.pointerId;
				}

				if (Collision.pointInRect(this.rightArrow, this.pointerPosition)) {
					this.state.moveDown();
					this.state.rightHeld = true;
					this.state.padPointerId = event.pointerId;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				// Releasing the pad clears all four held flags together, since only one pointer
				// owns the pad.
				if (event.pointerId == this.state.padPointerId) {
					this.state.stopPlayer();
					this.state.padPointerId = -1;
					this.state.leftHeld = false;
					this.state.upHeld = false;
					this.state.rightHeld = false;
					this.state.downHeld = false;
				}

				// The action button toggles on release: pausePlayer while player.running,
				// otherwise startPlayer.
				if (event.pointerId == this.state.actionPointerId) {
					if (this.state.player.running) {
						this.state.pausePlayer();
					} else {
						this.state.startPlayer();
					}

					this.state.actionPointerId = -1;
					this.state.actionPressed = false;
				}

				if (event.pointerId == this.state.smallPointerId) {
					this.state.resumePlayer();
					this.state.smallPointerId = -1;
					this.state.smallPressed = false;
				}
			}
		}

	}

	/**
	 * Reads touches while text is displayed. The hide region advances the text, and when a choice
	 * is pending the rows of listItems pick an answer by the press-then-release rule. The answer
	 * string at choiceOptions entry 2 * row + 1 decides the result: HIDE starts a fade and opens
	 * the confirm box, the string null just closes the choice, and any other value runs an event
	 * named from it.
	 */
	public void handleItemSelect(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		int option;
		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				// A hit on touch down is done with that event at once; later events of this frame,
				// such as its release, are still read. The same pattern recurs in every handler
				// below.
				if (Collision.pointInRect(this.hideRegion, this.pointerPosition)) {
					this.state.hidePressed = true;
					continue;
				}

				// Choices are accepted only once the last line is fully shown
				if (this.state.waitingChoice && this.state.textElapsed >= SaveData.charSpeed
						* this.state.currentLine.length() && this.state.textLines.size() <= 1) {
					// Options come in pairs with the value at the odd index, and only three rows
					// exist in listItems. So choiceOptions can hold at most six entries here, and
					// choiceFlags needs one flag per pair.
					for (option = 0; option < this.state.choiceOptions.size() / 2; ++option) {
						if (Collision.pointInRect((Rect) this.listItems.get(option),
								this.pointerPosition)) {
							this.state.choiceFlags.set(option, true);
							break;
						}
					}
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				// A release outside the hide region cancels the press without advancing the text.
				if (this.state.hidePressed
						&& Collision.pointInRect(this.hideRegion, this.pointerPosition)) {
					this.state.updateText();
					this.state.resetState();
				}

				this.state.hidePressed = false;
				String choice;
				// This check runs after the hide-region release above, so it sees the text state
				// as updateText left it.
				if (this.state.waitingChoice && this.state.textElapsed >= SaveData.charSpeed
						* this.state.currentLine.length() && this.state.textLines.size() <= 1) {
					for (option = 0; option < this.state.choiceOptions.size() / 2; ++option) {
						if (((Boolean) this.state.choiceFlags.get(option)).booleanValue()
								&& Collision.pointInRect((Rect) this.listItems.get(option),
										this.pointerPosition)) {
							AssetManager.playSound(0);
							// For row 1 the answer is choiceOptions entry 3.
							choice = (String) this.state.choiceOptions.get(option * 2 + 1);
							if (choice.equals("HIDE")) {
								this.state.waitingChoice = false;
								this.state.updateText();
								this.state.resetState();
								// Fades out with fadeStep 0.01 toward fadeLimit 1.0 using filter
								// 0; handleConfirmBox later fades back in toward 0.5.
								this.state.fadingOut = true;
								this.state.fadeStep = 0.01F;
								this.state.fadeLimit = 1.0F;
								this.state.filterIndex = 0;
								// unlockedFlag is set only when this named character is among
								// the room's actors.
								if (MapData.findCharacter("\u732b\u5934\u9e70\u4e4b\u5934", this.state.actors) != null) {
									this.state.unlockedFlag = true;
								}

								// A random escape time is drawn only while the player is being
								// followed or a chaser is on the way; otherwise escapeLimit keeps
								// its previous value.
								if (this.state.followingPlayer || this.state.chaserComing) {
									Random random = new Random();
									// nextInt(7) + 5 gives 5 to 11, which is then added to
									// doorDuration minus doorTimer. A draw of 3 with base 20 and
									// timer 8 gives 20.
									this.state.escapeLimit = random.nextInt(7) + 5
											+ this.state.doorDuration - this.state.doorTimer;
									AssetManager.stopAllBgm();
									this.game.postVibratePattern(3);
								}

								// State 11 is the confirm box read by handleConfirmBox.
								this.state.escapeTimer = 0.0F;
								RoomScene.state = 11;
								events.clear();
								// The cleared batch has no later events to read.
								count = 0;
							} else if (choice.equals("null")) {
								this.state.waitingChoice = false;
								this.state.updateText();
								this.state.resetState();
							} else {
								this.state.waitingChoice = false;
								this.state.updateText();
								this.state.resetState();
								// The event name is the answer, then an underscore, then the
								// answer's value in SaveData.flags. An answer door with value 2
								// yields door_2.
								this.state.pendingEvents.clear();
								this.state.pendingEvents.add(choice + "_" + SaveData.flags.get(choice));
								this.state.runEventList(this.state.pendingEvents, this.state.player,
										5);
							}
						}
					}

					// Every release clears all choice flags, hit or not, so a new press is needed
					// to pick again.
					for (option = 0; option < this.state.choiceOptions.size() / 2; ++option) {
						this.state.choiceFlags.set(option, false);
					}
				}
			}
		}

	}

	/**
	 * Pause menu. The four buttons lead to state 3 (quit confirmation), state 6 (save slots, after
	 * loading slot names, times and titles from MapData), state 4 (completed-record list) and
	 * state 1 (back to play, with background music resumed). Each choice here posts postRemoveAd,
	 * and every path back to this state posts postAddAd.
	 */
	public void handleSelectMenu(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.menuButton1, this.pointerPosition)) {
					this.state.menu1Pressed = true;
					continue;
				}

				if (Collision.pointInRect(this.menuButton2, this.pointerPosition)) {
					this.state.menu2Pressed = true;
					continue;
				}

				if (Collision.pointInRect(this.menuButton3, this.pointerPosition)) {
					this.state.menu3Pressed = true;
					continue;
				}

				if (Collision.pointInRect(this.menuButton4, this.pointerPosition)) {
					this.state.menu4Pressed = true;
					continue;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.menu1Pressed
						&& Collision.pointInRect(this.menuButton1, this.pointerPosition)) {
					AssetManager.playSound(0);
					this.game.postRemoveAd();
					RoomScene.state = 3;
				}

				if (this.state.menu2Pressed
						&& Collision.pointInRect(this.menuButton2, this.pointerPosition)) {
					AssetManager.playSound(0);
					this.game.postRemoveAd();
					this.state.slotNames = MapData.slotNames();
					this.state.slotTimes = MapData.slotTimes();
					this.state.slotTitles = MapData.slotTitles();
					RoomScene.state = 6;
				}

				if (this.state.menu3Pressed
						&& Collision.pointInRect(this.menuButton3, this.pointerPosition)) {
					// Opening the list resets all scroll state and rebuilds scrollRects,
					// savedRecords and scrollPressed from scratch, so entries from an earlier
					// visit never linger.
					AssetManager.playSound(0);
					this.game.postRemoveAd();
					this.scrollDragging = false;
					this.scrollStartY = 0.0F;
					this.scrollOffset = 0.0F;
					this.scrollDelta = 0.0F;
					this.state.scrollPos = 0.0F;
					this.state.scrollRects = new ArrayList();
					this.state.savedRecords = new ArrayList();
					this.state.scrollPressed = new ArrayList();

					int i;
					// Only records with completed set are listed, in their saved order, so index i
					// of scrollRects matches index i of savedRecords.
					for (i = 0; i < SaveData.items.size(); ++i) {
						if (((SaveRecord) SaveData.items.get(i)).completed) {
							this.state.savedRecords
									.add((SaveRecord) SaveData.items.get(i));
						}
					}

					// Two entries per row, each row 1.8 high
					if (this.state.savedRecords.size() % 2 == 0) {
						this.scrollMax = 1.8F * (float) this.state.savedRecords.size() / 2.0F
								- this.scrollArea.height;
					} else {
						this.scrollMax = 1.8F * (float) (this.state.savedRecords.size() / 2 + 1)
								- this.scrollArea.height;
					}

					float row = 0.0F;

					// Entries alternate left (x 1) and right (x 10), and each new pair starts a
					// row 1.8 lower: entries 0 and 1 sit at y 7.0, entries 2 and 3 at 5.2, and
					// entries 4 and 5 at 3.4.
					for (i = 0; i < this.state.savedRecords.size(); ++i) {
						if (i % 2 == 0 && i > 0) {
							++row;
						}

						float entryX = i % 2 == 0 ? 1.0F : 10.0F;
						this.state.scrollRects.add(new Rect(entryX, 7.0F - 1.8F * row, 9.0F, 1.5F));
						this.state.scrollPressed.add(Boolean.valueOf(false));
					}

					RoomScene.state = 4;
				}

				if (this.state.menu4Pressed
						&& Collision.pointInRect(this.menuButton4, this.pointerPosition)) {
					AssetManager.playSound(0);
					this.game.postRemoveAd();
					AssetManager.resumeBgm();
					RoomScene.state = 1;
				}

				this.state.menu1Pressed = false;
				this.state.menu2Pressed = false;
				this.state.menu3Pressed = false;
				this.state.menu4Pressed = false;
			}
		}

	}

	/**
	 * Quit confirmation. Yes stops music, reloads SaveData and replaces this screen with a new
	 * GameScreen; no returns to the pause menu.
	 */
	public void handleTwoButtonMenu(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.yesButton, this.pointerPosition)) {
					this.state.yesPressed = true;
					continue;
				}

				if (Collision.pointInRect(this.noButton, this.pointerPosition)) {
					this.state.noPressed = true;
					continue;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.yesPressed
						&& Collision.pointInRect(this.yesButton, this.pointerPosition)) {
					AssetManager.playSound(0);
					AssetManager.stopAllBgm();
					SaveData.reloadData();
					this.game.setScreen(new GameScreen(this.game));
					// RoomScene.state is static, so it is set to 0 here for the next screen even
					// though this one has already been replaced.
					RoomScene.state = 0;
				}

				if (this.state.noPressed
						&& Collision.pointInRect(this.noButton, this.pointerPosition)) {
					AssetManager.playSound(0);
					this.game.postAddAd();
					RoomScene.state = 2;
				}

				this.state.yesPressed = false;
				this.state.noPressed = false;
			}
		}

	}

	/**
	 * Completed-record list. A press in scrollArea starts a drag that keeps state.scrollPos
	 * between 0 and scrollMax. On release the entry Rects are shifted by the raw drag travel, then
	 * pushed back inside their limits. Tapping an entry opens state 5 for it, and confirmButton
	 * returns to the pause menu. The release checks the entries before shifting them, so a
	 * selection is judged against their positions from before this drag.
	 */
	public void handleScrollList(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.confirmButton, this.pointerPosition)) {
					this.state.confirmPressed = true;
					continue;
				}

				// Only the first pointer inside scrollArea starts a drag; others are ignored until
				// a release.
				if (!this.scrollDragging && Collision.pointInRect(this.scrollArea, this.pointerPosition)) {
					this.scrollStartY = this.pointerPosition.y;
					this.scrollDragging = true;
				}

				// One press may both start a drag and mark an entry.
				for (int i = 0; i < this.state.scrollRects.size(); ++i) {
					if (Collision.pointInRect((Rect) this.state.scrollRects.get(i),
							this.pointerPosition)) {
						this.state.scrollPressed.set(i, true);
						break;
					}
				}
			}

			if (event.type == 2) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				// Scrolling is only possible when there are more than three rows
				if (this.state.scrollRects.size() > 6 && this.scrollDragging && Collision.pointInRect(this.scrollArea, this.pointerPosition)) {
					// position is this drag's travel added to the offset left by earlier drags.
					// With offset 0.5 and the finger's y grown by 1.0, position is 1.5; it is used
					// as is only if scrollMax is at least 1.5, otherwise scrollPos is clamped to
					// scrollMax.
					float position = this.pointerPosition.y - this.scrollStartY + this.scrollOffset;
					if (position >= 0.0F && position <= this.scrollMax) {
						this.state.scrollPos = position;
					} else if (position < 0.0F) {
						this.state.scrollPos = 0.0F;
					} else if (position > this.scrollMax) {
						float limit = this.scrollMax;
						this.state.scrollPos = limit;
					}

					// scrollDelta stays unclamped; the release step corrects any overshoot of the
					// Rects.
					this.scrollDelta = this.pointerPosition.y - this.scrollStartY;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.confirmPressed
						&& Collision.pointInRect(this.confirmButton, this.pointerPosition)) {
					AssetManager.playSound(0);
					this.game.postAddAd();
					RoomScene.state = 2;
				}

				int i;
				for (i = 0; i < this.state.scrollRects.size(); ++i) {
					if (((Boolean) this.state.scrollPressed.get(i)).booleanValue()
							&& Collision.pointInRect((Rect) this.state.scrollRects.get(i),
									this.pointerPosition)) {
						AssetManager.playSound(0);
						// selectedIndex indexes savedRecords and is read by handleItemPick.
						this.state.selectedIndex = i;
						RoomScene.state = 5;
					}
				}

				for (i = 0; i < this.state.scrollPressed.size(); ++i) {
					this.state.scrollPressed.set(i, false);
				}

				// Entries move only when the list can scroll, matching the drag guard above.
				if (this.state.scrollRects.size() > 6) {
					for (i = 0; i < this.state.scrollRects.size(); ++i) {
						((Rect) this.state.scrollRects.get(i)).lowerLeft.y += this.scrollDelta;
					}

					// Keep the list between the top row at 7.0 and the bottom row at 2.5
					float correction;
					// With eight entries at rows 7.0, 5.2, 3.4 and 1.6 and a drag of 2.0, the rows
					// move to 9.0, 7.2, 5.4 and 3.6. The top row is not below 7.0, but the bottom
					// row is 1.1 above 2.5, so all rows move down 1.1 and end at 7.9, 6.1, 4.3 and
					// 2.5.
					if (this.state.scrollRects.size() > 0) {
						if (((Rect) this.state.scrollRects.get(0)).lowerLeft.y < 7.0F) {
							correction = 7.0F - ((Rect) this.state.scrollRects.get(0)).lowerLeft.y;

							for (i = 0; i < this.state.scrollRects.size(); ++i) {
								((Rect) this.state.scrollRects.get(i)).lowerLeft.y += correction;
							}
						} else if (((Rect) this.state.scrollRects.get(this.state.scrollRects.size() - 1)).lowerLeft.y > 2.5F) {
							correction = ((Rect) this.state.scrollRects.get(this.state.scrollRects.size() - 1)).lowerLeft.y - 2.5F;

							for (i = 0; i < this.state.scrollRects.size(); ++i) {
								((Rect) this.state.scrollRects.get(i)).lowerLeft.y -= correction;
							}
						}
					}
				}

				// Carries the clamped position into the next drag; this drag's travel is spent.
				this.scrollOffset = this.state.scrollPos;
				this.scrollDelta = 0.0F;
				this.state.confirmPressed = false;
				this.scrollDragging = false;
			}
		}

	}

	/**
	 * Screen for the chosen record. Button A returns to play and passes savedRecords entry
	 * selectedIndex to useItem; button B goes back to the list.
	 */
	public void handleItemPick(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.itemButtonA, this.pointerPosition)) {
					this.state.itemAPressed = true;
					continue;
				}

				if (Collision.pointInRect(this.itemButtonB, this.pointerPosition)) {
					this.state.itemBPressed = true;
					continue;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.itemAPressed
						&& Collision.pointInRect(this.itemButtonA, this.pointerPosition)) {
					AssetManager.playSound(0);
					// RoomScene.state is written before useItem, so any state that useItem writes
					// overrides this one.
					RoomScene.state = 1;
					this.state.useItem(
							(SaveRecord) this.state.savedRecords.get(this.state.selectedIndex));
				}

				if (this.state.itemBPressed
						&& Collision.pointInRect(this.itemButtonB, this.pointerPosition)) {
					AssetManager.playSound(0);
					RoomScene.state = 4;
				}

				this.state.itemAPressed = false;
				this.state.itemBPressed = false;
			}
		}

	}

	/**
	 * Save-slot grid. Releasing on the cell that was pressed opens the confirmation panel in state
	 * 7, with selectedIndex set to the cell number plus one. Slots therefore run from 1 to 8, and
	 * cell 5 saves to slot 6.
	 */
	public void handleGridSelect(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);

				for (int i = 0; i < this.gridCells.size(); ++i) {
					if (Collision.pointInRect((Rect) this.gridCells.get(i), this.pointerPosition)) {
						this.state.slotPressed.set(i, true);
						break;
					}
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);

				int i;
				for (i = 0; i < this.gridCells.size(); ++i) {
					if (((Boolean) this.state.slotPressed.get(i)).booleanValue()
							&& Collision.pointInRect((Rect) this.gridCells.get(i),
									this.pointerPosition)) {
						this.state.selectedIndex = i + 1;
						RoomScene.state = 7;
					}
				}

				// All eight flags clear on any release, so a press dragged to another cell selects
				// nothing.
				for (i = 0; i < this.state.slotPressed.size(); ++i) {
					this.state.slotPressed.set(i, false);
				}
			}
		}

	}

	/**
	 * Save confirmation. Button A writes the game to slot selectedIndex and shows the done screen
	 * in state 8; button B returns to the slot grid.
	 */
	public void handleInfoPanel(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.infoButtonA, this.pointerPosition)) {
					this.state.infoAPressed = true;
					continue;
				}

				if (Collision.pointInRect(this.infoButtonB, this.pointerPosition)) {
					this.state.infoBPressed = true;
					continue;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.infoAPressed
						&& Collision.pointInRect(this.infoButtonA, this.pointerPosition)) {
					AssetManager.playSound(0);
					// Time, player name and timestamp are stored before the position records, all
					// under the slot number chosen in handleGridSelect.
					SaveData.setTotalTime(this.state.selectedIndex, this.state.elapsedSeconds);
					SaveData.setUserName(this.state.selectedIndex, SaveData.userLastName,
							SaveData.userFirstName);
					SaveData.saveTimestamp(this.state.selectedIndex);
					// First entry holds the camera, the rest one entry per actor
					ArrayList records = new ArrayList();
					ArrayList<Float> cameraRecord = new ArrayList<>();
					cameraRecord.add(Float.valueOf(this.state.camera.position.x));
					// Vertical positions are stored as mapHeight minus y, which flips the axis:
					// with mapHeight 40, a camera at y 32 is saved as 8.
					cameraRecord.add(Float.valueOf(this.state.mapHeight - this.state.camera.position.y));
					cameraRecord.add(Float.valueOf((float) this.state.filterIndex));
					// The first element of positions must be a list whose fourth entry is a Float.
					cameraRecord.add((Float) ((ArrayList) this.positions.get(0)).get(3));
					records.add(cameraRecord);

					for (int i = 0; i < this.state.actors.size(); ++i) {
						ArrayList<Float> actorRecord = new ArrayList<>();
						Actor actor = (Actor) this.state.actors.get(i);
						// Each actor record holds five Floats in order: type, x, flipped y,
						// direction and stance.
						actorRecord.add(Float.valueOf((float) actor.type));
						actorRecord.add(Float.valueOf(actor.position.x));
						actorRecord.add(Float
								.valueOf(this.state.mapHeight - actor.position.y));
						actorRecord.add(Float.valueOf((float) actor.direction));
						actorRecord.add(Float.valueOf((float) actor.stance));
						records.add(actorRecord);
					}

					SaveData.saveGame(this.state.selectedIndex, this.state.roomName, records);
					RoomScene.state = 8;
				}

				if (this.state.infoBPressed
						&& Collision.pointInRect(this.infoButtonB, this.pointerPosition)) {
					AssetManager.playSound(0);
					RoomScene.state = 6;
				}

				this.state.infoAPressed = false;
				this.state.infoBPressed = false;
			}
		}

	}

	/**
	 * Done screen after saving; its back button returns to the pause menu.
	 */
	public void handleBackButton(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.backButton, this.pointerPosition)) {
					this.state.backPressed = true;
					continue;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.backPressed
						&& Collision.pointInRect(this.backButton, this.pointerPosition)) {
					AssetManager.playSound(0);
					this.game.postAddAd();
					RoomScene.state = 2;
				}

				this.state.backPressed = false;
			}
		}

	}

	/**
	 * Shown after a HIDE answer. Its button starts a fade in toward 0.5 with filter 0 and returns
	 * to play; no other touch is read.
	 */
	public void handleConfirmBox(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.confirmYes, this.pointerPosition)) {
					this.state.confirmYesPressed = true;
					continue;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.confirmYesPressed
						&& Collision.pointInRect(this.confirmYes, this.pointerPosition)) {
					AssetManager.playSound(0);
					this.state.fadingIn = true;
					this.state.fadeStep = 0.01F;
					this.state.fadeLimit = 0.5F;
					this.state.filterIndex = 0;
					RoomScene.state = 1;
				}

				this.state.confirmYesPressed = false;
			}
		}

	}

	/**
	 * Single exit button for state 12. It stops music, reloads SaveData and replaces this screen
	 * with a new GameScreen.
	 */
	public void handleExitButton(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.exitButton, this.pointerPosition)) {
					this.state.exitPressed = true;
					continue;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.exitPressed
						&& Collision.pointInRect(this.exitButton, this.pointerPosition)) {
					AssetManager.playSound(0);
					AssetManager.stopAllBgm();
					SaveData.reloadData();
					this.game.setScreen(new GameScreen(this.game));
					// RoomScene.state and inChase are static, so they outlive this screen and
					// must be reset before the next game starts.
					RoomScene.inChase = false;
					RoomScene.state = 0;
				}

				this.state.exitPressed = false;
			}
		}

	}

	/**
	 * Ending dialog, read only after the camera check in update has passed.
	 */
	public void handleDialogButtons(float deltaTime) {
		List events = this.game.getInputHandler().getTouchEvents();
		int count = events.size();

		for (int index = 0; index < count; ++index) {
			TouchEvent event = (TouchEvent) events.get(index);
			if (event.type == 0) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (Collision.pointInRect(this.dialogOk, this.pointerPosition)) {
					this.state.okPressed = true;
					continue;
				}

				if (Collision.pointInRect(this.dialogCancel, this.pointerPosition)) {
					this.state.cancelPressed = true;
					continue;
				}
			}

			if (event.type == 1) {
				this.pointerPosition.set((float) event.x, (float) event.y);
				this.pointerSensor.toWorld(this.pointerPosition);
				if (this.state.okPressed
						&& Collision.pointInRect(this.dialogOk, this.pointerPosition)) {
					AssetManager.playSound(0);
					// OK shares the clear time in endRollText and stays in this state; only
					// Cancel leaves the game.
					this.game.postShare(this.state.endRollText);
				}

				if (this.state.cancelPressed
						&& Collision.pointInRect(this.dialogCancel, this.pointerPosition)) {
					AssetManager.playSound(0);
					AssetManager.stopAllBgm();
					SaveData.reloadData();
					this.game.setScreen(new GameScreen(this.game));
					RoomScene.inChase = false;
					RoomScene.state = 0;
				}

				this.state.cancelPressed = false;
				this.state.okPressed = false;
			}
		}

	}

	/**
	 * Drawing is left wholly to GameScreenRenderer, which was given the same RoomScene that the
	 * handlers change.
	 */
	@Override
	public void present(float deltaTime) {
		this.renderer.draw();
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void pause() {
	}
}
