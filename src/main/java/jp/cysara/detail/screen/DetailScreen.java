/*
 * Runs a story script through StoryScene over a single background image and turns touches into
 * script actions. update caps the frame delta, sends touches to updateDetail while text is active,
 * or to updateNormal when it is not and StoryScene.state is 1, then always advances the scene.
 * Buttons work as press/release pairs: touch down inside an area sets a flag, touch up acts only
 * if it also lands inside that area, and every release clears the flag. resume loads the texture
 * and builds the renderer that present uses, so present needs resume to have run first; pause
 * disposes the texture.
 */
package jp.cysara.detail.screen;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class DetailScreen extends BaseScene{
	// UI size
	final float viewWidth = 20.0f;
	final float viewHeight = 11.25f;
	SceneRenderer renderer;
	Texture texture;
	ArrayList quads;
	Viewport viewport;
	Vector2 pointer;
	SpriteBatch batch;
	StoryScene state;

	// touch areas
	Rect textArea;
	/**
	 * One rectangle for each of the first three choice slots, stepping down by 2 units per slot.
	 */
	ArrayList choiceAreas;
	Rect backArea;
	Rect rightAnswerArea;

	
	public DetailScreen(GameContext context,String scriptname,long seconds,ArrayList params,boolean playerRunning) {
		super(context);
		this.viewport =  new Viewport(glGraphics, 20.0f, 11.25f);
		this.pointer =  new Vector2();
		this.batch =  new SpriteBatch(glGraphics, 10000);
		// The scene receives this screen so it can call back into it.
		this.state = new StoryScene(this, context,scriptname,seconds,params,playerRunning);
		// set up areas
		this.textArea = new Rect(6f, 0f, 13, 4.5f);
		this.choiceAreas = new ArrayList();
		for (int i = 0; i < 3; i++){
			this.choiceAreas.add(new Rect(2, 9 - i * 2, 16, 1.5f));
		}
		this.backArea = new Rect(15.5f,9.5f,4,1.5f);
		this.rightAnswerArea = new Rect(7,2.5f,1.0f,1.0f);
	}

	@Override
	public void update(float deltaTime) {
		// Capping the delta keeps a long stall from jumping the script: a 0.5 s frame is treated
		// as 0.1 s.
		if (deltaTime > 0.1f)
			deltaTime = 0.1f;
		// Input handling differs by whether text is shown.
		if (!StoryScene.textActive){
			// For any other state value no touches are read this frame.
			if (StoryScene.state == 1){
				updateNormal(deltaTime);
			}
		}
		else{
			updateDetail(deltaTime);
		}
		// The scene advances on every frame, whichever input branch ran.
		state.update(deltaTime);
	}
	
	// Handles touches while no text is shown.
	public void updateNormal(float deltaTime){
		List touchEvents = game.getInputHandler().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent) touchEvents.get(i);

			// touch down
			if (event.type == 0) {
				pointer.set(event.x, event.y);
				// toWorld converts the pointer in place from touch pixels to world units, the
				// space the areas are defined in.
				viewport.toWorld(pointer);
				if (Collision.pointInRect(backArea, pointer)){
					state.backPressed = true;
				}
				// The answer area can be armed only while solved is false, so after one
				// successful release it stays inert until solved is cleared.
				if (Collision.pointInRect(rightAnswerArea, pointer) && !state.solved){
					state.answerPressed = true;
				}
			}
	
			// drag
			if (event.type == 2) {
				pointer.set(event.x, event.y);
				viewport.toWorld(pointer);
			}
	
			// touch up
			if (event.type == 1) {
				pointer.set(event.x, event.y);
				viewport.toWorld(pointer);
				// Back fires only if press and release are both in backArea; it plays sound 0 and
				// starts a fade out toward 1.0.
				if (state.backPressed){
					if (Collision.pointInRect(backArea, pointer)){
						AssetManager.playSound(0);
						state.fadeTarget = 1.0f;
						state.fadingOut = true;
					}
				}
				state.backPressed = false;
				if (state.answerPressed){
					if (Collision.pointInRect(rightAnswerArea, pointer)){
						state.solved = true;
						// A successful release marks the scene solved and loads the "BONSAIRIGHT"
						// timeline.
						state.loadTimeline("BONSAIRIGHT");
					}
				}
				state.answerPressed = false;
			}
		}

	}
	
	// Handles touches while text is shown: advancing the text and picking options.
	public void updateDetail(float deltaTime){
		List touchEvents = game.getInputHandler().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent) touchEvents.get(i);

			// touch down
			if (event.type == 0) {
				pointer.set(event.x, event.y);
				viewport.toWorld(pointer);
				if (Collision.pointInRect(textArea, pointer)){
					state.textPressed = true;
					// continue goes on to the rest of this frame's events.
					continue;
				}
				// Choice presses count only in choice mode, once the line is fully typed and at
				// most one text piece remains.
				if (state.choiceMode && state.textTime >= SaveData.charSpeed * state.currentLine.length() && state.textPieces.size() <= 1){
					for (int j = 0; j < state.choices.size() / 2; j++){
						if (Collision.pointInRect((Rect) choiceAreas.get(j), pointer)){
							// The slot stays marked until the next release.
							state.choiceSelected.set(j, true);
							// break ends the search; the rest of this frame's events are still
							// read.
							break;
						}
					}
				}
			}
	
			// drag
			if (event.type == 2) {
				pointer.set(event.x, event.y);
				viewport.toWorld(pointer);
			}
	
			// touch up
			if (event.type == 1) {
				pointer.set(event.x, event.y);
				viewport.toWorld(pointer);
				// The text advances only if press and release both land in textArea.
				if (state.textPressed){
					if (Collision.pointInRect(textArea, pointer)){
						state.advanceText();
					}
				}
				state.textPressed = false;
				if (state.choiceMode == true && state.textTime >= SaveData.charSpeed * state.currentLine.length() && state.textPieces.size() <= 1){
					for (int j = 0; j < state.choices.size() / 2; j++){
						if (((Boolean) state.choiceSelected.get(j)).booleanValue()){
							if (Collision.pointInRect((Rect) choiceAreas.get(j), pointer)){
								AssetManager.playSound(0);
									// The odd index of each pair holds the branch name; the string
									// "null" means no branch, so the text just advances.
									String branchName =  (String) state.choices.get(j * 2 + 1);
									if (branchName.equals("null")){
										state.choiceMode = false;
										state.advanceText();
									}
									else{
										state.choiceMode = false;
										state.advanceText();
										state.pendingCommands.clear();
										// The command is the branch name plus "_" plus that flag's
										// stored value; branch "A" with flag 2 gives "A_2".
										state.pendingCommands.add(branchName + "_" + SaveData.flags.get(branchName));
										state.selectBlock(state.pendingCommands, null, 5);
									}
							}
						}
					}
					// Every release in choice mode clears all marks, so a press that slid off its
					// option does nothing.
					for (int j = 0; j < state.choices.size() / 2; j++){
						state.choiceSelected.set(j, false);
					}
				}
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		renderer.draw();
	}

	@Override
	public void pause() {
		// resume recreates this texture along with the quad list and renderer.
		this.texture.dispose();
	}

	@Override
	public void resume() {
		this.texture = new Texture(game, "img/detail/bonsairight.png", true);
		this.quads = new ArrayList();
		// One sprite covers the whole 960 by 540 image and is quad 0, which the renderer draws as
		// the background.
		quads.add(new Sprite(texture, 0, 0, 960, 540));
		this.renderer = new SceneRenderer(glGraphics, batch, state, texture, quads);
	}

	@Override
	public void dispose() {

	}

}
