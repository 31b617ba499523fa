/*
 * Title screen. It draws a tile-map backdrop with drifting sprites under a dimming overlay, then
 * the title image and a menu, and routes taps to new game, options, loading a save, outside links
 * or exit. update() runs a state machine on the static state field. Each state handler reads this
 * frame's touch events and pairs a touch-down that sets a button's press flag with a release
 * inside the same button. Loading moves MAIN_MENU → SLOT_SELECT → CHAPTER_CONFIRM →
 * CHAPTER_TRANSITION, copying the chosen slot's save data into fields that are handed to
 * GhostStage when the fade completes. present() reads the same state and press flags to pick and
 * highlight what it draws, and it needs resume() to have created the title texture first.
 */
package jp.cysara.ghostlodge;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.data.csv.MapData;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.entity.Drifter;

public class GameScreen extends BaseScene {
	/**
	 * Static, so it is shared by every instance; the constructor resets it to MAIN_MENU, and
	 * handlers set START_GAME when they hand control to another screen.
	 */
	public static int state;
	/**激活状态*/
	public static final int START_GAME = 0,
							MAIN_MENU = 1,
							SLOT_SELECT = 2,
							CHAPTER_CONFIRM = 3,
							CHAPTER_TRANSITION = 4,
							EXIT_CONFIRM = 5;
	
	/**
	 * A touch-down inside a button sets that button's flag and a release consumes it; present()
	 * reads the flags to draw the pressed look, and every release clears them, so dragging off a
	 * button cancels it.
	 */
	boolean pressNewGame,pressLoad,pressOptions,pressRecommend,pressRate,pressEscapeGames,pressEndGame,pressCancel,pressYes,pressNo;
	
	/**
	 * 1-based slot number (button index + 1), as passed to the SaveData calls.
	 */
	int selectedSlot;
	/**
	 * Filled from MapData when Load is released; present() indexes each list from 0 to 7, so each
	 * needs eight entries before SLOT_SELECT is drawn.
	 */
	ArrayList slotNames,slotTimes,slotTitles;
	float elapsed;
	/**
	 * Copied from the chosen slot in CHAPTER_CONFIRM and passed to GhostStage when the transition
	 * ends.
	 */
	ArrayList savedPositions;
	String savedMapName;
	long savedTime;
	/**
	 * Grows by 0.01 per frame in CHAPTER_TRANSITION and serves as both color and alpha of the
	 * transition overlay; nothing here resets it.
	 */
	float fadeProgress;
	
	/**标题纹理*/
	Texture titleTexture;
	/**标题精灵*/
	Sprite titleSprite;

	/**视区宽度*/
	final float viewWidth = 20f;
	
	/**视区高*/
	final float viewHeight = 11.25f;
	
	/**宽/2*/
	final float halfWidth = viewWidth * 0.5f;
	
	/**高/2*/
	final float halfHeight = viewHeight * 0.5f;
	/**商店URL*/
	final String storeUrl = "https://play.google.com/store/apps/details?id=com.example.ghostlodge";
	/**网址*/
	final String siteUrl = "http://games.example/escape_games.html";

	/**淡入率*/
	final float fadeStep = 0.01f;
	/**地图资源名*/
	final String mapName = "outsidelodge";
	/**摄影机*/
	Viewport camera;
	/**SPRITEBatch*/
	SpriteBatch spriteBatch;

	
	//几何对象--------------------------------------------------------------------
	/**触摸点*/
	Vector2 touchPoint;
	/**新游戏*/
	Rect newGameButton;
	/**读取*/
	Rect loadButton;
	/**Options*/
	Rect optionsButton;
	/**推荐游戏*/
	Rect recommendButton;
	/**评价*/
	Rect rateButton;
	/**ESCAPEGAMES*/
	Rect escapeButton;
	/**游戏结束*/
	Rect endButton;
	/**取消*/
	Rect cancelButton;
	/**是*/
	Rect yesButton;
	/**否*/
	Rect noButton;
	/**槽按钮数组*/
	ArrayList slotButtons;
	/**槽标记数组*/
	ArrayList slotFlags;
	//-------------------------------------------------------------------------
	/**地图图层集*/
	public ArrayList mapLayers;
	/**地图行数*/
	float mapRows;
	/**漂游者数组*/
	ArrayList particles;
	/**淡出Alpha*/
	float fadeAlpha;
	
	
	/**
	 * ＃Constructor
	 * @param context GameContext
	 */
	public GameScreen(GameContext context) {
		super(context);

		// The camera spans 20 x 11.25 world units (16:9), the space in which all hit rects and
		// draws below are given.
		camera = new Viewport(glGraphics, viewWidth, viewHeight);
		spriteBatch = new SpriteBatch(glGraphics, 1000);
		touchPoint = new Vector2();
		newGameButton = new Rect(1 + 1, 5 - 0.5f, 7.5f, 1.5f);
		loadButton = new Rect(9 + 1.5f, 5 - 0.5f, 7.5f, 1.5f);
		optionsButton = new Rect(1 + 1, 3 - 0.5f, 7.5f, 1.5f);
		recommendButton = new Rect(9 + 1.5f, 3 - 0.5f, 7.5f, 1.5f);
		rateButton = new Rect(1 + 1, 1 - 0.5f, 7.5f, 1.5f);
		escapeButton = new Rect(9 + 1.5f, 1 - 0.5f, 7.5f, 1.5f);
		
		// These reuse the positions of the rate and escape buttons, but they are tested only in
		// EXIT_CONFIRM, so the two sets never compete for a touch.
		endButton = new Rect(1 + 1, 1 - 0.5f, 7.5f, 1.5f);
		cancelButton = new Rect(9 + 1.5f, 1 - 0.5f, 7.5f, 1.5f);
		yesButton = new Rect(3, 2 - 0.5f, 6.5f, 1.5f);
		noButton = new Rect(9 + 1.5f, 2 - 0.5f, 6.5f, 1.5f);
		
		slotButtons = new ArrayList();
		// Eight slot rects in two columns of four: i = 0..3 at x 0 and i = 4..7 at x 10, with row
		// y values 7, 5, 3, 1; e.g. i = 5 gives Rect(10, 5, 10, 2).
		for(int i = 0;i < 8;i++){
			float offset = i >= 4 ? 10 : 0;  
			float offsetHeight =  7 - (i * 2);
			if(i >= 4){
				offsetHeight = 7 - ((i - 4) * 2);
			}
			slotButtons.add(new Rect(offset + halfWidth - 10f, offsetHeight, 10, 2));
		}
		// One pressed flag per slot button, kept parallel to slotButtons by index.
		slotFlags = new ArrayList();
		for(int i = 0;i < 8;i++){
			slotFlags.add(Boolean.valueOf(false));
		}
		//加载地图图层
		mapLayers = MapDataCache.loadMapLayers(context, mapName);
		//第一个图层
		ArrayList layer = (ArrayList)mapLayers.get(0);
		//按地图图层高度初始值基数
		mapRows = layer.size();
		
		// 300 background drifters; update() moves them and present() draws them.
		particles = new ArrayList();
		for(int i = 0;i < 300;i++){
			particles.add(new Drifter(0, 0, 0, 0, true));
		}
		// The screen starts fully covered by the fade overlay, which MAIN_MENU updates then clear.
		fadeAlpha = 1.0f;
		state = MAIN_MENU;
	}
	
		
		

	@Override
	public void update(float deltaTime) {
		// A slow frame advances drifters and elapsed by at most 0.1 s.
		if(deltaTime > 0.1f){
			deltaTime = 0.1f;
		}
		//如果素材的加载和セーブデータのロード完了を获得来
		if(AssetManager.loaded && SaveData.loaded){
			// Runs once per load because both flags are cleared afterwards. resume() builds the
			// title texture, and clearing touch events drops taps made while loading so they
			// cannot hit a menu button.
			resume();
			game.postFadeIn();
			AssetManager.loaded = false;
			SaveData.loaded = false;
			game.getInputHandler().getTouchEvents().clear();
			game.postStartup();
		}
		
		switch(state){
		case MAIN_MENU:
			//大于0时逐渐减少
			if(fadeAlpha > 0){
				// Starting at 1.0 and stepping 0.01 per frame, the overlay clears in about 100
				// frames; float error can leave it just below 0, which the next frame sets to 0.
				fadeAlpha -= fadeStep;
			}else if(fadeAlpha < 0){
				//小于0时修正为0
				fadeAlpha = 0;
			}
			updateMainMenu(deltaTime);
			break;
		case SLOT_SELECT:
			updateSlotSelect(deltaTime);
			break;
		case CHAPTER_CONFIRM:
			updateChapterConfirm(deltaTime);
			break;
		case CHAPTER_TRANSITION:
			updateTransition(deltaTime);
			break;
		case EXIT_CONFIRM:
			updateEndConfirm(deltaTime);
			break;
		default:
			break;
		}

		// Every drifter moves before any is tested, so the check below sees this frame's
		// positions.
		for(int i = 0;i < particles.size();i++){
			Drifter particle = (Drifter)particles.get(i);
			particle.patrol(deltaTime);
		}
		
		for(int i = 0;i < particles.size();i++){
			Drifter particle = (Drifter)particles.get(i);
			// Below y = -1 a drifter has left the bottom of the view; it is removed and a new one
			// built with false is appended, so the list keeps 300 entries.
			if(particle.position.y < -1){
				particles.remove(i);
				particles.add(new Drifter(0,0,0,0,false));
			}
		}
		elapsed += deltaTime;
	}

	
	
	//------------------------------------------------------------
	/**
	 * ＃メインメニューの更新
	 * @param deltaTime タイマ值
	 */
	private void updateMainMenu(float deltaTime) {
		// Type 0 is touch-down and type 1 is release. A touch-down on a button is done with that
		// event at once; a release later in this frame's events is still read.
		List touchEvents = game.getInputHandler().getTouchEvents();
		int len = touchEvents.size();
		for(int i = 0;i < len;i ++){
			TouchEvent event = (TouchEvent)touchEvents.get(i);
			//按下
			if(event.type == 0){
				touchPoint.set(event.x, event.y);
				camera.toWorld(touchPoint);

				// Buttons are tested in this order, and the first rect that contains the point
				// sets its flag and ends handling of this event.
				if(Collision.pointInRect(newGameButton, touchPoint)){
					pressNewGame = true;
					continue;
				}
				if(Collision.pointInRect(loadButton, touchPoint)){
					pressLoad = true;
					continue;					
				}
				if(Collision.pointInRect(optionsButton, touchPoint)){
					pressOptions = true;
					continue;					
				}
				if(Collision.pointInRect(recommendButton, touchPoint)){
					pressRecommend = true;
					continue;					
				}
				if(Collision.pointInRect(rateButton, touchPoint)){
					pressRate = true;
					continue;					
				}
				if(Collision.pointInRect(escapeButton, touchPoint)){
					pressEscapeGames = true;
					continue;					
				}
			}
			//松开
			if(event.type == 1){
				touchPoint.set(event.x, event.y);
				camera.toWorld(touchPoint);

				// Both conditions are needed: a release counts only on the button that also
				// received the touch-down.
				if(pressNewGame && Collision.pointInRect(newGameButton, touchPoint)){
					AssetManager.playSound(0);
					game.setScreen(new NameEntryScene(game));
					// START_GAME has no case in the update switch, so no menu handler acts after
					// the screen is replaced.
					state = START_GAME;
				}
				if(pressLoad && Collision.pointInRect(loadButton, touchPoint)){
					AssetManager.playSound(0);
					// The lists are read at this moment so the slot screen shows the current
					// saves.
					slotNames = MapData.slotNames();
					slotTimes = MapData.slotTimes();
					slotTitles = MapData.slotTitles();
					state = SLOT_SELECT;
				}
				if(pressOptions && Collision.pointInRect(optionsButton, touchPoint)){
					AssetManager.playSound(0);
					state = START_GAME;
					game.setScreen(new LodgeEditScene(game));
				}

				if(pressRecommend && Collision.pointInRect(recommendButton, touchPoint)){
					AssetManager.playSound(0);
					game.openLink("GameFeat.class");
				}

				if(pressRate && Collision.pointInRect(rateButton, touchPoint)){
					AssetManager.playSound(0);
					game.openLink(storeUrl);
				}

				if(pressEscapeGames && Collision.pointInRect(escapeButton, touchPoint)){
					AssetManager.playSound(0);
					game.openLink(siteUrl);
				}
				
				pressNewGame = false;
				pressLoad = false;
				pressOptions = false;
				pressRecommend = false;
				pressRate = false;
				pressEscapeGames = false;
			}
		}
	}

	
	
	
	
	private void updateSlotSelect(float deltaTime) {
		List touchEvents = game.getInputHandler().getTouchEvents();
		int len = touchEvents.size();
		for(int i = 0;i < len;i ++){
			TouchEvent event = (TouchEvent)touchEvents.get(i);
			if(event.type == 0){
				touchPoint.set(event.x, event.y);
				camera.toWorld(touchPoint);
				
				// Only the first slot rect that contains the point is marked.
				for(int j = 0;j < slotButtons.size();j++){
					Rect button = (Rect)slotButtons.get(j);
					if(Collision.pointInRect(button, touchPoint)){
						slotFlags.set(j, true);
						break;
					}
				}
			}

			if(event.type == 1){
				touchPoint.set(event.x, event.y);
				camera.toWorld(touchPoint);
				
				for(int j = 0;j < slotButtons.size();j++){
					if((Boolean)slotFlags.get(j) == true){
						Rect button = (Rect)slotButtons.get(j);
						if(Collision.pointInRect(button, touchPoint)){
							AssetManager.playSound(0);
							// j is 0-based and SaveData takes 1-based numbers, so the fifth button
							// gives slot 5.
							selectedSlot = j + 1;
							// A total time of 0 marks an empty slot: the sound plays, but the
							// screen stays in SLOT_SELECT.
							if(SaveData.getTotalTime(selectedSlot) != 0){
								state = CHAPTER_CONFIRM;
							}
						}
					}
				}
				// Every release clears all slot flags, whether or not a slot was picked.
				for(int j = 0;j < slotButtons.size();j++){
					slotFlags.set(j, false);
				}

			}
		}
	}
	
	private void updateChapterConfirm(float deltaTime) {
		List touchEvents = game.getInputHandler().getTouchEvents();
		int len = touchEvents.size();
		for(int i = 0;i < len;i ++){
			TouchEvent event = (TouchEvent)touchEvents.get(i);

			if(event.type == 0){
				touchPoint.set(event.x, event.y);
				camera.toWorld(touchPoint);

				if(Collision.pointInRect(yesButton, touchPoint)){
					pressYes = true;
					continue;
				}
				if(Collision.pointInRect(noButton, touchPoint)){
					pressNo = true;
					continue;
				}
			}

			if(event.type == 1){
				touchPoint.set(event.x, event.y);
				camera.toWorld(touchPoint);
				
				if(pressYes && Collision.pointInRect(yesButton, touchPoint)){
					AssetManager.playSound(1);
					// The slot's name, map, total time and positions are read before the state
					// changes, so updateTransition has everything GhostStage is built from.
					SaveData.loadUserName(selectedSlot);
					
					
					savedMapName = SaveData.getMapName(selectedSlot);
					
					savedTime = SaveData.getTotalTime(selectedSlot);
					savedPositions = SaveData.loadSaveData(selectedSlot);
					state = CHAPTER_TRANSITION;
				}
				
				
				if(pressNo && Collision.pointInRect(noButton, touchPoint)){
					AssetManager.playSound(0);
					// Returns to the slot list, whose label lists are still loaded.
					state = SLOT_SELECT;
				}
				
				pressYes = false;
				pressNo = false;
			}
		}
	}
	
	public void updateTransition(float deltaTime){
		// A fixed per-frame step that deltaTime does not scale: starting from 0, it takes 100
		// frames to reach 1.
		fadeProgress += 0.01f;
		if(fadeProgress >= 1){
			fadeProgress = 1.0f;
			// The game moves to GhostStage only once the overlay is drawn at full strength.
			game.setScreen(new GhostStage(game,savedMapName,savedTime,savedPositions,
					false,0,6,false));
			state = START_GAME;
		}
	}
		
	public void updateEndConfirm(float deltaTime) {
		List touchEvents = game.getInputHandler().getTouchEvents();
		int len = touchEvents.size();
		for(int i = 0;i < len;i ++){
			TouchEvent event = (TouchEvent)touchEvents.get(i);

			if(event.type == 0){
				touchPoint.set(event.x, event.y);
				camera.toWorld(touchPoint);
				
				if(Collision.pointInRect(endButton, touchPoint)){
					pressEndGame = true;
					continue;
				}
				if(Collision.pointInRect(cancelButton, touchPoint)){
					pressCancel = true;
					continue;
				}
			}

			if(event.type == 1){
				touchPoint.set(event.x, event.y);
				camera.toWorld(touchPoint);
				
				if(pressEndGame && Collision.pointInRect(endButton, touchPoint)){
					AssetManager.playSound(0);
					game.postFinish();
				}
				if(pressCancel && Collision.pointInRect(cancelButton, touchPoint)){
					AssetManager.playSound(0);
					game.postRemoveExitAds();
					state = MAIN_MENU;
				}
				pressEndGame = false;
				pressCancel = false;
			}
		}
	}
	//----------------------------------------------------------------
	@Override
	public void present(float deltaTime) {
		GL10 gl = glGraphics.getGl();
		// Layers are drawn back to front, and each begin/end pair binds one texture and must end
		// before the next begins.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.apply();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending, so glColor4f(a, a,
		// a, a) below fades color and alpha together.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//关闭多重采样
		gl.glDisable(GL10.GL_MULTISAMPLE);
		//メインテクスチャをセット
		spriteBatch.begin(AssetManager.tipsTexture);
		gl.glColor4f(1, 1, 1, 1);
		
		drawMap();
		spriteBatch.end();

		spriteBatch.begin(AssetManager.tipsTexture);
		// Half color and half alpha dims the map beneath the menu.
		gl.glColor4f(0.5f, 0.5f, 0.5f, 0.5f);
		// ground is reused later for the transition and fade overlays.
		Sprite ground = (Sprite)AssetManager.filterRegions.get(0);
		spriteBatch.draw(halfWidth, halfHeight, viewWidth, viewHeight, ground);
		spriteBatch.end();

		spriteBatch.begin(AssetManager.tipsTexture);
		gl.glColor4f(1, 1, 1, 1);
		Sprite ghost = (Sprite)AssetManager.itemTipsRegions.get(6);
		for(int i = 0;i < particles.size();i++){
			Drifter particle = (Drifter)particles.get(i);
			// Each drifter is drawn square, using its speed as both width and height.
			spriteBatch.draw(particle.position.x, particle.position.y, particle.speed, particle.speed, ghost);
		}
		
		spriteBatch.end();

		//------------------------------------------------------
		
		//标题
		spriteBatch.begin(titleTexture);
		gl.glColor4f(1, 1, 1, 1);
		Sprite title = titleSprite;
		// The 960 x 360 region (8:3) drawn at 20 x 7.5 keeps its aspect ratio. titleTexture exists
		// only after resume().
		spriteBatch.draw(halfWidth, 7.5f, viewWidth, 7.5f, title);
		spriteBatch.end();

		// In EXIT_CONFIRM the six menu buttons give way to End and Cancel in the bottom row.
		if(state != EXIT_CONFIRM){
			//メインテクスチャをセット
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);

			// drawButton takes view-local top-left and bottom-right corners; e.g. (2.5, 5.5, 9.5,
			// 5) spans 7 units across and 0.5 down.
			drawButton(2 + 0.5f, 5 + 0.5f, 9 + 0.5f, 5f, pressNewGame);
			drawButton(2 + 0.5f, 3 + 0.5f, 9 + 0.5f, 3f, pressOptions);
			drawButton(2 + 0.5f, 1 + 0.5f, 9 + 0.5f, 1f, pressRate);
			drawButton(10 + 0.5f, 5 + 0.5f, 17 + 0.5f, 5f, pressLoad);
			drawButton(10 + 0.5f, 3 + 0.5f, 17 + 0.5f, 3f, pressRecommend);
			drawButton(10 + 0.5f, 1 + 0.5f, 17 + 0.5f, 1f, pressEscapeGames);

			spriteBatch.end();//endかんすう

			//メインテクスチャをセット
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);

			//フォント描画
			float x;
			String s;
			s = "新游戏";
			// Labels are centered on each column's midpoint: 6.0 = (2.5 + 9.5) / 2 and 14.0 =
			// (10.5 + 17.5) / 2.
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 6.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 5.2f, 0.9f);
			s = "设定";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 6.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 3.2f, 0.9f);
			s = "进行评价";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 6.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 1.2f, 0.9f);

			s = "读取";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 14.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 5.2f, 0.9f);
			s = "推荐游戏";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 14.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 3.2f, 0.9f);
			s = "脱出游戏";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 14.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 1.2f, 0.9f);

			spriteBatch.end();
			//--------------------------------
		}else{
			//メインテクスチャをセット
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			drawButton(2 + 0.5f, 1 + 0.5f, 9 + 0.5f, 1f, pressEndGame);
			drawButton(10 + 0.5f, 1 + 0.5f, 17 + 0.5f, 1f, pressCancel);
			spriteBatch.end();//end

			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			//フォント
			float x;
			String s;
			
			s = "游戏结束";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 6.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 1.2f, 0.9f);

			s = "取消";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 14.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 1.2f, 0.9f);

			spriteBatch.end();
		}
		
		// CHAPTER_CONFIRM falls through here, so the slot list is drawn beneath its dialog.
		switch(state){
		case SLOT_SELECT:
		case CHAPTER_CONFIRM:
			//メインテクスチャをセット
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			// Region 10, stretched over the whole view, shades the menu behind the list.
			Sprite alphaRegion = (Sprite)AssetManager.uiTipsRegions.get(10);
			spriteBatch.draw(halfWidth, halfHeight, viewWidth, viewHeight, alphaRegion);


			//枠１
			drawButton(0.5f, 10f, 7.5f, 9.5f, false);
			for(int i = 0;i < slotButtons.size();i++){
				// Frames follow the slot rects: x 0.5 or 10.5, 9 wide and 1 tall, with tops at
				// 8.5, 6.5, 4.5 and 2.5; e.g. i = 6 gives a top of 4.5 at x 10.5.
				float offset = i >= 4 ? 0 + 10.5f : 0 + 0.5f;  
				float offsetHeight = 8.5f - (i * 2);
				if(i >= 4){
					offsetHeight = 8.5f - ((i - 4) * 2);
				}
				drawButton(offset, offsetHeight, offset + 9.0f, offsetHeight - 1.0f, (Boolean)slotFlags.get(i));
			}

			spriteBatch.end();

			//メインテクスチャをセット
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);

			//フォント
			float x;
			String s;
			
			s = "读取";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 4.0f);
			AssetManager.font.drawText(spriteBatch, s, x, 9.7f, 0.9f);

			for(int i = 0;i < slotButtons.size();i++){
				float offset = i >= 4 ? 0 + 10f + 1.25f : 0 + 1.25f;  
				float offsetHeight = 8.3f - (i * 2);
				if(i >= 4){
					offsetHeight = 8.3f - ((i - 4) * 2);
				}
				// Each slot shows its number and name on one line, with time and title 0.7 below;
				// the name and title column starts 3 units to the right.
				s = "数据" + (i + 1);
		        AssetManager.font.drawText(spriteBatch, s,offset, offsetHeight, 0.7f);  
		        AssetManager.font.drawText(spriteBatch, (String)slotNames.get(i), offset + 3, offsetHeight, 0.7f);  
		        AssetManager.font.drawText(spriteBatch, (String)slotTimes.get(i), offset + 0.05f, (offsetHeight - 0.7f), 0.7f);  
		        AssetManager.font.drawText(spriteBatch, (String)slotTitles.get(i), offset + 3.05f, (offsetHeight - 0.7f), 0.7f);  
			}
			spriteBatch.end();
			//--------------------------------
			break;
		}
		
		switch(state){
		case CHAPTER_CONFIRM:
			//メインテクスチャをセット
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);


			Sprite alphaRegion = (Sprite)AssetManager.uiTipsRegions.get(10);
			// The shade is 30 x 16.875 (1.5 times the view), centered at (15, 8.4375), so it spans
			// x 0 to 30 and y 0 to 16.875.
			spriteBatch.draw(halfWidth + 5, halfHeight + 2.8125f, viewWidth + 10, viewHeight + 5.625f, alphaRegion);


			drawButton(2.5f, 8, 17.5f, 4.0f, false);
			drawButton(3.0f, 2.5f, 9.5f, 2.0f, pressYes);
			drawButton(10.5f, 2.5f, 17.0f, 2.0f, pressNo);



			spriteBatch.end();
			//--------------------------------

			//メインテクスチャをセット
			spriteBatch.begin(AssetManager.fontTexture);
			//フォント
			float x;
			String s;
			// Three lines separated by \n, each naming the 1-based slot number.
			s = "数据" + selectedSlot + "\n数据" + selectedSlot + "读取。\n可以吗？";
			AssetManager.font.drawText(spriteBatch,s, 2.5f + 1, 7.5f , 0.9f);
			
			s = "是";
			// 6.25 and 13.75 are the midpoints of the Yes frame (3 to 9.5) and the No frame (10.5
			// to 17).
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 6.25f);
			AssetManager.font.drawText(spriteBatch, s, x, 2.2f, 0.9f);

			s = "否";
			x = AssetManager.font.getCenteredX(spriteBatch, s, 0.9f, 13.75f);
			AssetManager.font.drawText(spriteBatch, s, x, 2.2f, 0.9f);



			spriteBatch.end();
			//--------------------------------
			break;
		}

		if(state == CHAPTER_TRANSITION){
			spriteBatch.begin(AssetManager.tipsTexture);
			// With premultiplied blending, fadeProgress 0 draws nothing and 1 draws the sprite at
			// full strength.
			gl.glColor4f(fadeProgress, fadeProgress, fadeProgress, fadeProgress);

			// Centered on camera.position at view size, so it fills the view wherever the camera
			// sits.
			spriteBatch.draw(camera.position.x, camera.position.y, viewWidth, viewHeight, ground);
			spriteBatch.end();
		}

		spriteBatch.begin(AssetManager.tipsTexture);
		// Drawn last, so the start-up fade covers everything, including the transition overlay.
		gl.glColor4f(fadeAlpha, fadeAlpha, fadeAlpha, fadeAlpha);
		spriteBatch.draw(camera.position.x, camera.position.y, viewWidth, viewHeight, ground);
		spriteBatch.end();
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * ＃buttonの描画
	 * @param x1 左端のX座標
	 * @param y1 上端のY座標
	 * @param x2 右端のX座標
	 * @param y2 下端のY座標
	 * @param press 压下フラグ
	 */
	private void drawButton(float x1, float y1, float x2, float y2, boolean press){
        // Corners are converted from view-local to world coordinates; y1 is the top edge and y2
        // the bottom.
        float left = toScreenX(x1);
        float right = toScreenX(x2);
        float top = toScreenY(y1);
        float bottom = toScreenY(y2);

        float width = right - left;  
        float height = top - bottom;  

        if(!press){
            // The fill is centered, 0.5 narrower and 0.5 taller than the frame; width 7 and height
            // 0.5 give a 6.5 x 1 fill.
            spriteBatch.draw(left + width / 2, top - height / 2, width - 0.5f, height + 0.5f, (Sprite)AssetManager.uiTipsRegions.get(8));  
        }else{
            spriteBatch.draw(left + width / 2, top - height / 2, width - 0.5f, height + 0.5f, (Sprite)AssetManager.uiTipsRegions.get(9));  
        }
        
        // The frame uses 1 x 1 tiles from uiTipsRegions 0 to 7: corners at the four points with
        // edge tiles between. For width 7, Math.round(7) - 1 gives 6 top and 6 bottom tiles;
        // height 0.5 rounds to 1, so no side tiles.
        spriteBatch.draw(left, top, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(0));
        for(int i = 0;i < Math.round(width) - 1;i++){
            spriteBatch.draw(left + 1 + i ,top , 1, 1, (Sprite)AssetManager.uiTipsRegions.get(1));
        }
        spriteBatch.draw(right, top, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(2));
        for(int i = 0;i < Math.round(height) - 1;i++){
            spriteBatch.draw(left, top - i - 1, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(6));
            spriteBatch.draw(right, top - i - 1, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(7));
        }
        spriteBatch.draw(left, bottom, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(3));
        for(int i = 0;i < Math.round(width) - 1;i++){
            spriteBatch.draw(left + 1 + i ,bottom ,1,1, (Sprite)AssetManager.uiTipsRegions.get(4));
        }
        spriteBatch.draw(right, bottom, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(5));
 
	}


	private float toScreenX(float x){
		//以相机左下为原点的坐标。
        float ax = camera.position.x + x - 10;
        return ax;
	}
	private float toScreenY(float y){
		//以相机左下为原点的坐标。
        float ay = camera.position.y + y - 5.625f;
        return ay;
	}
	
	
	private void drawMap(){
		// Layers are drawn in list order, so later layers cover earlier ones.
		for(int layer = 0;layer < mapLayers.size();layer++){
			for(int row = 0;row < ((ArrayList)mapLayers.get(layer)).size();row++){
				for(int cell = 0;cell < ((ArrayList)((ArrayList)mapLayers.get(layer)).get(row)).size();cell++){
					int num = ((Integer)((ArrayList)((ArrayList)mapLayers.get(layer)).get(row)).get(cell)).intValue();
					// 0 is empty; 1001 to 1999 index itemTipsRegions after subtracting 1000;
					// values below 1000 index mapTipsRegions; 1000 and values from 2000 up draw
					// nothing.
					if(num != 0){
						if(num > 1000 && num < 2000){
							num = num - 1000;
							Sprite data = (Sprite)AssetManager.itemTipsRegions.get(num);
							// Rows count down from the top, so y is flipped using the row count of
							// layer 0: with 12 rows, cell 3 of row 0 with zero offsets lands at
							// (2, 11).
							spriteBatch.draw(cell + data.offsetX - 1
												,mapRows - row - data.offsetY - 1
												,data.width
												,data.height
												,data);
						}else if(num < 1000){
							Sprite tip = (Sprite)AssetManager.mapTipsRegions.get(num);
							spriteBatch.draw(cell + tip.offsetX - 1
												,mapRows - row - tip.offsetY - 1
												,tip.width
												,tip.height
												,tip);
						}
					}
				}
			}
		}
		
	}
	
	
	
	////////////////////////////////////////////////////////////////
	
	/**
	 * ＃破棄：释放纹理
	 */
	@Override
	public void dispose() {
		// Needs resume() to have run first, since only resume() creates titleTexture.
		titleTexture.dispose();
	}

	/**
	 * ＃ロード
	 */
	@Override
	public void resume() {
		// Each call builds a new texture, and the sprite covers its 960 x 360 pixel region from
		// the origin.
		titleTexture = new Texture(game, "img/mainmenu/title.png", false);
		titleSprite = new Sprite(titleTexture, 0f, 0f, 960f, 360f);
	}
	
	@Override
	public void pause() {
		
	}


}
