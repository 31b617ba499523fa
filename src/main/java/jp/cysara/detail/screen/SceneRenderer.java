/*
 * Draws one frame of a story scene with OpenGL ES 1.0 and a sprite batch. Layers go in a fixed
 * order: background, a tinted filter, the back button, then the message box, speaker name,
 * portrait and advance prompt while text is active, then choice frames and labels once a choice is
 * ready. Each layer has its own begin/end pair because each uses a different texture. Layout is
 * given in view units and converted by toScreenX/toScreenY, so everything follows the scene camera
 * copied into the viewport at the start of draw.
 */
package jp.cysara.detail.screen;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;

public class SceneRenderer {
	  GL10 gl;
	  Viewport viewport;
	  SpriteBatch drawer;
	  Texture atlas;
	  ArrayList sprites;
	  StoryScene scene;
	  GlSurfaceInfo glProvider;
	  public SceneRenderer(GlSurfaceInfo p, SpriteBatch b,  StoryScene s, Texture t, ArrayList l)
	    {
	        glProvider = p;
	        scene = s;
	        // 20 by 11.25 view units; the half sizes 10 and 5.625 are the offsets used by
	        // toScreenX and toScreenY.
	        viewport = new Viewport(p, 20, 11.25f);
	        drawer = b;
	        atlas = t;
	        sprites = l;
	        viewport.position.x = scene.camera.position.x;
	        viewport.position.y = scene.camera.position.y;
	    }
	  public void draw() {
	    // Re-copied every frame so camera moves started by CAMERAMOVE scroll the view.
	    viewport.position.x = scene.camera.position.x;
	    viewport.position.y = scene.camera.position.y;
	    gl = glProvider.getGl();
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);   
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	    viewport.apply();
	    gl.glEnable(GL10.GL_BLEND);
	    // Source colour is added unscaled, so colours are treated as premultiplied by alpha; the
	    // filter below sets all four channels to overlayAlpha to match.
	    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    
	    // 背景を描く
	    drawer.begin(atlas);
	    gl.glColor4f(1, 1, 1, 1);
	    // Entry 0 of the sprite list is the background, centred on the viewport and filling the
	    // whole 20 by 11.25 view.
	    drawer.draw(viewport.position.x, viewport.position.y, 20, 11.25f, (Sprite) sprites.get(0));
	    drawer.end();

	    // フィルターを描く
	    drawer.begin(AssetManager.tipsTexture);
	    // With overlayAlpha 1 the filter fully covers the background; at 0.5 it is drawn at half
	    // strength; at 0 it adds nothing.
	    gl.glColor4f(scene.overlayAlpha,scene.overlayAlpha,scene.overlayAlpha,scene.overlayAlpha);
	    drawer.draw(viewport.position.x, viewport.position.y, 20, 11.25f, (Sprite)AssetManager.filterRegions.get(scene.overlayIndex));
	    drawer.end();

	    // 選択UIを描く
	    drawer.begin(AssetManager.tipsTexture);
	    gl.glColor4f(1, 1, 1, 1);
	    drawFrame(15.5f, 10.5f, 19.5f, 10.0f, scene.backPressed);
	    drawer.end();

	    // フォントを描く
	    drawer.begin(AssetManager.fontTexture);
	    gl.glColor4f(1, 1, 1, 1);
	    // 17.5 is the midpoint of the back frame's x range 15.5 to 19.5, so the label is centred
	    // in it.
	    AssetManager.font.drawText(drawer, "返回", toScreenX(AssetManager.font.getCenteredX(drawer, "返回", 0.9f, 17.5f)), toScreenY(10.2f), 0.9f);
	    drawer.end();

	    if(scene.textActive) {
	    // メッセージフレームを描く
	        drawer.begin(AssetManager.tipsTexture);
	        gl.glColor4f(1, 1, 1, 1);
	        drawFrame(1, 4.25f, 19, 0.75f, false);
	    // 話し手枠を描く
	        if(scene.speakerType != 12) {
	            drawFrame(1, 1, 5, 0.75f, false);
	        }
	        drawer.end();
	    // フォントを描く
	        drawer.begin(AssetManager.fontTexture);
	        gl.glColor4f(1, 1, 1, 1);
	        // textTime is passed so the line is revealed over time; viewport.position.x - 10 is
	        // the view's left edge in world x.
	        AssetManager.font.drawTypedText(drawer, scene.currentLine, toScreenX(scene.textX),
	        		toScreenY(3.75f), viewport.position.x-10, 0.9f, scene.textTime);
	        if(scene.speakerType != 12) {
	            AssetManager.font.drawText(drawer , scene.speakerName,
	            		AssetManager.font.getCenteredX(drawer, scene.speakerName, 0.86f, toScreenX(3)), toScreenY(0.8f), 0.86f);
	        } else {
	            // For speaker type 12 a full-width space is drawn instead of the name.
	            AssetManager.font.drawText(drawer , "　", AssetManager.font.getCenteredX(drawer, scene.speakerName, 0.86f,
	            		toScreenX(3)), toScreenY(0.8f), 0.86f);
	        }
	        drawer.end();
	    // 人物グラフィックを描く
	        if(scene.speakerType != 12) {
	            drawer.begin(AssetManager.graphicsTexture);
	            gl.glColor4f(1,1,1,1);
	            drawer.draw(toScreenX(3), toScreenY(3), 3, 3, (Sprite) AssetManager.graphicsRegions.get(scene.speakerType));
	            drawer.end();
	        }
	    // トリガーを描く
	        drawer.begin(AssetManager.controllerTexture);
	        gl.glColor4f(1,1,1,1);
	        // The prompt animation is keyed on the scene's total elapsed time.
	        Sprite triggerSprite = AssetManager.padAnimation.getKeyFrame(scene.elapsedTime, 0);
	        drawer.draw(toScreenX(18), toScreenY(1), 0.9f, 0.4f, triggerSprite);
	        drawer.end();
	    }
	    
	    // 選択肢を描く
	    if(scene.choiceMode && scene.textTime >= SaveData.charSpeed * scene.currentLine.length() && (scene.textPieces.size() <= 1 && !Boolean.parseBoolean((String)scene.currentEntry.get(3)))) {
	        // 選択肢UIを描く
	        drawer.begin(AssetManager.tipsTexture);
	        // Choices appear only after the last piece of the current line has been fully typed
	        // and the entry has no follow-up message.
	        gl.glColor4f(1,1,1,1);
	        for(int i=0;i<scene.choices.size()/2;++i) {
	            // Each choice frame is 2 units below the previous one; for example i = 1 spans y
	            // 8.0 to 7.5.
	            drawFrame(2, 10.0f-(i*2), 18, 9.5f-(i*2),
	            		((Boolean) scene.choiceSelected.get(i)).booleanValue());
	        }
	        drawer.end();
	        // フォントを描く
	        drawer.begin(AssetManager.fontTexture);
	        gl.glColor4f(1,1,1,1);
	        for(int i=0;i<scene.choices.size()/2;++i) {
	            // choices holds pairs and only even indices are labels; each label sits 0.3 units
	            // inside its frame's top edge.
	            AssetManager.font.drawText(drawer, (String) scene.choices.get(i*2), toScreenX(3),toScreenY(9.7f-(i*2)), 0.9f);
	        }
	        drawer.end();
	    }
	    gl.glDisable(GL10.GL_BLEND);
	}
	  /**
	   * Builds a frame from 1-unit tiles: a stretched fill (region 8, or 9 when highlighted),
	   * corners 0, 2, 3 and 5, top and bottom edges 1 and 4, sides 6 and 7. y1 must be above y2
	   * for h to be positive. Example: the back button has w = 4, so round(w) - 1 = 3 top tiles at
	   * x1+1 to x1+3 with the corner at x1+4; h = 0.5 rounds to 1, so no side tiles.
	   */
	  private void drawFrame(float x1,float y1,float x2,float y2, boolean highlighted)
	    {
	        x1 = toScreenX(x1);
	        x2 = toScreenX(x2);
	        y1 = toScreenY(y1);
	        y2 = toScreenY(y2);
	        float w = x2 - x1;
	        float h = y1 - y2;
	        
	        if(!highlighted) {
	            // The fill is centred in the frame, 0.5 narrower and 0.5 taller than the corner
	            // span.
	            drawer.draw(x1 + w / 2, y1 - h / 2, w - 0.5f, h + 0.5f, (Sprite) AssetManager.uiTipsRegions.get(8));
	        } else {
	            drawer.draw(x1 + w / 2, y1 - h / 2, w - 0.5f, h + 0.5f, (Sprite) AssetManager.uiTipsRegions.get(9));
	        }
	        drawer.draw(x1, y1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(0));
	        for(int i=0;i<Math.round(w)-1;++i) {
	            drawer.draw(x1 + 1 + i, y1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(1));
	        }
	        drawer.draw(x2, y1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(2));
	        for(int i=0;i<Math.round(h)-1;++i) {
	            drawer.draw(x1, y1 - i - 1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(6));
	            drawer.draw(x2, y1 - i - 1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(7));
	        }
	        drawer.draw(x1, y2, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(3));
	        for(int i=0;i<Math.round(w)-1;++i) {
	            drawer.draw(x1 + 1 + i, y2, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(4));
	        }
	        drawer.draw(x2, y2, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(5));
	    }
	  private float toScreenX(float x)
	    {
	        // View x 10 lands on viewport.position.x, so view x 0 is 10 units to its left.
	        return viewport.position.x + x - 10;
	    }
	  private float toScreenY(float y)
	    {
	        return viewport.position.y + y - 5.625f;
	    }
	}
