/*
 * Draws one frame of a scripted scene with OpenGL ES through a shared sprite batch, reading all
 * scene state from a ScriptRunner. Each draw() first copies the runner's camera position into its
 * own viewport, then draws in separate begin/end passes, each bound to one texture. Layout numbers
 * are given in view units with y pointing up, and toScreenX/toScreenY turn them into world
 * positions relative to the camera, so UI boxes and text stay fixed on screen while the camera
 * moves. drawFrame builds bordered boxes out of unit tiles taken from uiTipsRegions.
 */
package jp.cysara.game.render;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

/**
 * Draws the stage each frame from ScriptRunner state into a 20 x 11.25 unit view, in layers:
 * backdrop, tinted overlay, back button, return label, text window, then choices.
 */
public class StageRenderer {
	ScriptRunner state;
	GlSurfaceInfo glHost;
	Viewport viewport;
	SpriteBatch batch;
	GL10 gl;
	
	Texture backdrop;
	/**
	 * Raw list of Sprite regions on the backdrop texture: index 0 fills the view, and indices 1
	 * and 2 are drawn only in the conditions checked in draw().
	 */
	ArrayList frames;
	
	public StageRenderer(GlSurfaceInfo m, SpriteBatch batch, ScriptRunner gameState, Texture backdrop, ArrayList frames) {
		glHost = m;
		state = gameState;
		viewport = new Viewport(m, 20.0f, 11.25f);
		this.batch = batch;
		this.backdrop = backdrop;
		this.frames = frames;
		//restore camera state
		viewport.position.x = state.camera.position.x;
		viewport.position.y = state.camera.position.y;
	}
	
	public void draw() {
		//update camera
		viewport.position.x = state.camera.position.x;
		viewport.position.y = state.camera.position.y;
		
		//render field scene
		gl = glHost.getGl();
		// Only the color buffer is cleared; the scene draws no depth, so it needs no depth clear.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		
		gl.glEnable(GL10.GL_TEXTURE_2D);		
		viewport.apply();
		
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE adds the source color without scaling it by its alpha, which matches textures and
		// tints with premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		//draw background in batch mode
	    batch.begin(backdrop);
	    gl.glColor4f(1, 1, 1, 1);
	    
	    // batch.draw takes center coordinates: a 20 x 11.25 sprite placed at the camera position
	    // covers the whole view.
	    batch.draw(viewport.position.x, viewport.position.y, 20f, 11.25f, (Sprite) frames.get(0));
		if(state.unlocked) {
			// x is a fixed world value while y follows the camera, so this layer stays put
			// horizontally when the camera pans.
			batch.draw(6.0f, viewport.position.y + 0.02f, 12f, 7.375f, (Sprite)frames.get(1));
			if(!state.solved) {
				batch.draw(7, viewport.position.y, 2.75f, 3.375f, (Sprite)frames.get(2));
			}
		}
	    
	    batch.end();
	    batch.begin(AssetManager.tipsTexture);
	    // All four channels carry fadeAlpha, so the overlay fades evenly. At 0 the result is
	    // dst*(1-0), which leaves the scene unchanged.
	    gl.glColor4f(state.fadeAlpha, state.fadeAlpha, state.fadeAlpha, state.fadeAlpha);
	    // fadeDuration is used directly as the index into filterRegions.
	    batch.draw(viewport.position.x, viewport.position.y, 20f, 11.25f, (Sprite)AssetManager.filterRegions.get(state.fadeDuration));
	    batch.end();
		
		//draw back button
		batch.begin(AssetManager.tipsTexture);
		gl.glColor4f(1, 1, 1, 1);
		// Box from view (15.5, 10.5) to (19.5, 10.0); backPressed selects the pressed fill tile.
		drawFrame(15.5f, 10.5f, 19.5f, 10.0f, state.backPressed);
		batch.end();
		
		//draw return key label
		batch.begin(AssetManager.fontTexture);
		gl.glColor4f(1,  1, 1, 1);
		// 17.5 is the midpoint of the button's 15.5 to 19.5 span, so the label sits centered in
		// it.
		AssetManager.font.drawText(batch, "返回", toScreenX(AssetManager.font.getCenteredX(batch, "返回", 0.9f, 17.5f)), toScreenY(10.2f), 0.9f);
		batch.end();
		
		//text window
		if(ScriptRunner.textVisible) {
			batch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			drawFrame(1, 4.25f, 19, 0.75f, false);
			// speakerId 12 skips the name box, the portrait and the name text.
			if(state.speakerId != 12)
				drawFrame(1, 1, 5, 0.75f, false);
			batch.end();
			batch.begin(AssetManager.fontTexture);
			gl.glColor4f(1,  1, 1, 1);
			// charsShown limits how much of currentLine is typed out so far, which lets the text
			// appear gradually.
			AssetManager.font.drawTypedText(batch, state.currentLine, toScreenX(state.lineWidth), toScreenY(3.75f), viewport.position.x - 10f, 0.9f, state.charsShown);
			if(state.speakerId != 12)
				AssetManager.font.drawText(batch, state.speakerName, AssetManager.font.getCenteredX(batch, state.speakerName, 0.86f, toScreenX(3.0f)), toScreenY(0.8f), 0.86f);
			else
				AssetManager.font.drawText(batch, "　", AssetManager.font.getCenteredX(batch, state.speakerName, 0.86f, toScreenX(3.0f)), toScreenY(0.8f), 0.86f);
			
			batch.end();
			//draw speaker
			if(state.speakerId != 12) {
				batch.begin(AssetManager.graphicsTexture);
				gl.glColor4f(1,  1, 1, 1);
				// graphicsRegions is indexed directly by speakerId.
				batch.draw(toScreenX(3), toScreenY(3), 3, 3, (Sprite)AssetManager.graphicsRegions.get(state.speakerId));
				batch.end();
			}
			//draw controller animation
			batch.begin(AssetManager.controllerTexture);
			gl.glColor4f(1, 1, 1, 1);
			// Frame chosen from elapsed time, so the pad icon animates while the text window is
			// up.
			Sprite controller = AssetManager.padAnimation.getKeyFrame(state.elapsed, 0);
			batch.draw(toScreenX(18), toScreenY(1), 0.9f, 0.4f, controller);
			batch.end();
		}
		
		// Choices appear only while a choice is pending, the current line is fully typed (e.g. 10
		// chars at charSpeed 2 needs charsShown of at least 20), at most one line is queued, and
		// item 3 of currentEvent does not parse as true.
		if(state.inChoice && state.charsShown >= SaveData.charSpeed * state.currentLine.length() && state.lineQueue.size() <= 1 && !Boolean.parseBoolean((String)state.currentEvent.get(3))) {
			//draw the box
			batch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			int i;
			// choices holds pairs with the text at even indices, so size/2 boxes are drawn, each 2
			// units lower: i=0 spans y 10.0 to 9.5, i=1 spans 8.0 to 7.5.
			for(i = 0; i < state.choices.size() / 2; i++) {
				// choiceFlags.get(i) picks the highlighted fill for box i.
				drawFrame(2.0f, 10.0f - i * 2, 18.0f, 9.5f - i * 2, ((Boolean) state.choiceFlags.get(i)).booleanValue());
			}
			batch.end();
			//render text
			batch.begin(AssetManager.fontTexture);
			gl.glColor4f(1,  1, 1, 1);
			
			for(i = 0; i < state.choices.size() / 2; i++) {
				// y of 9.7 - 2i places each label inside its box from the loop above.
				AssetManager.font.drawText(batch, (String)state.choices.get(i * 2), toScreenX(3), toScreenY(9.7f - i * 2), 0.9f);
			}
			batch.end();
		}
		
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * (x1, y1) is the top-left and (x2, y2) the bottom-right corner in view units; flag chooses
	 * fill tile 9 over 8.
	 */
	private void drawFrame(float x1, float y1, float x2, float y2, boolean flag) {
		//get corners' screen pos
		float xl = toScreenX(x1);
		float xr = toScreenX(x2);
		float yt = toScreenY(y1);
		float yb = toScreenY(y2);
		float w = xr - xl;
		float h = yt - yb;
		//draw fill
		if(!flag)
			batch.draw(w / 2 + xl, yt - h / 2, w - 0.5f, h + 0.5f, (Sprite)AssetManager.uiTipsRegions.get(8));
		else
			batch.draw(w / 2 + xl, yt - h / 2, w - 0.5f, h + 0.5f, (Sprite)AssetManager.uiTipsRegions.get(9));
		//draw corners and edges
		batch.draw(xl, yt, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(0));
		// Math.round(w) - 1 unit tiles fill the gap between corners; the back button is 4 wide,
		// giving 3 tiles at xl+1 to xl+3 with the right corner at xl+4.
		for(int i = 0; i < Math.round(w) - 1; i++)
			batch.draw(xl + 1 + i, yt, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(1));
		batch.draw(xr, yt, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(2));
		// For a 0.5-high box Math.round(0.5f) is 1, so no side tiles are drawn and only the corner
		// rows show.
		for(int i = 0; i < Math.round(h) - 1; i++) {
			batch.draw(xl, yt - i - 1, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(6));
			batch.draw(xr, yt - i - 1, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(7));
		}
		batch.draw(xl, yb, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(3));
		for(int i = 0; i < Math.round(w) - 1; i++)
			batch.draw(xl + 1 + i, yb, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(4));
		batch.draw(xr, yb, 1, 1, (Sprite)AssetManager.uiTipsRegions.get(5));
	}

	private float toScreenX(float x) {
		// View x 0 maps to camera x - 10 and view x 10 to the camera center; toScreenY does the
		// same with half of 11.25.
		return viewport.position.x + x - 20.0f / 2.0f;
	}
	private float toScreenY(float y) {
		return viewport.position.y + y - 11.25f / 2.0f;
	}
}
