/*
 * Runs a settings screen where the player moves two sliders, for sound volume and text speed, and
 * rearranges three round on-screen pads. A pad is moved by dragging after a long press and resized
 * by pinching. update limits the frame time and, while the static state is 1, passes the frame's
 * touch events to updateRunning. updateRunning keeps grab, second-finger and hold-timer state for
 * each pad, and rebuilds a pad's hit rectangle only when a finger lifts. present draws the map
 * tiles under a translucent filter, then the framed buttons, labels, slider tracks and pads from
 * that same state. Reset rewrites SaveData with fixed defaults and reloads the layout; back saves
 * the current values and switches to GameScreen.
 */
package jp.cysara.ghostlodge;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.TouchEvent;
import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.ghostlodge.ui.BaseScene;

/**
 * 設定画面。音量・文字速度とパッド配置を調整する。
 */
public class LodgeEditScene extends BaseScene {

	
	/**
	 * 現在の状態。
	 */
	public static int state;
	
	
	/** ドラッグ＆ドロップに利用する矩形：メイン */
	Rect lodgeRect;
	
	
	/** ドラッグ＆ドロップ対象の大きさ */
	float lodgeSize;
	
	/** ドラッグ位置（基準） */
	float lodgeX;
	
	/** ドラッグ位置（基準） */
	float lodgeY;

	
	/** タッチ中のタッチID */
	int lodgeTouchId;
	
	
	/** サイズ調整用の2本目のタッチID */
	int scaleTouchId;
	
	
	
	
	/**
	 * Current position of the finger holding the main pad; the pinch measures the gap from here to
	 * scaleX/scaleY.
	 */
	float lodgeGrabX;
	float lodgeGrabY;
	
	/**
	 * Current position of the main pad's second finger, set on its touch-down and tracked while
	 * both lodgeTouchId and scaleTouchId are set.
	 */
	float scaleX;
	float scaleY;
	
	
	/** サイズ調整の開始時の大きさ */
	float lodgeBaseSize;
	/** ベースとなる距離 */
	float scaleBaseDist;
	
	/** タッチ中 */
	boolean lodgeGrabbed;
	
	
	/** 長押しの経過時間 */
	float lodgeHoldTime;
	
	/** 長押し後の移動モード */
	boolean lodgeResized;
	
	
	
	
	
	/** ドラッグ＆ドロップに利用する矩形：サブ */
	Rect scaleRect;
	
	
	/** ドラッグ＆ドロップ対象の大きさ */
	float scaleSize;
	
	/** ドラッグ位置（基準） */
	float scaleCenterX;
	
	/** ドラッグ位置（基準） */
	float scaleCenterY;

	
	/** タッチ中のタッチID */
	int scaleGrabTouchId;
	
	
	/** サイズ調整用の2本目のタッチID */
	int scaleTouchId2;
	
	
	
	
	/**
	 * Current position of the finger holding the sub pad, paired with scaleX2/scaleY2 for the
	 * pinch.
	 */
	float scaleGrabX;
	float scaleGrabY;
	
	/**
	 * Current position of the sub pad's second finger.
	 */
	float scaleX2;
	float scaleY2;
	
	
	/** サイズ調整の開始時の大きさ */
	float scaleBaseSize2;
	/** ベースとなる距離 */
	float scaleBaseDist2;
	
	/** タッチ中 */
	boolean scaleGrabbed;
	
	
	/** 長押しの経過時間 */
	float scaleHoldTime;
	
	/** 長押し後の移動モード */
	boolean scaleResized;
	
	
	/** ドラッグ＆ドロップに利用する矩形：スライダー */
	Rect sliderRect;
	
	
	/** ドラッグ＆ドロップ対象の大きさ */
	float sliderSize;
	
	/** ドラッグ位置（基準） */
	float sliderX;
	
	/** ドラッグ位置（基準） */
	float sliderY;

	
	/** タッチ中のタッチID */
	int sliderTouchId;
	
	
	/** サイズ調整用の2本目のタッチID */
	int sliderTouchId2;
	
	
	
	
	/**
	 * Current position of the finger holding the slider pad, paired with sliderX2/sliderY2 for the
	 * pinch.
	 */
	float sliderGrabX;
	float sliderGrabY;
	
	/**
	 * Current position of the slider pad's second finger.
	 */
	float sliderX2;
	float sliderY2;
	
	
	/** サイズ調整の開始時の大きさ */
	float sliderBaseSize;
	/** ベースとなる距離 */
	float sliderBaseDist;
	
	/** タッチ中 */
	boolean sliderGrabbed;
	
	
	/** 長押しの経過時間 */
	float sliderHoldTime;
	
	
	/** 長押し後の移動モード */
	boolean sliderResized;
	
	/**
	 * 経過時間
	 */
	float elapsed;
	
	
	
	/** 初期化ボタンを押しているかどうか */
	boolean resetPressed;
	
	/** 戻るボタンを押下 */
	boolean backPressed;
	
	
	/** 音量スライダーの矩形 */
	Rect volumeRect;
	
	/** 音量スライダーをドラッグ中 */
	boolean volumeDragging;
	
	
	
	
	/** タッチ中のタッチID */
	int volumeTouchId;
	
	/** 音量スライダーの位置 */
	float volumeValue;
	
	/** 文字速度スライダーの矩形 */
	Rect textSpeedRect;
	
	/** 文字速度スライダーをドラッグ中 */
	boolean textSpeedDragging;
	
	
	/** タッチ中のタッチID */
	int textSpeedTouchId;
	
	/** 文字速度スライダーの位置 */
	float textSpeedValue;
	
	

	
	/**
	 * 表示領域の幅
	 */
	final float viewWidth = 20;
	
	
	/**
	 * 表示領域の高さ
	 */
	final float viewHeight = 11.25f;
	
	
	/**
	 * Half of viewWidth and viewHeight; present passes them as the filter sprite's center so that
	 * the full-size filter covers the whole view.
	 */
	final float lodgeStageWidth = 10;
	final float lodgeStageHeight = 5.625f;
	
	
	final int tileCols = 5;
	final int tileRowsCount = 15;
	

	
	
	/**
	 * Key passed to MapDataCache.loadMapLayers to fetch the map drawn behind the settings.
	 */
	final String lodgeTextureKey = "outsidelodge";
	
	Viewport viewport;
	SpriteBatch batch;
	
	
	/**
	 * タッチ位置（ワールド座標）
	 */
	Vector2 touchPoint;
	
	
	/**
	 * ステージのタイル用レイヤーを保持。
	 * ただし上下反対
	 */
	public ArrayList tileRows;
	
	
	
	/**
	 * 1層目の行数
	 */
	float tileRowCount;
	
	
	/**
	 * 初期化ボタンの矩形
	 */
	Rect resetButtonRect;
	
	
	/**
	 * 戻るボタンの矩形
	 */
	Rect backButtonRect;
	

	/**
	 * Creates a 20 by 11.25 world viewport and loads the map layers. The first layer's row count
	 * becomes the height used to flip rows in drawTiles, so the map needs at least one layer. The
	 * reset and back buttons sit side by side at the top right. resetLayout then reads the saved
	 * layout, and state 1 starts the running loop.
	 */
	public LodgeEditScene(GameContext controllerIn) {
		super(controllerIn);

        viewport = new Viewport(glGraphics, viewWidth, viewHeight);
        batch = new SpriteBatch(glGraphics, 10000);
        touchPoint = new Vector2();
        
        tileRows = MapDataCache.loadMapLayers(controllerIn, lodgeTextureKey);
        tileRowCount = ((ArrayList)tileRows.get(0)).size();
		
		
		resetButtonRect = new Rect(11, 9.5f, 4, 1.5f);
		backButtonRect = new Rect(15.5f, 9.5f, 4, 1.5f);
        
        
        resetLayout();
        
        
		state = 1;
		
	}
	
	
	/**
	 * レイアウトを読み込む。Scene起動時と初期化ボタン押下後に呼び出す。
	 */
	private void resetLayout() {
		// The volume box spans x 5 to 15, and the knob's x is the value. The saved 0..1 volume
		// maps to it as v*10+5, so 0.5 gives 10 and 0 gives 5.
		volumeRect = new Rect(5, 7.5f, 10, 2);
		volumeValue = SaveData.soundVolume * 10 + 5;
		volumeTouchId = -1;
		
		
		textSpeedRect = new Rect(5, 5.5f, 10, 2);
		textSpeedValue = SaveData.charSpeed * 10 + 5;
		textSpeedTouchId = -1;
		
		
		
		
		// Settings entries 0 to 2 hold the main pad's size and center, 3 to 5 the sub pad's and 6
		// to 8 the slider pad's; each is cast to Float, so those entries must be Float objects.
		lodgeSize = (Float) SaveData.settings.get(0);
		lodgeX = (Float) SaveData.settings.get(1);
		lodgeY = (Float) SaveData.settings.get(2);
		

		// The hit square is built around the center: size 2 at (4, 3) gives lower-left (3, 2). It
		// is rebuilt only on finger release, so it lags the drawn pad during a drag or pinch.
		lodgeRect = new Rect(lodgeX - lodgeSize / 2, lodgeY - lodgeSize / 2, lodgeSize, lodgeSize);
		
		// -1 means no finger on the pad; the drag, pinch and release code compares pointer ids
		// against these fields.
		lodgeTouchId = -1;
		
		scaleTouchId = -1;
		
		// サイズ調整の基準値
		lodgeBaseSize = lodgeSize;
		
		
		scaleSize = (Float) SaveData.settings.get(3);
		scaleCenterX = (Float) SaveData.settings.get(4);
		scaleCenterY = (Float) SaveData.settings.get(5);
		
		scaleRect = new Rect(scaleCenterX - scaleSize / 2, scaleCenterY - scaleSize / 2, scaleSize, scaleSize);
		
		
		
		scaleGrabTouchId = -1;
		
		
		scaleTouchId2 = -1;
		
		// サイズ調整の基準値
		scaleBaseSize2 = scaleSize;
		
		sliderSize = (Float) SaveData.settings.get(6);
		sliderX = (Float) SaveData.settings.get(7);
		sliderY = (Float) SaveData.settings.get(8);
		
		sliderRect = new Rect(sliderX - sliderSize / 2, sliderY - sliderSize / 2, sliderSize, sliderSize);
		
		
		
		sliderTouchId = -1;
		
		sliderTouchId2 = -1;
		// サイズ調整の基準値
		sliderBaseSize = sliderSize;
	}

	@Override
	public void update(float deltaTime) {
		// Caps the frame time so that one long stall adds at most 0.1 s to the one-second
		// long-press timers.
		if (deltaTime > 0.1f) {
			deltaTime = 0.1f;
		}
		
		
		// state is static, so every instance shares it. 1 runs the screen and 2 switches to
		// GameScreen. 0 is set after either switch, so later updates only advance elapsed.
		switch (state) {
		case 1:
			updateRunning(deltaTime);
			break;
		case 2:
			// ゲームシーンとする
			game.setScreen(new GameScreen(game));
			state = 0;
			break;
			

		}
		elapsed = elapsed + deltaTime;
		
	}
	
	/**
	 * 実行中

	 * @param deltaTime 経過時間
	 */
	private void updateRunning(float deltaTime) {
		List<TouchEvent> touchEvents = game.getInputHandler().getTouchEvents();
		int len = touchEvents.size();
		
		// Events are handled in arrival order (type 0 down, 2 drag, 1 up). One drag or lift event
		// can update the sliders and several pads, because those checks do not stop at the first
		// match.
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchEvents.get(i);
			// タッチ開始
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				viewport.toWorld(touchPoint);
				
				// While any pad is held, new touches skip the buttons and sliders and go straight
				// to the pad checks. A finger landing on a button then still counts as a pad's
				// second finger.
				if (sliderGrabbed || scaleGrabbed || lodgeGrabbed) {
					// いずれかのパッドをタッチ中はボタン・スライダーを判定しない
				} else if (Collision.pointInRect(resetButtonRect, touchPoint)) {
					resetPressed = true;
					// Each touch-down branch goes on to the next event, so a release in the same
					// batch is still seen.
					continue;
				} else if (Collision.pointInRect(backButtonRect, touchPoint)) {
					backPressed = true;
					continue;
					
					
				} else if (Collision.pointInRect(volumeRect, touchPoint)) {
					// A touch in the box jumps the knob straight to the touched x. The 5..15 clamp
					// is applied only while dragging.
					volumeDragging = true;
					volumeTouchId = event.pointerId;
					volumeValue = touchPoint.x;
					continue;
					
					
				} else if (Collision.pointInRect(textSpeedRect, touchPoint)) {
					textSpeedDragging = true;
					textSpeedTouchId = event.pointerId;
					textSpeedValue = touchPoint.x;
					continue;
				}
				
				
				
				
				// パッドに触れたらタッチ開始、2本目の指ならサイズ調整開始
				if (!lodgeGrabbed && 
						Collision.pointInRect(lodgeRect, touchPoint)) {
					// The main pad is checked first, so it wins where pad rectangles overlap.
					lodgeGrabbed = true;

					lodgeTouchId = event.pointerId;
					
					lodgeGrabX = touchPoint.x;
					lodgeGrabY = touchPoint.y;
					continue;
				} else if (!lodgeResized && lodgeGrabbed) {
					// While the main pad is held and not yet in move mode, any further touch
					// becomes its second finger, wherever it lands, and the starting gap becomes
					// the pinch base. In move mode this branch is skipped and the touch goes on to
					// the other pads.
					scaleTouchId = event.pointerId;

					scaleX = touchPoint.x;
					scaleY = touchPoint.y;

					scaleBaseDist = distance(lodgeGrabX - scaleX, lodgeGrabY - scaleY);
					continue;
				}
				
				
				// パッドに触れたらタッチ開始、2本目の指ならサイズ調整開始
				if (!scaleGrabbed && Collision.pointInRect(scaleRect, touchPoint)) {
					// Same grab and second-finger rules for the sub pad; only reached when the
					// main pad did not take the touch.
					scaleGrabbed = true;
					scaleGrabTouchId = event.pointerId;
					scaleGrabX = touchPoint.x;
					scaleGrabY = touchPoint.y;
					continue;
					
				} else if (!scaleResized && scaleGrabbed) {
					scaleTouchId2 = event.pointerId;

					scaleX2 = touchPoint.x;
					scaleY2 = touchPoint.y;

					scaleBaseDist2 = distance(scaleGrabX - scaleX2, scaleGrabY - scaleY2);
					continue;
				}
				
				
				
				// パッドに触れたらタッチ開始、2本目の指ならサイズ調整開始
				if (!sliderGrabbed && Collision.pointInRect(sliderRect, touchPoint)) {
					// Same rules again for the slider pad, which is checked last.
					sliderGrabbed = true;
					
					sliderTouchId = event.pointerId;
					
					sliderGrabX = touchPoint.x;
					sliderGrabY = touchPoint.y;
					continue;
				} else if (!sliderResized && sliderGrabbed) {
					sliderTouchId2 = event.pointerId;

					sliderX2 = touchPoint.x;
					sliderY2 = touchPoint.y;

					sliderBaseDist = distance(sliderGrabX - sliderX2, sliderGrabY - sliderY2);
					continue;
				}
			}
			
			// ドラッグ
			if (event.type == 2) {
				touchPoint.set(event.x, event.y);
				viewport.toWorld(touchPoint);
				
				
				// Only the pointer that started the slider drag moves it; a finger at x 16.2
				// leaves the knob at 15.
				if (event.pointerId == volumeTouchId) {
					if (volumeDragging) {
						volumeValue = touchPoint.x;
						if (volumeValue > 15) {
							volumeValue = 15;
						}
						if (volumeValue < 5) {
							volumeValue = 5;
						}
					}
				}
				
				
				if (event.pointerId == textSpeedTouchId) {
					if (textSpeedDragging) {
						textSpeedValue = touchPoint.x;
						if (textSpeedValue > 15) {
							textSpeedValue = 15;
						}
						if (textSpeedValue < 5) {
							textSpeedValue = 5;
						}
					}
				}
				
				/*
				 * メインパッドのドラッグ動作
				 */
				if (lodgeResized && event.pointerId == lodgeTouchId) {
					lodgeX = touchPoint.x;
					lodgeY = touchPoint.y;
				}
				if (lodgeTouchId != -1 && scaleTouchId != -1) {
					if (event.pointerId == lodgeTouchId) {
						lodgeGrabX = touchPoint.x;
						lodgeGrabY = touchPoint.y;
					}
					if (event.pointerId == scaleTouchId) {
						scaleX = touchPoint.x;
						scaleY = touchPoint.y;
					}
				}
				
				
				/*
				 * サブパッドのドラッグ動作
				 */
				if (scaleResized && event.pointerId == scaleGrabTouchId) {
					scaleCenterX = touchPoint.x;
					scaleCenterY = touchPoint.y;
				}
				if (scaleGrabTouchId != -1 && scaleTouchId2 != -1) {
					if (event.pointerId == scaleGrabTouchId) {
						scaleGrabX = touchPoint.x;
						scaleGrabY = touchPoint.y;
					}
					if (event.pointerId == scaleTouchId2) {
						scaleX2 = touchPoint.x;
						scaleY2 = touchPoint.y;
					}
				}
				
				/*
				 * スライダー
				 */
				if (sliderResized && event.pointerId == sliderTouchId) {
					sliderX = touchPoint.x;
					sliderY = touchPoint.y;
				}
				
				
				if (sliderTouchId != -1 && sliderTouchId2 != -1) {
					if (event.pointerId == sliderTouchId) {
						sliderGrabX = touchPoint.x;
						sliderGrabY = touchPoint.y;
					}
					if (event.pointerId == sliderTouchId2) {
						sliderX2 = touchPoint.x;
						sliderY2 = touchPoint.y;
					}
				}
				
			}
			
			// タッチ終了
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				viewport.toWorld(touchPoint);
				
				
				// 初期化ボタンを離した場合：設定初期化
				if (resetPressed && Collision.pointInRect(resetButtonRect, touchPoint)) {
					AssetManager.playSound(0);
					
					// 音量の初期値を設定
					volumeValue = 10;
					
					// 文字速度の初期値を設定
					textSpeedValue = 5.5f;
					
					// 初期値フォーマット
					// メインパッド直径＆座標(x, y)、サブパッド直径＆座標(x, y)、スライダー直径＆座標(x, y)
					SaveData.saveSettings(0.5f, 0.05f, "6f,3.2f,3.2f,3,14,2,3,17.5f,2,");
					SaveData.loadSettings();
					
					resetLayout();
				}
				
				
				
				
				
				
				// 戻るボタンを離した場合：現在値を保存
				if (backPressed && Collision.pointInRect(backButtonRect, touchPoint)) {
					AssetManager.playSound(0);
					
					// 現在値をフォーマット
					// メインパッド直径＆座標(x, y)、サブパッド直径＆座標(x, y)、スライダー直径＆座標(x, y)
					float soundVol = new BigDecimal(String.valueOf((volumeValue - 5) / 10)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					float charSp = new BigDecimal(String.valueOf((textSpeedValue - 5) / 10)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					// Sizes and centers are written main pad, then sub pad, then slider pad, each
					// value followed by a comma, the same layout as the default string used by
					// reset.
					String tmp = lodgeSize + ","
							+ lodgeX + ","
							+ lodgeY + ","
							+ scaleSize + ","
							+ scaleCenterX + ","
							+ scaleCenterY + ","
							+ sliderSize + ","
							+ sliderX + ","
							+ sliderY + ",";

					SaveData.saveSettings(soundVol, charSp, tmp);
					SaveData.loadSettings();
					
					// Setting state to 0 stops this screen's updates after the switch.
					game.setScreen(new GameScreen(game));
					state = 0;
				}
				
				
				
				
				
				
				
				
				
				
				// Lifting the volume finger stores the new volume in SaveData.soundVolume at once
				// and plays sound 0. Text speed reaches SaveData only through the back button's
				// saveSettings call.
				if (event.pointerId == volumeTouchId) {
					volumeTouchId = -1;
					volumeDragging = false;
					
					
					
					
					
					float tmp = new BigDecimal(String.valueOf((volumeValue - 5) / 10)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					SaveData.soundVolume = tmp;
					
					AssetManager.playSound(0);

				}
				
				
				if (event.pointerId == textSpeedTouchId) {
					textSpeedTouchId = -1;
					textSpeedDragging = false;
					
				}
				
				
				
				// Every lift, by any pointer, clears both press flags, so lifting another finger
				// cancels a pending button press. This runs after the button checks, so the lift
				// that completes a press still acts.
				resetPressed = false;
				backPressed = false;
				
				
				
				// Releasing the holding finger ends both the grab and move mode and moves the hit
				// square to the pad's current center. Its size is synced only when the second
				// finger lifts.
				if (lodgeGrabbed && event.pointerId == lodgeTouchId) {
					lodgeRect.lowerLeft.set(lodgeX - lodgeSize / 2, lodgeY - lodgeSize / 2);
					lodgeTouchId = -1;
					lodgeGrabbed = false;
					lodgeResized = false;
					
					// 長押し時間を最初に戻す
					lodgeHoldTime = 0;
				}
				// Lifting the second finger commits the pinch. The rectangle takes the new size,
				// and lodgeBaseSize becomes the starting size for the next pinch.
				if (event.pointerId == scaleTouchId) {
					scaleTouchId = -1;

					// 補正を反映
					lodgeRect.width = lodgeSize;
					lodgeRect.height = lodgeSize;
					lodgeBaseSize = lodgeSize;

					// 長押し時間を最初に戻す
					lodgeHoldTime = 0;
				}
				
				
				// Same release handling for the sub pad, with its own fields.
				if (scaleGrabbed && event.pointerId == scaleGrabTouchId) {
					scaleRect.lowerLeft.set(scaleCenterX - scaleSize / 2, scaleCenterY - scaleSize / 2);
					scaleGrabTouchId = -1;
					scaleGrabbed = false;
					scaleResized = false;
					
					
					// 長押し時間を最初に戻す
					scaleHoldTime = 0;
				}
				if (event.pointerId == scaleTouchId2) {
					scaleTouchId2 = -1;

					// 補正を反映
					scaleRect.width = scaleSize;
					scaleRect.height = scaleSize;
					scaleBaseSize2 = scaleSize;
					

					// 長押し時間を最初に戻す
					scaleHoldTime = 0;
				}
				
				
				// Same release handling for the slider pad.
				if (sliderGrabbed && event.pointerId == sliderTouchId) {
					sliderRect.lowerLeft.set(sliderX - sliderSize / 2, sliderY - sliderSize / 2);
					sliderTouchId = -1;
					sliderGrabbed = false;
					sliderResized = false;
					
					
					
					
					
					// 長押し時間を最初に戻す
					sliderHoldTime = 0;
					
					
					
					
				}
				if (event.pointerId == sliderTouchId2) {
					sliderTouchId2 = -1;
					
					// 補正を反映
					sliderRect.width = sliderSize;
					sliderRect.height = sliderSize;
					sliderBaseSize = sliderSize;
					
					
					// 長押し時間を最初に戻す
					sliderHoldTime = 0;
				}
				
			}
			
		}
		
		
		
		// The hold timer runs only while a single finger holds the pad. After more than 1 s of
		// capped frame time the pad enters move mode and a vibration of duration 100 is posted. A
		// second finger pauses the timer, and either finger's release resets it to 0.
		if (lodgeGrabbed && !lodgeResized) {
			if (scaleTouchId == -1) {
				lodgeHoldTime += deltaTime;
				if (lodgeHoldTime > 1) {
					lodgeResized = true;
					game.postVibrateDuration(100);
				}
			}
		}
		
		
		
		if (scaleGrabbed && !scaleResized) {
			if (scaleTouchId2 == -1) {
				scaleHoldTime += deltaTime;
				if (scaleHoldTime > 1) {
					scaleResized = true;
					game.postVibrateDuration(100);
				}
			}
		}
		
		
		if (sliderGrabbed && !sliderResized) {
			if (sliderTouchId2 == -1) {
				sliderHoldTime += deltaTime;
				if (sliderHoldTime > 1) {
					sliderResized = true;
					game.postVibrateDuration(100);
				}
			}
		}
		
		
		
		// 2本指でサイズ調整
		if (!lodgeResized) {
			// Recomputed every frame: new size = current gap - starting gap + base size. With base
			// 3 and a starting gap of 2, spreading to 3.5 gives 4.5. Shrinking below 0.5 stops at
			// 0.5.
			if (lodgeTouchId != -1 && scaleTouchId != -1) {
				float mag = distance(lodgeGrabX - scaleX, lodgeGrabY - scaleY);
				
				lodgeSize = mag - scaleBaseDist + lodgeBaseSize;
				if (lodgeSize < 0.5f) {
					lodgeSize = 0.5f;
				}
			}
		}
		
		
		// 2本指でサイズ調整
		if (!scaleResized) {
			// Same pinch rule for the sub pad.
			if (scaleGrabTouchId != -1 && scaleTouchId2 != -1) {
				float magSlider = distance(scaleGrabX - scaleX2, scaleGrabY - scaleY2);

				scaleSize = magSlider - scaleBaseDist2 + scaleBaseSize2;
				if (scaleSize < 0.5f) {
					scaleSize = 0.5f;
				}	
			}
		}
		
		
		// 2本指でサイズ調整
		if (!sliderResized) {
			// Same pinch rule for the slider pad.
			if (sliderTouchId != -1 && sliderTouchId2 != -1) {
				float magSlider = distance(sliderGrabX - sliderX2, sliderGrabY - sliderY2);

				sliderSize = magSlider - sliderBaseDist + sliderBaseSize;
				if (sliderSize < 0.5f) {
					sliderSize = 0.5f;
				}	
			}
		}
		
	}
	
	
	/**
	 * ベクトル(x, y)の長さを整数演算で近似計算する
	 * @param x
	 * @param y
	 * @return 長さ（0.01単位）
	 */
	private float distance(float x, float y) {
		// 0.01単位の整数に変換して絶対値を取る
		int a = (int) (x * 100);
		int b = (int) (y * 100);
		// Inputs are truncated toward zero to hundredths, so 0.019 becomes 1. Coordinates within
		// this 20-unit view keep the products far below int overflow.
		if (a < 0) {
			a = -a;
		}
		if (b < 0) {
			b = -b;
		}
		
		// 大きい方をa、小さい方をbとする
		if (a < b) {
			int tmp = a;
			a = b;
			b = tmp;
		}
		// Approximates the length as (1007·max + 441·min)/1024, minus 40·max/1024 unless min is
		// under a sixteenth of max. For x 3, y 4: a 400, b 300, 402800 + 132300 - 16000 = 519100;
		// adding 512 and shifting gives 507, returned as 5.07 against the exact 5.
		int dist = a * 1007 + b * 441;

		// 2つの値が近い場合の補正
		if (a < (b << 4)) {
			dist -= a * 40;
		}	
		
		// 四捨五入して1024で割る
		dist += 512;
		// Adding 512 before the shift by 10 divides by 1024 to the nearest integer; dist is never
		// negative here, so the shift acts as plain division.
		dist = dist >> 10;
		
		return dist / 100f;
	}
	
	@Override
	public void present(float delta) {
		GL10 g = glGraphics.getGl();
		g.glClear(GL10.GL_COLOR_BUFFER_BIT);
		viewport.apply();
		g.glEnable(GL10.GL_TEXTURE_2D);
		g.glEnable(GL10.GL_BLEND);
		// The source color is added unscaled and the destination is scaled by one minus the source
		// alpha, the premultiplied-alpha blend.
		g.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		
		/*
		 * タイル用レイヤー
		 */
		batch.begin(AssetManager.tipsTexture);
		g.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Map first and filter second, so the filter lies over the map and under every settings
		// widget drawn later.
		drawTiles();
		batch.end();
		
		// 半透明フィルター
		batch.begin(AssetManager.tipsTexture);
		g.glColor4f(0.5f, 0.5f, 0.5f, 0.5f);
		// Drawn at the view's center at the view's full size, covering the whole screen.
		batch.draw(lodgeStageWidth, lodgeStageHeight, viewWidth, viewHeight, AssetManager.filterRegions.get(0));
		batch.end();	
		
		
		/*
		 * 小窓
		 */
		batch.begin(AssetManager.tipsTexture);
		// Frames take a top-left and a bottom-right corner relative to the view. Reset and back
		// show their pressed look while their flags are set; the title frame never does.
		g.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		// 設定
		drawFrame(0.5f, 10.5f, 7.5f, 10f, false);
		
		// 初期化
		drawFrame(11f, 10.5f, 15f, 10f, resetPressed);
		
		// 戻る
		drawFrame(15.5f, 10.5f, 19.5f, 10f, backPressed);
		
		
		
		

		// 音
		batch.draw(2.5f, 8.5f, 3f, 1.0f, AssetManager.uiTipsRegions.get(8));
		// Each label plate, track plate and value plate is region 8 stretched and centered at x
		// 2.5, 10 or 17.5. The 10-wide plate at 10 matches the slider boxes' x range of 5 to 15.
		batch.draw(10f, 8.5f, 10f, 1.25f, AssetManager.uiTipsRegions.get(8));
		batch.draw(17.5f, 8.5f, 3f, 1.0f, AssetManager.uiTipsRegions.get(8));
		
		// 文字速度
		batch.draw(2.5f, 6.5f, 3f, 1.0f, AssetManager.uiTipsRegions.get(8));
		batch.draw(10f, 6.5f, 10f, 1.25f, AssetManager.uiTipsRegions.get(8));
		batch.draw(17.5f, 6.5f, 3f, 1.0f, AssetManager.uiTipsRegions.get(8));
		
		
		// 説明文
		batch.draw(10f, 3.5f, 14f, 3f, AssetManager.uiTipsRegions.get(8));
		batch.end();
		
		
		
		batch.begin(AssetManager.fontTexture);
		g.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Text is centered on the x of the frame or plate beneath it: 4 for the title, 13 and 17.5
		// for the buttons, 2.5 for labels and 17.5 for values.
		AssetManager.font.drawText(batch, "设定", AssetManager.font.getCenteredX(batch, "设定", 0.9f, 4),
				10+0.25f, 0.9f);
		AssetManager.font.drawText(batch, "重置", AssetManager.font.getCenteredX(batch, "重置", 0.9f, 13),
				10+0.25f, 0.9f);
		AssetManager.font.drawText(batch, "返回", AssetManager.font.getCenteredX(batch, "返回", 0.9f, 17.5f),
				10+0.25f, 0.9f);
		
		
		// 音
		AssetManager.font.drawText(batch, "音量", AssetManager.font.getCenteredX(batch, "音量", 0.9f, 2.5f),
				8+0.4f, 0.9f);
		
		// Shows the value that would be saved, with the same (v-5)/10 half-up rounding: a knob at
		// 12.3 reads 0.73.
		String tmp = Float.toString(new BigDecimal(String.valueOf((volumeValue - 5) / 10)).setScale(2, 
				BigDecimal.ROUND_HALF_UP).floatValue());
		AssetManager.font.drawText(batch, tmp, AssetManager.font.getCenteredX(batch, tmp, 0.9f, 17.5f),
				8+0.4f, 0.9f);
		
		
		// テキスト速度
		AssetManager.font.drawText(batch, "文字速度", AssetManager.font.getCenteredX(batch, "文字速度", 0.9f, 2.5f),
				6+0.4f, 0.9f);
		
		tmp = Float.toString(new BigDecimal(String.valueOf((textSpeedValue - 5) / 10)).setScale(2, 
				BigDecimal.ROUND_HALF_UP).floatValue());
		AssetManager.font.drawText(batch, tmp, AssetManager.font.getCenteredX(batch, tmp, 0.9f, 17.5f),
				6+0.4f, 0.9f);
		
		
		
		// 長押しの説明文
		tmp = "通过双指缩小・扩大调整大小。";
		AssetManager.font.drawText(batch, tmp, AssetManager.font.getCenteredX(batch, tmp, 0.8f, viewWidth * 0.5f),
				4+0.25f, 0.8f);
		tmp = "长按后，通过拖拽＆移动调整位置。";
		AssetManager.font.drawText(batch, tmp, AssetManager.font.getCenteredX(batch, tmp, 0.8f, viewWidth * 0.5f),
				2.5f+0.25f, 0.8f);
		batch.end();
		
		
		
		
		
		/*
		 * パッドを配置したレイヤー
		 */
		// コントローラーの配置
		batch.begin(AssetManager.controllerTexture);
		
		
		/*
		 * バーを配置
		 */
		
		for (int i = 0; i < 10; i++) {
			// Ten one-unit segments centered at 5.5 to 14.5 form the track from 5 to 15, with a
			// thin end piece at 15.
			batch.draw(5.5f + i, 8.5f, 1.0f, 1.5f, AssetManager.padRegionC);
		}
		batch.draw(15, 8.5f, 0.09375f, 1.5f, AssetManager.padBarRegion);
		
		// The knob sprite is placed at the value minus 0.25.
		batch.draw(volumeValue - 0.25f, 8.5f, 2.25f, 1.5f, AssetManager.padWideRegion);
		
		
		for (int i = 0; i < 10; i++) {
			batch.draw(5.5f + i, 6.5f, 1.0f, 1.5f, AssetManager.padRegionC);
		}
		batch.draw(15, 6.5f, 0.09375f, 1.5f, AssetManager.padBarRegion);
		
		batch.draw(textSpeedValue - 0.25f, 6.5f, 2.25f, 1.5f, AssetManager.padWideRegion);
		
		
		// Pads are drawn from their live size and center, so they follow the fingers during a drag
		// or pinch while their hit rectangles wait for the release.
		batch.draw(lodgeX, lodgeY, lodgeSize, lodgeSize, AssetManager.padLargeRegion);
		
		// The sub pad and the slider pad change sprite in move mode; the main pad keeps the same
		// sprite.
		if (!scaleResized) {
			batch.draw(scaleCenterX, scaleCenterY, scaleSize, scaleSize, AssetManager.padRegionA);
		} else {
			batch.draw(scaleCenterX, scaleCenterY, scaleSize, scaleSize, AssetManager.padRegionB);
		}
		
		
		if (!sliderResized) {
			batch.draw(sliderX, sliderY, sliderSize, sliderSize, AssetManager.padRegionD);
		} else {
			batch.draw(sliderX, sliderY, sliderSize, sliderSize, AssetManager.padKnobRegion);
		}

		
		batch.end();
		return;
	}
	
	/**
	 * Draws a bordered box from unit tiles between top-left (x1, y1) and bottom-right (x2, y2),
	 * shifted by toScreenX/Y to follow the viewport. Corner tiles sit on the corners, and each
	 * edge gets round(size)-1 tiles. The title frame, 7 wide and 0.5 high, gets 6 top and 6 bottom
	 * edge tiles and no side tiles. The fill uses region 9 when hit, else region 8.
	 */
	private void drawFrame(float x1, float y1, float x2, float y2, boolean hit) {
		// 開始点を計算（左上）ついで最後
		float x1Pos = toScreenX(x1);
		float x2Pos = toScreenX(x2);
		float y1Pos = toScreenY(y1);
		float y2Pos = toScreenY(y2);
		
		float widthPos = x2Pos - x1Pos;
		// y grows upward here, so height is top minus bottom and y1 must lie above y2.
		float heightPos = y1Pos - y2Pos;
		
		// 下地
		if (!hit) {
			batch.draw(x1Pos + widthPos / 2, y1Pos - heightPos / 2, widthPos - 0.5f, heightPos + 0.5f, AssetManager.uiTipsRegions.get(8));
		} else {
			batch.draw(x1Pos + widthPos / 2, y1Pos - heightPos / 2, widthPos - 0.5f, heightPos + 0.5f, AssetManager.uiTipsRegions.get(9));
		}
		
		// 上の枠線
		batch.draw(x1Pos, y1Pos, 1, 1, AssetManager.uiTipsRegions.get(0));
		
		for (int i = 0; i < Math.round(widthPos) - 1; i++) {
			batch.draw(x1Pos + 1 + i, y1Pos, 1, 1, AssetManager.uiTipsRegions.get(1));
		}
		batch.draw(x2Pos, y1Pos, 1, 1, AssetManager.uiTipsRegions.get(2));
		
		// 左右の枠線
		for (int i = 0; i < Math.round(heightPos) - 1; i++) {
			batch.draw(x1Pos, y1Pos - i - 1, 1, 1, AssetManager.uiTipsRegions.get(6));
			
			batch.draw(x2Pos, y1Pos - i - 1, 1, 1, AssetManager.uiTipsRegions.get(7));
		}
		
		// 下の枠線
		batch.draw(x1Pos, y2Pos, 1, 1, AssetManager.uiTipsRegions.get(3));
		
		for (int i = 0; i < Math.round(widthPos) - 1; i++) {
			batch.draw(x1Pos + 1 + i, y2Pos, 1, 1, AssetManager.uiTipsRegions.get(4));
		}
		batch.draw(x2Pos, y2Pos, 1, 1, AssetManager.uiTipsRegions.get(5));
		
	}
	
	/**
	 * 画面内の相対X座標を、カメラ中心を基準とした座標に変換する
	 * @param x 画面内の相対座標
	 * @return　カメラ中心を基準とした座標
	 */
	private float toScreenX(float x) {
		// When the viewport is centered at (10, 5.625), x comes back unchanged; a moved camera
		// carries the frames with it.
		return viewport.position.x + x - (viewWidth / 2);
	}
	
	/**
	 * 画面内の相対Y座標を、カメラ中心を基準とした座標に変換する
	 * @param y 画面内の相対座標
	 * @return　カメラ中心を基準とした座標
	 */
	private float toScreenY(float y) {
		return viewport.position.y + y - (viewHeight / 2);
	}
	
	
	/**
	 * マップ情報をタイルとして描画。
	 */
	private void drawTiles() {
		// 下層の順で追記
		for (int layers = 0; layers < tileRows.size(); layers++) {
			// 行を列挙
			for (int row = 0; row < ((ArrayList) tileRows.get(layers)).size(); row++) {
				// 各行を列挙
				for (int col = 0; col < ((ArrayList)((ArrayList) tileRows.get(layers)).get(row)).size(); col++) {
					// Layers are nested lists (layer, row, Integer tile id); a non-Integer entry
					// would fail this cast.
					int tileId = (Integer)((ArrayList) ((ArrayList) tileRows.get(layers)).get(row)).get(col);
					
					// 0は描画しない。また、1000と2000以上も描画しない
					if (tileId != 0) {

						// Ids 1001 to 1999 index item sprites after subtracting 1000, so 1005 uses
						// item 5. Ids 1 to 999 index map sprites. 0, 1000 and ids of 2000 or more
						// are not drawn.
						if (tileId > 1000 && tileId < 2000) {
							// 1001～1999はアイテム用の画像
							tileId -= 1000;
							Sprite region = (Sprite) AssetManager.itemTipsRegions.get(tileId);
							// Rows are stored top first, so y counts down from the first layer's
							// row count: with 15 rows and no offset, row 0 lands at y 14 and row
							// 14 at y 0. Both axes also shift by 1 and by the sprite's own offset.
							batch.draw(col + region.offsetX - 1, tileRowCount - row - region.offsetY - 1,
									region.width, region.height, region);
							
							
						} else if (tileId < 1000) {
							// 1000未満はマップ用の画像
							Sprite region = AssetManager.mapTipsRegions.get(tileId);
							batch.draw(col + region.offsetX - 1, tileRowCount - row - region.offsetY - 1,
									region.width, region.height, region);
						}
					}
				}
			}
		}
	}
	

	/**
	 * Pause, resume and dispose do nothing; touch state and layout simply carry over to the next
	 * update.
	 */
	@Override
	public void pause() {
		// 何もしない
	}

	@Override
	public void resume() {
		// 何もしない
	}

	@Override
	public void dispose() {
		// 何もしない

	}

}
