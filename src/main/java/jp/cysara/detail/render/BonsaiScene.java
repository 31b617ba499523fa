/*
 * Runs a single-image detail scene where the player can touch a bonsai or a back area and read
 * through script-driven text and choices. Each update caps the frame time and sends this frame's
 * touch events to one of two handlers. The view handler runs when no text is shown and
 * ScriptPlayer.mode is 1. The text handler runs while text is shown. After that, the ScriptPlayer
 * is advanced. A press only arms a flag on the ScriptPlayer, and the action fires only if the
 * release lands in the same rectangle. The renderer, texture and sprite list are built in resume,
 * so resume must run before present.
 */
package jp.cysara.detail.render;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class BonsaiScene extends BaseScene {
	
	DetailRenderer sceneRenderer;
	Texture bonsaiImage;
	
	ArrayList sprites;
	
	/**
	 * The view is 20 by 11.25 world units. Touches are converted with camera.toWorld into these
	 * units, so every Rect below is given in them.
	 */
	final float viewWidth = 20;
	final float viewHeight = 11.25f;
	
	Viewport camera = new Viewport(glGraphics, viewWidth, viewHeight);
	Vector2 pointer = new Vector2();
	SpriteBatch batch = new SpriteBatch(glGraphics, 10000);
	
	ScriptPlayer script;
	
	Rect exitArea;
	ArrayList choiceAreas;
	Rect backArea;
	Rect bonsaiArea;
	
	public BonsaiScene(GameContext game, String scriptName, long startTime, ArrayList scriptList, boolean playerRunning) {
		super(game);
		
		// The ScriptPlayer keeps a back-reference to this scene. Its constructor also resets the
		// static ScriptPlayer.mode to 1.
		script = new ScriptPlayer(this, game, scriptName, startTime, scriptList, playerRunning); 
		
		exitArea = new Rect(6, 0, 13, 4.5f);
		choiceAreas = new ArrayList();
		// Three choice rows with y values 9, 7 and 5 for i = 0, 1 and 2. They line up index for
		// index with the three entries of ScriptPlayer.choiceSelected.
		for(int i = 0; i < 3; ++i) {
			choiceAreas.add(new Rect(2, 9 - i * 2, 16, 1.5f));
		}
		
		backArea = new Rect(15.5f, 9.5f, 4, 1.5f);
		
		bonsaiArea = new Rect(13, 4, 1, 1);
	}
	
	@Override
	public void update(float elapsedTime) {
		// Caps the step at 0.1 s, so a 0.5 s stall advances script timers and the world-second
		// counter by only 0.1.
		if(elapsedTime > 0.1f) elapsedTime = 0.1f;
		
		// With text hidden, touches are read only in mode 1. In modes 4 and 5 they are not
		// consumed here.
		if(!ScriptPlayer.textVisible) {
			if(ScriptPlayer.mode == 1) { updateViewTouch(elapsedTime); }
		} else {
			updateTextTouch(elapsedTime);
		}
		
		// Runs after touch handling, so flags set by this frame's touches are seen in the same
		// update.
		script.update(elapsedTime);
	}
	
	
	// =============================== SCENE主要処理関数 =========================
	
	// ------------------------------- updateViewTouch：VIEWタッチ処理
	public void updateViewTouch(float elapsedTime) {
		// Event types are used as 0 press, 2 drag and 1 release.
		List touchList = game.getInputHandler().getTouchEvents();
		int numTouches = touchList.size();
		
		for(int i = 0; i < numTouches; ++i) {
			TouchEvent touchEvent = (TouchEvent) touchList.get(i);
			
			// ヒント欄のエリアでボタン状態を変える
			if(touchEvent.type == 0) {
				pointer.set(touchEvent.x, touchEvent.y);
				camera.toWorld(pointer);
				// A press only arms backPressed. The fade starts on release.
				if(Collision.pointInRect(backArea, pointer)) { script.backPressed = true; }
				
				// 盆栽
				if(Collision.pointInRect(bonsaiArea, pointer) && !script.bonsaiLeft) {
					script.bonsaiTouched = true;
				}
			}
			
			// ドラッグ処理
			if(touchEvent.type == 2) {
				pointer.set(touchEvent.x, touchEvent.y);
				camera.toWorld(pointer);
			}
			
			if(touchEvent.type == 1) {
				pointer.set(touchEvent.x, touchEvent.y);
				camera.toWorld(pointer);
				
				// フェードアウトして元のステージに戻る
				if(script.backPressed && Collision.pointInRect(backArea, pointer)) {
					// A limit of 1 with fadingOut makes ScriptPlayer raise fadeAlpha by fadeStep
					// each update until it reaches 1. At that point changeScene switches to
					// GhostStage.
					AssetManager.playSound(0);
					script.fadeLimit = 1;
					script.fadingOut = true;
				}
				// Cleared on every release, hit or not, so a later release needs a fresh press.
				script.backPressed = false;
				
				// 盆栽
				if(script.bonsaiTouched && Collision.pointInRect(bonsaiArea, pointer)) {
					script.bonsaiLeft = true;
					// jumpToLabel sets mode 5, so touches stop reaching this handler and the
					// label's rows run in updateScript.
					script.jumpToLabel("BONSAILEFT");
				}
				script.bonsaiTouched = false;
			}
		}
	}
	
	// ------------------------------- updateTextTouch：テキスト表示中のタッチ処理
	public void updateTextTouch(float elapsedTime) {
		List touchList = game.getInputHandler().getTouchEvents();
		int numTouches = touchList.size();
		
		for(int i = 0; i < numTouches; ++i) {
			TouchEvent touchEvent = (TouchEvent) touchList.get(i);
			
			// テキストスキップ、選択肢判定
			if(touchEvent.type == 0) {
				pointer.set(touchEvent.x, touchEvent.y);
				camera.toWorld(pointer);
				
				// テキスト送りの状態を更新
				if(Collision.pointInRect(exitArea, pointer)) {
					script.exitPending = true;
					// The press is done with here; a release later in this frame's list is
					// still read.
					continue;
				}
				
				// 選択肢の状態を更新
				if(script.inChoice
						&& script.typeElapsed >= SaveData.charSpeed * script.currentLine.length()
						&& script.pages.size() <= 1) {
					// choices holds text and label pairs, so four entries give two rows. Only the
					// first row hit is marked.
					for(int j = 0; j < script.choices.size()/2; ++j) {
						if(Collision.pointInRect((Rect) choiceAreas.get(j), pointer)) {
							script.choiceSelected.set(j, true);
							break;
						}
					}
				}
			}
			
			// テキスト送り、選択肢の選択
			if(touchEvent.type == 1) {
				pointer.set(touchEvent.x, touchEvent.y);
				camera.toWorld(pointer);
				
				// テキスト送り
				if(script.exitPending && Collision.pointInRect(exitArea, pointer)) {
					// advanceMessage does nothing until typing has finished.
					script.advanceMessage();
				}
				script.exitPending = false;
				
				// 選択肢の選択
				if(script.inChoice
						&& script.typeElapsed >= SaveData.charSpeed * script.currentLine.length()
						&& script.pages.size() <= 1) {
					for(int j = 0; j < script.choices.size()/2; ++j) {
						if((Boolean) script.choiceSelected.get(j) && Collision.pointInRect((Rect) choiceAreas.get(j), pointer)) {
							AssetManager.playSound(0);
							// The odd entry of each pair is the label. The string "null" closes
							// the choice without playing anything.
							String label = (String) script.choices.get(j*2 + 1);
							
							if(label.equals("null")) {
								script.inChoice = false;
								script.advanceMessage();
							} else {
								// inChoice is cleared before advanceMessage, which otherwise keeps
								// the last page open.
								script.inChoice = false;
								script.advanceMessage();
								
								script.lineBuffer.clear();
								// Appends the current value of the flag with the same name. For
								// example, label X with flag X at 2 plays X_2 through playLabels
								// with type 5.
								script.lineBuffer.add(label + "_" + SaveData.flags.get(label));
								script.playLabels(script.lineBuffer, null, 5);
							}
						}
					}
					
					// Any release during a choice clears every press mark.
					for(int j = 0; j < script.choices.size()/2; ++j) {
						script.choiceSelected.set(j, false);
					}
				}
			}
		}
	}
	
	
	// =============================== SCENEインターフェース実装 =========================
	
	@Override
	public void present(float elapsedTime) {
		sceneRenderer.render();
	}
	
	@Override
	public void dispose() {}
	
	@Override
	public void pause() {
		// resume reloads this texture and rebuilds the sprite list and the renderer around it.
		bonsaiImage.dispose();
	}
	
	@Override
	public void resume() {
		bonsaiImage = new Texture(game, "img/detail/bonsaileft.png", true);
		
		sprites = new ArrayList();
		sprites.add(new Sprite(bonsaiImage, 0, 0, 960, 540));
		
		sceneRenderer = new DetailRenderer(glGraphics, batch, script, bonsaiImage, sprites);
	}

}
