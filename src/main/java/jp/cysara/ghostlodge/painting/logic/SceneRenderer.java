/*
 * Draws one frame of the scene on each draw() call, reading positions, flags and text from a
 * ScriptPlayer without changing it. The viewport first copies the script camera's position, then
 * layers are drawn back to front, each in its own begin/end batch for one texture: base sprites
 * from the supplied texture set, a full-view filter tinted by fadeAlpha, and the back button frame
 * and label. While text is typing it adds the message box, speaker name, portrait and animated pad
 * hint, and last any choice frames and their texts. Layout uses offsets in a 20 x 11.25 view,
 * which toScreenX and toScreenY turn into world coordinates.
 */
package jp.cysara.ghostlodge.painting.logic;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

/**
 * ScriptPlayer の状態と座標を参照してシーンを描画する。
 *
 * SpriteBatch を通じて OpenGL ES (GL10) へ描画する。
 */
public class SceneRenderer {
	GlSurfaceInfo glProvider;
	GL10 gl;
	Viewport viewport;
	Texture textureSet;
	SpriteBatch spriteBatch;
	/**
	 * Read by position: entries 0 to 3 are cast to Sprite in draw(), so the list needs at least
	 * four Sprite entries.
	 */
	ArrayList spriteRegions;
	ScriptPlayer script;

	public SceneRenderer(GlSurfaceInfo glProvider, SpriteBatch spriteBatch, ScriptPlayer scriptRef,
			Texture textures, ArrayList spriteRegions) {
		super();
		this.glProvider = glProvider;
		this.script = scriptRef;
		// The half sizes of this 20 x 11.25 view, 10 and 5.625, are the constants subtracted in
		// toScreenX and toScreenY.
		this.viewport = new Viewport(this.glProvider, 20.0f, 11.25f);
		this.spriteBatch = spriteBatch;
		this.textureSet = textures;
		this.spriteRegions = spriteRegions;
		// Seeded here so the viewport matches the camera even before the first draw().
		viewport.position.x = script.camera.position.x;
		viewport.position.y = script.camera.position.y;
	}

	public void draw() {
		// Follows the camera every frame, so CAMERAMOVE commands scroll the whole scene.
		viewport.position.x = script.camera.position.x;
		viewport.position.y = script.camera.position.y;
		gl = glProvider.getGl();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		viewport.apply();
		gl.glEnable(GL10.GL_BLEND);
		// Source colour is not multiplied by its alpha, so glColor4f must scale all four channels
		// together for a tint to fade evenly.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		spriteBatch.begin(this.textureSet);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Region 2 is drawn at the full 20 x 11.25 view size, so it covers the whole view.
		spriteBatch.draw(this.viewport.position.x, this.viewport.position.y,
				20.0f, 11.25f, (Sprite) this.spriteRegions.get(2));
		spriteBatch.draw(script.speakerBoxX, script.speakerBoxY, 9.5f, 6.5f,
				(Sprite) this.spriteRegions.get(3));

		if (!script.hideOptionBox) {
			spriteBatch.draw(script.optionBoxX, script.optionBoxY, 9.5f, 6.5f,
					(Sprite) this.spriteRegions.get(1));
		}
		// Region 0 shares the speaker box position with region 3 but is larger and drawn last, so
		// it sits on top of regions 3 and 1.
		spriteBatch.draw(script.speakerBoxX, script.speakerBoxY, 13.5f, 10.5f,
				(Sprite) this.spriteRegions.get(0));
		spriteBatch.end();

		spriteBatch.begin(AssetManager.tipsTexture);
		// All four channels take fadeAlpha, so at 1.0 the filter fully covers the scene and at 0.0
		// it adds nothing.
		gl.glColor4f(script.fadeAlpha, script.fadeAlpha, script.fadeAlpha,
				script.fadeAlpha);

		// backgroundIndex picks the filter and is set by the fadein and fadeout effects.
		spriteBatch
				.draw(this.viewport.position.x, this.viewport.position.y,
						20.0f, 11.25f,
						(Sprite) AssetManager.filterRegions
								.get(script.backgroundIndex));
		spriteBatch.end();

		spriteBatch.begin(AssetManager.tipsTexture);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		drawFrame(15.5f, 10.5f, 19.5f, 10.0f, script.backPressed);
		spriteBatch.end();

		spriteBatch.begin(AssetManager.fontTexture);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		String backLabel = "返回";
		// Centred on x 17.5, the midpoint of the back frame's 15.5 to 19.5 span.
		AssetManager.font.drawText(spriteBatch, backLabel, this.toScreenX(AssetManager.font
				.getCenteredX(spriteBatch, backLabel, 0.9f, 17.5f)), this.toScreenY(10.2f), 0.9f);
		spriteBatch.end();

		if (script.typing) {
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			// The speaker name frame is drawn only when a speaker is set. SPEAKER_KIND_NONE means
			// no portrait and no name frame.
			drawFrame(1.0f, 4.25f, 19.0f, 0.75f, false);
			if (script.speakerKind != ScriptPlayer.SPEAKER_KIND_NONE) {
				drawFrame(1.0f, 1.0f, 5.0f, 0.75f, false);
			}
			spriteBatch.end();

			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// The start x comes from fontSize, which showMessage sets to 6.0 with a speaker or
			// 2.25 without, leaving room for the portrait at x 3.0.
			AssetManager.font.drawTypedText(spriteBatch, script.currentLine,
					this.toScreenX(script.fontSize), this.toScreenY(3.75f), viewport.position.x - 10.0f,
					0.9f, script.charTimer);
			if (script.speakerKind != ScriptPlayer.SPEAKER_KIND_NONE) {
				AssetManager.font.drawText(spriteBatch, script.speakerName,
						AssetManager.font.getCenteredX(spriteBatch,
								script.speakerName, 0.86f,
								this.toScreenX(3.0f)),
						this.toScreenY(0.8f), 0.86f);
			} else {
				// With no speaker a full-width blank is drawn, but its centring still measures
				// speakerName.
				AssetManager.font.drawText(spriteBatch, "　",
						AssetManager.font.getCenteredX(spriteBatch,
								script.speakerName, 0.86f,
								this.toScreenX(3.0f)),
						this.toScreenY(0.8f), 0.86f);
			}
			spriteBatch.end();

			if (script.speakerKind != ScriptPlayer.SPEAKER_KIND_NONE) {
				spriteBatch.begin(AssetManager.graphicsTexture);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				// speakerKind picks the portrait region. It is never SPEAKER_KIND_NONE here
				// because of the check above.
				spriteBatch
						.draw(this.toScreenX(3.0f), this.toScreenY(3.0f), 3.0f, 3.0f,
								(Sprite) AssetManager.graphicsRegions
										.get(script.speakerKind));
				spriteBatch.end();
			}

			spriteBatch.begin(AssetManager.controllerTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			Sprite controllerSprite = (Sprite) AssetManager.padAnimation
					.getKeyFrame(script.elapsedTime, 0);
			spriteBatch.draw(this.toScreenX(18.0f), this.toScreenY(1.0f), 0.9f, 0.4f,
					controllerSprite);
			spriteBatch.end();
		}

		// Choices appear only when the current line is fully typed, at most one line is queued and
		// entry column 3 is not "true". For example, with charSpeed 0.05 and a 20-character line,
		// that is once charTimer reaches 1.0.
		if (script.choiceMode
				&& script.charTimer >= SaveData.charSpeed
						* script.currentLine.length()
				&& script.lineQueue.size() <= 1
				&& !Boolean.parseBoolean((String) script.currentEntry.get(3))) {
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// choices holds pairs, so size/2 rows are drawn. Row c spans y 10-2c to 9.5-2c, so c=1
			// gives 8.0 to 7.5. choiceSelected starts with three entries.
			for (int c = 0; c < script.choices.size() / 2; c++) {
				drawFrame(2.0f,
						10.0f - c * 2, 18.0f, 9.5f - c * 2,
						((Boolean) script.choiceSelected.get(c)).booleanValue());
			}
			spriteBatch.end();

			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			for (int c = 0; c < script.choices.size() / 2; c++) {
				// Only the even index of each pair is shown as text.
				AssetManager.font.drawText(spriteBatch, (String) script.choices
						.get(c * 2), this.toScreenX(3.0f), this.toScreenY(9.7f - c * 2),
						0.9f);
			}
			spriteBatch.end();
		}
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Edges are view offsets and are converted to world coordinates first. top must exceed bottom
	 * for a positive height. The frame is a fill stretched between the edges plus 1x1 border
	 * tiles: corners 0, 2, 3 and 5, top edge 1, bottom edge 4, left side 6 and right side 7. For
	 * the back frame, width 4 gives three top tiles, and height 0.5 rounds to 1, so no side tiles
	 * are drawn.
	 */
	private void drawFrame(float left, float top, float right, float bottom,
			boolean selected) {

		left = this.toScreenX(left);
		right = this.toScreenX(right);
		top = this.toScreenY(top);
		bottom = this.toScreenY(bottom);
		float width = right - left;
		float height = top - bottom;

		if (!selected) {
			// The fill is centred on the frame's midpoint, 0.5 narrower and 0.5 taller than the
			// edges. Region 9 marks a selected frame and region 8 an unselected one.
			spriteBatch.draw(left + width / 2.0f, top - height / 2.0f, width
					- 0.5f, height + 0.5f,
					(Sprite) AssetManager.uiTipsRegions.get(8));
		} else {
			spriteBatch.draw(left + width / 2.0f, top - height / 2.0f, width
					- 0.5f, height + 0.5f,
					(Sprite) AssetManager.uiTipsRegions.get(9));
		}
		spriteBatch.draw(left, top, 1.0f, 1.0f,
				(Sprite) AssetManager.uiTipsRegions.get(0));
		// Math.round(width)-1 tiles fill the gap between the two corners, one unit apart.
		for (int w = 0; w < Math.round(width) - 1; w++) {
			spriteBatch.draw(left + 1.0f + w, top, 1.0f, 1.0f,
					(Sprite) AssetManager.uiTipsRegions.get(1));
		}
		spriteBatch.draw(right, top, 1.0f, 1.0f,
				(Sprite) AssetManager.uiTipsRegions.get(2));
		for (int h = 0; h < Math.round(height) - 1; h++) {
			spriteBatch.draw(left, top - h - 1.0f, 1.0f, 1.0f,
					(Sprite) AssetManager.uiTipsRegions.get(6));
			spriteBatch.draw(right, top - h - 1.0f, 1.0f, 1.0f,
					(Sprite) AssetManager.uiTipsRegions.get(7));
		}
		spriteBatch.draw(left, bottom, 1.0f, 1.0f,
				(Sprite) AssetManager.uiTipsRegions.get(3));
		for (int w = 0; w < Math.round(width) - 1; w++) {
			spriteBatch.draw(left + 1.0f + w, bottom, 1.0f, 1.0f,
					(Sprite) AssetManager.uiTipsRegions.get(4));
		}
		spriteBatch.draw(right, bottom, 1.0f, 1.0f,
				(Sprite) AssetManager.uiTipsRegions.get(5));
	}

	private float toScreenX(float value) {
		return viewport.position.x + value - 10.0f;
	}

	private float toScreenY(float value) {
		return viewport.position.y + value - 5.625f;
	}

}
