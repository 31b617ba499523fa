/*
 * Draws one frame of the detail scene in a 20 by 11.25 world-unit view that follows the script
 * player's camera: a full-view background, a fade filter, a back button and, when text is visible,
 * a dialogue box with typed text, speaker name, portrait and pad icon, plus a choice list once
 * typing ends. Each group gets its own batch begin/end pair because each uses a different texture,
 * and later groups paint over earlier ones. screenX and screenY turn view-relative coordinates
 * into world ones, and drawBox builds framed boxes from uiTipsRegions tiles.
 */
package jp.cysara.detail.render;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class DetailRenderer {
	GL10 gl;
	GlSurfaceInfo view;
	ScriptPlayer state;
	Viewport viewport;
	SpriteBatch batch;
	Texture texture;
	ArrayList quads;
	
	public DetailRenderer(GlSurfaceInfo view, SpriteBatch batch,ScriptPlayer state, Texture texture,ArrayList quads) {
		this.view = view;
		this.state = state;
		// The viewport is 20 by 11.25 units (16:9); its position is copied from the camera here
		// and again on every render so the view keeps following it.
		this.viewport = new Viewport(view, 20.0f, 11.25f);
		this.batch = batch;
		this.texture = texture;
		this.quads = quads;
		viewport.position.x = state.camera.position.x;
		viewport.position.y = state.camera.position.y;
	}

	public void render() {
		viewport.position.x = state.camera.position.x;
		viewport.position.y = state.camera.position.y;
		
		// The GL handle is fetched from the view on every frame rather than kept from
		// construction.
		gl = view.getGl();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		viewport.apply();
		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE as the source factor, colors are expected to be premultiplied, which is why
		// the fade filter below scales all four color components by fadeAlpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		batch.begin(texture);
		gl.glColor4f(1, 1, 1, 1);
		// batch.draw takes a center point, so a 20 by 11.25 quad at the viewport position covers
		// the whole view.
		batch.draw(viewport.position.x, viewport.position.y, 20.0f, 11.25f, (Sprite) quads.get(0));
		batch.end();
		
		batch.begin(AssetManager.tipsTexture);
		gl.glColor4f(state.fadeAlpha, state.fadeAlpha, state.fadeAlpha, state.fadeAlpha);
		// fadeFrames indexes filterRegions directly, picking the filter frame.
		batch.draw(viewport.position.x, viewport.position.y, 20.0f, 11.25f, (Sprite) AssetManager.filterRegions.get(state.fadeFrames));
		batch.end();
		
		batch.begin(AssetManager.tipsTexture);
		gl.glColor4f(1, 1, 1, 1);
		// Back button frame, drawn with the highlighted fill while state.backPressed is set.
		drawBox(15.5f, 10.5f, 19.5f, 10, state.backPressed);
		batch.end();
		
		batch.begin(AssetManager.fontTexture);
		gl.glColor4f(1, 1, 1, 1);
		// The label is centered on x 17.5, the middle of the back box's 15.5 to 19.5 span.
		AssetManager.font.drawText(batch, "返回", screenX(AssetManager.font.getCenteredX(batch, "返回", 0.9f, 17.5f)), screenY(10.2f), 0.9f);
		batch.end();
		
		if (ScriptPlayer.textVisible){
			batch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			// The dialogue box spans 1 to 19 across and 0.75 to 4.25 up.
			drawBox(1, 4.25f, 19, 0.75f, false);
			// For speakerId 12 the name box and portrait are skipped and a full-width space is
			// drawn in place of the name.
			if (state.speakerId != 12){
				drawBox(1,1,5,0.75f, false);
			}
			batch.end();
			
			batch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			// drawTypedText gets typeElapsed so the line is revealed progressively as time passes.
			AssetManager.font.drawTypedText(batch, state.currentLine, screenX(state.charWidth), screenY(3.75f), viewport.position.x - 10.0f, 0.9f,state.typeElapsed);
			if (state.speakerId != 12){
				AssetManager.font.drawText(batch, state.speakerName, AssetManager.font.getCenteredX(batch, state.speakerName, 0.86f, screenX(3.0f)), screenY(0.80f), 0.86f);
			}
			else{
				AssetManager.font.drawText(batch, "　", AssetManager.font.getCenteredX(batch, state.speakerName, 0.86f, screenX(3.0f)), screenY(0.80f), 0.86f);
			}
			batch.end();

			if (state.speakerId != 12){
				batch.begin(AssetManager.graphicsTexture);
				gl.glColor4f(1, 1, 1, 1);
				batch.draw(screenX(3.0f), screenY(3), 3, 3, (Sprite) AssetManager.graphicsRegions.get(state.speakerId));
				batch.end();
			}
			
			batch.begin(AssetManager.controllerTexture);
			gl.glColor4f(1, 1, 1, 1);
			// The pad frame is chosen by elapsedTime.
			Sprite padTexture = AssetManager.padAnimation.getKeyFrame(state.elapsedTime, 0);
			batch.draw(screenX(18.0f), screenY(1), 0.90f, 0.4f,padTexture);
			batch.end();
		}
        
		// Choices appear only in choice mode, once the line is fully typed (typeElapsed at least
		// charSpeed times its length, e.g. 0.05 × 20 = 1.0), with at most one page left, and when
		// entry index 3 does not parse as "true" (parseBoolean gives false for null or any other
		// text).
		if (state.inChoice && state.typeElapsed >= SaveData.charSpeed * state.currentLine.length()  && state.pages.size() <= 1 && !Boolean.parseBoolean((String) state.currentEntry.get(3))){	
        
			batch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			// Choices are stored as label/target pairs, so there are size/2 of them; size 6 gives
			// boxes from 2 to 18 at y 10–9.5, 8–7.5 and 6–5.5.
			for (int i = 0; i < state.choices.size() / 2; i++) {
				drawBox(2, 10 - i*2, 18, 9.5f - i*2, ((Boolean)state.choiceSelected.get(i)).booleanValue());
			}
			batch.end();
			
			batch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			for (int i = 0; i < state.choices.size() / 2; i++) {
				AssetManager.font.drawText(batch, (String) state.choices.get(i*2), screenX(3), screenY(9.7f - i*2), 0.9f);
			}
			batch.end();
		}
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	// Draws a frame box on the screen.
		private void drawBox(float x1, float y1, float x2, float y2, boolean flag) {
			// Corners are converted to world coordinates first; y1 is the top and y2 the bottom,
			// so sy is measured downward.
			x1 = screenX(x1);
			x2 = screenX(x2);
			y1 = screenY(y1);
			y2 = screenY(y2);
			float sx = x2 - x1;
			float sy = y1 - y2;

			// flag picks the highlighted fill (region 9) over the plain one (region 8); the fill
			// is centered in the box.
			if (!flag) {
				batch.draw(x1 + sx / 2.0f, y1 - sy / 2.0f, sx - 0.5f, sy + 0.5f,
						(Sprite) AssetManager.uiTipsRegions.get(8));
			} else {
				batch.draw(x1 + sx / 2.0f, y1 - sy / 2.0f, sx - 0.5f, sy + 0.5f,
						(Sprite) AssetManager.uiTipsRegions.get(9));
			}

			// 上向き
			batch.draw(x1, y1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(0));

			// Rows tile unit-sized pieces: for the back box (15.5, 10.5, 19.5, 10), sx is 4, so a
			// corner, three edge tiles and a corner; sy is 0.5, Math.round gives 1, and no side
			// tiles are drawn.
			for (int i = 0; i < Math.round(sx) - 1; i++) {
				batch.draw(x1 + 1 + i, y1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(1));
			}

			batch.draw(x2, y1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(2));

			// 左右の辺
			for (int i = 0; i < Math.round(sy) - 1; i++) {
				// Side tiles step down one unit at a time from just below the top row.
				batch.draw(x1, y1 - i - 1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(6));

				batch.draw(x2, y1 - i - 1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(7));

			}

			// 下向き
			batch.draw(x1, y2, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(3));

			for (int i = 0; i < Math.round(sx) - 1; i++) {
				batch.draw(x1 + 1 + i, y2, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(4));
			}

			batch.draw(x2, y2, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(5));
		}


		/**
		 * Example: with the viewport at x 10, screenX(17.5) returns 17.5; screenY likewise offsets
		 * by half of 11.25.
		 */
		private float screenX(float x) {
			return viewport.position.x + x - 10.0f;
		}

		private float screenY(float y) {
			return viewport.position.y + y - 5.625f;
		}

}
