/*
 * Draws a ScenePlayer's current state each frame with OpenGL ES 1.x. render first moves the
 * viewport to the player's camera. It then draws in layers, each batch bound to one texture so
 * later batches cover earlier ones: background images, the fade overlay, the back button, the
 * message window while text is typing, and any choice frames. Positions are given in a 20 by 11.25
 * view whose origin is its lower-left corner, and toScreenX and toScreenY turn them into world
 * coordinates.
 */
package jp.cysara.scene;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class SceneRenderer {

	Viewport viewport;
	GlSurfaceInfo graphics;
	SpriteBatch spriteRenderer;
	ScenePlayer scene;
	ArrayList images;
	Texture texture;
	GL10 gl;

	public SceneRenderer(GlSurfaceInfo graphics, SpriteBatch spriteRenderer, ScenePlayer scene,
			Texture texture, ArrayList images) {
		this.graphics = graphics;
		this.scene = scene;
		// The same 20 by 11.25 size that the player's camera and both conversion methods assume.
		viewport = new Viewport(graphics, 20.0f, 11.25f);
		this.spriteRenderer = spriteRenderer;
		this.texture = texture;
		this.images = images;
		viewport.position.x = scene.camera.position.x;
		viewport.position.y = scene.camera.position.y;
	}

	public void render() {
		viewport.position.x = scene.camera.position.x;
		viewport.position.y = scene.camera.position.y;
		gl = graphics.getGl();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		viewport.apply();
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending, which is why the overlay sets all four colour components
		// to alpha: at 0.5 it adds half its colour and keeps half the scene beneath.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		spriteRenderer.begin(texture);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// images 1 fills the lower half of the view and images 0, drawn last in this batch, the
		// upper half.
		spriteRenderer.draw(viewport.position.x, viewport.position.y - 2.8125f, 20.0f, 5.625f,
				(Sprite) images.get(1));
		spriteRenderer.draw(viewport.position.x, scene.lineY, 20.0f, 9.0f, (Sprite) images.get(2));
		if (scene.inputReady) {
			spriteRenderer.draw(10.5f, scene.lineY + 2.8125f, 3.0f, 4.0f, (Sprite) images.get(3));
		}
		spriteRenderer.draw(viewport.position.x, viewport.position.y + 2.8125f, 20.0f, 5.625f,
				(Sprite) images.get(0));
		spriteRenderer.end();

		// The overlay comes before the button and the message window, so those stay unfaded.
		spriteRenderer.begin(AssetManager.tipsTexture);
		gl.glColor4f(scene.alpha, scene.alpha, scene.alpha, scene.alpha);
		spriteRenderer.draw(viewport.position.x, viewport.position.y, 20.0f, 11.25f,
				(Sprite) AssetManager.filterRegions.get(scene.fadeColor));
		spriteRenderer.end();

		spriteRenderer.begin(AssetManager.tipsTexture);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		drawFrame(15.5f, 10.5f, 19.5f, 10.0f, scene.backPressed);
		spriteRenderer.end();

		spriteRenderer.begin(AssetManager.fontTexture);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Centred on 17.5, the middle of the 15.5 to 19.5 button frame.
		AssetManager.font.drawText(spriteRenderer, "返回", toScreenX(AssetManager.font.getCenteredX(
				spriteRenderer, "返回", 0.9f, 17.5f)), toScreenY(10.2f), 0.9f);
		spriteRenderer.end();

		if (ScenePlayer.typing) {
			spriteRenderer.begin(AssetManager.tipsTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			drawFrame(1.0f, 4.25f, 19.0f, 0.75f, false);
			// The name frame, speaker name and portrait are drawn only when portraitId is not 12.
			if (scene.portraitId != 12) {
				drawFrame(1.0f, 1.0f, 5.0f, 0.75f, false);
			}
			spriteRenderer.end();

			spriteRenderer.begin(AssetManager.fontTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			AssetManager.font.drawTypedText(spriteRenderer, scene.currentLine, toScreenX(scene.textX),
					toScreenY(3.75f), viewport.position.x - 10.0f, 0.9f, scene.textTimer);
			if (scene.portraitId != 12) {
				AssetManager.font.drawText(spriteRenderer, scene.speaker, AssetManager.font.getCenteredX(
						spriteRenderer, scene.speaker, 0.86f, toScreenX(3.0f)), toScreenY(0.8f),
						0.86f);
			} else {
				// A blank is drawn in place of the speaker name.
				AssetManager.font.drawText(spriteRenderer, "　", AssetManager.font.getCenteredX(spriteRenderer,
						scene.speaker, 0.86f, toScreenX(3.0f)), toScreenY(0.8f), 0.86f);
			}
			spriteRenderer.end();
			if (scene.portraitId != 12) {
				spriteRenderer.begin(AssetManager.graphicsTexture);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				spriteRenderer.draw(toScreenX(3.0f), toScreenY(3.0f), 3.0f, 3.0f,
						(Sprite) AssetManager.graphicsRegions.get(scene.portraitId));
				spriteRenderer.end();
			}

			spriteRenderer.begin(AssetManager.controllerTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			Sprite animFrame = AssetManager.padAnimation.getKeyFrame(scene.elapsed, 0);
			spriteRenderer.draw(toScreenX(18.0f), toScreenY(1.0f), 0.9f, 0.4f, animFrame);
			spriteRenderer.end();
		}

		// Uses the same fully-typed test as advanceText, plus a last line and an unchained
		// message, so the options appear only while the final line of a choice prompt stays on
		// screen.
		if (scene.inChoice && scene.textTimer >= SaveData.charSpeed * scene.currentLine.length()
				&& scene.pendingLines.size() <= 1
				&& !Boolean.parseBoolean((String) scene.currentMessage.get(3))) {
			spriteRenderer.begin(AssetManager.tipsTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// Options come in pairs and only the first of each pair is drawn; each row is 2 units
			// lower, so row 1's frame spans 8 to 7.5 with its text at 7.7.
			for (int i = 0; i < scene.choices.size() / 2; i++) {
				drawFrame(2.0f, 10 - 2 * i, 18.0f, 9.5f - 2 * i, ((Boolean) scene.choiceSelected
						.get(i)).booleanValue());
			}
			spriteRenderer.end();
			spriteRenderer.begin(AssetManager.fontTexture);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			for (int i = 0; i < scene.choices.size() / 2; i++) {
				AssetManager.font.drawText(spriteRenderer, (String) scene.choices.get(2 * i),
						toScreenX(3.0f), toScreenY(9.7f - 2 * i), 0.9f);
			}
			spriteRenderer.end();
		}
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Builds a box from tiles: a fill (region 9 when selected, else 8), four corners, and 1-unit
	 * edge tiles repeated round(size) minus 1 times. The back frame is 4 wide and 0.5 tall, which
	 * gives 3 tiles on each horizontal edge and, since round(0.5) is 1, no side tiles.
	 */
	private void drawFrame(float x1, float y1, float x2, float y2, boolean selected) {
		float left = toScreenX(x1);
		float right = toScreenX(x2);
		float top = toScreenY(y1);
		float bottom = toScreenY(y2);
		float width = right - left;
		float height = top - bottom;
		if (!selected) {
			spriteRenderer.draw(width / 2.0f + left, top - height / 2.0f, width - 0.5f,
					height + 0.5f, (Sprite) AssetManager.uiTipsRegions.get(8));
		} else {
			spriteRenderer.draw(width / 2.0f + left, top - height / 2.0f, width - 0.5f,
					height + 0.5f, (Sprite) AssetManager.uiTipsRegions.get(9));
		}
		spriteRenderer.draw(left, top, 1.0f, 1.0f, (Sprite) AssetManager.uiTipsRegions.get(0));
		for (int i = 0; i < Math.round(width) - 1; i++) {
			spriteRenderer.draw(1.0f + left + i, top, 1.0f, 1.0f,
					(Sprite) AssetManager.uiTipsRegions.get(1));
		}
		spriteRenderer.draw(right, top, 1.0f, 1.0f, (Sprite) AssetManager.uiTipsRegions.get(2));
		for (int i = 0; i < Math.round(height) - 1; i++) {
			spriteRenderer.draw(left, top - i - 1.0f, 1.0f, 1.0f,
					(Sprite) AssetManager.uiTipsRegions.get(6));
			spriteRenderer.draw(right, top - i - 1.0f, 1.0f, 1.0f,
					(Sprite) AssetManager.uiTipsRegions.get(7));
		}
		spriteRenderer.draw(left, bottom, 1.0f, 1.0f, (Sprite) AssetManager.uiTipsRegions.get(3));
		for (int i = 0; i < Math.round(width) - 1; i++) {
			spriteRenderer.draw(1.0f + left + i, bottom, 1.0f, 1.0f,
					(Sprite) AssetManager.uiTipsRegions.get(4));
		}
		spriteRenderer.draw(right, bottom, 1.0f, 1.0f, (Sprite) AssetManager.uiTipsRegions.get(5));
	}

	/**
	 * The viewport position is the view's centre, so subtracting half the width and height gives
	 * the lower-left origin; with the viewport at (10, 5.625) both methods return their input.
	 */
	private float toScreenX(float worldX) {
		return viewport.position.x + worldX - 10.0f;
	}

	private float toScreenY(float worldY) {
		return viewport.position.y + worldY - 5.625f;
	}
}
