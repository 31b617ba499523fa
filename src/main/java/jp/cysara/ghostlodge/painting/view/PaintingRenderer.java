/*
 * Draws one frame of the scene from a shared script-state object. draw() copies the state's camera
 * centre, then paints in texture-bound layers, each inside its own begin/end pair: the backdrop,
 * marker, two slider pieces and top strip from the scene texture; a full-screen fade; the back
 * button and its label; the message, name, face and page indicator while a message is active; and
 * finally the choice boxes. toWorldX and toWorldY turn view-relative coordinates into world ones
 * around the camera centre. drawFrame() builds boxes from 1 by 1 tiles.
 */
package jp.cysara.ghostlodge.painting.view;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class PaintingRenderer {

    GL10 gl;
    GlSurfaceInfo gameView;
    ScriptPlayer state;
    Viewport camera;

    SpriteBatch sprites;
    Texture texture;
    ArrayList frames;

    public PaintingRenderer(GlSurfaceInfo gameView, SpriteBatch sprites,
                            ScriptPlayer scene, Texture texture, ArrayList frames) {
        this.gameView = gameView;
        this.state = scene;
        this.camera = new Viewport(gameView, 20, 11.25f);
        this.sprites = sprites;
        this.texture = texture;
        this.frames = frames;
        // Starts at the state's camera centre. draw() re-copies it each frame.
        camera.position.x = scene.cameraView.position.x;
        camera.position.y = scene.cameraView.position.y;
    }

    public void draw() {

        camera.position.x = state.cameraView.position.x;
        camera.position.y = state.cameraView.position.y;
        this.gl = gameView.getGl();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        camera.apply();

        gl.glEnable(GL10.GL_BLEND);
        // Premultiplied-alpha blending. That is why the fade colour uses alpha in all four
        // channels.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        sprites.begin(texture);
        gl.glColor4f(1, 1, 1, 1);
        // The frames indices are fixed by the order ChestPuzzleScene.resume() fills the list: 1 is the
        // backdrop, 2 the slider piece, 3 the marker and 0 the top strip.
        sprites.draw(camera.position.x, camera.position.y - 1, 20, 9.25f, (Sprite) frames.get(1));

        if (!state.pendingClose) {
            // The marker is hidden once pendingClose is set.
            sprites.draw(11.5f, 4.5f, 1f, 1f, (Sprite) frames.get(3));
        }
        // Both slider pieces share one sprite. Only their y comes from the state.
        sprites.draw(6.5f, state.lowerSliderValue, 13, 7, (Sprite) frames.get(2));
        sprites.draw(6.5f, state.upperSliderValue, 13, 7, (Sprite) frames.get(2));
        // Top strip spans y 9.25 to 11.25.
        sprites.draw(camera.position.x, 10.25f, 20, 2, (Sprite) frames.get(0));
        sprites.end();

        sprites.begin(AssetManager.tipsTexture);
        gl.glColor4f(state.alpha, state.alpha, state.alpha, state.alpha);
        // The fade frame is picked by state.fadeFrames, and its strength by state.alpha.
        sprites.draw(camera.position.x, camera.position.y, 20, 11.25f,
                (Sprite) AssetManager.filterRegions.get(state.fadeFrames));
        sprites.end();

        sprites.begin(AssetManager.tipsTexture);
        gl.glColor4f(1, 1, 1, 1);
        // drawFrame takes view-relative coordinates. This box spans x 15.5 to 19.5, the same area
        // as backZone in PaintingScene.
        drawFrame(15.5f, 10.5f, 19.5f, 10, state.backPressed);
        sprites.end();

        sprites.begin(AssetManager.fontTexture);
        gl.glColor4f(1, 1, 1, 1);
        // The label is centred at view x 17.5, the middle of the 15.5 to 19.5 back box.
        AssetManager.font.drawText(sprites, "返回",
                this.toWorldX(AssetManager.font.getCenteredX(sprites, "返回", 0.9f, 17.5f)),
                this.toWorldY(10.2f),
                0.9f);
        sprites.end();

        if (ScriptPlayer.messageActive) {

            sprites.begin(AssetManager.tipsTexture);
            gl.glColor4f(1, 1, 1, 1);
            // Message box spans view x 1 to 19 and y 0.75 to 4.25. The name box spans x 1 to 5.
            drawFrame(1, 4.25f, 19.0f, 0.75f, false);
            // For speakerId 12, the name box, name and face are skipped, and a full-width space is
            // drawn in place of the name.
            if (state.speakerId != 12) {
                drawFrame(1, 1, 5.0f, 0.75f, false);
            }
            sprites.end();

            sprites.begin(AssetManager.fontTexture);
            gl.glColor4f(1, 1, 1, 1);
            // Only the first charsShown characters of the line are drawn.
            AssetManager.font.drawTypedText(sprites, state.currentLine,
                    this.toWorldX(state.fontSize),
                    this.toWorldY(3.75f),
                    camera.position.x - 10,
                    0.9f,
                    state.charsShown);

            if (state.speakerId != 12) {
                AssetManager.font.drawText(sprites, state.speakerName,
                        AssetManager.font.getCenteredX(sprites, state.speakerName, 0.86f, this.toWorldX(3.0f)),
                        this.toWorldY(0.8f),
                        0.86f);
            } else {
                AssetManager.font.drawText(sprites, "　",
                        AssetManager.font.getCenteredX(sprites, state.speakerName, 0.86f, this.toWorldX(3.0f)),
                        this.toWorldY(0.8f),
                        0.86f);
            }
            sprites.end();

            if (state.speakerId != 12) {
                //顔グラ表示
                sprites.begin(AssetManager.graphicsTexture);
                gl.glColor4f(1, 1, 1, 1);
                sprites.draw(this.toWorldX(3.0f),
                        this.toWorldY(3),
                        3, 3,
                        (Sprite) AssetManager.graphicsRegions.get(state.speakerId));
                sprites.end();
            }

            //ページ送り表示
            sprites.begin(AssetManager.controllerTexture);
            gl.glColor4f(1, 1, 1, 1);
            // The page indicator frame is picked from state.elapsed.
            Sprite padFrame = AssetManager.padAnimation.getKeyFrame(state.elapsed, 0);
            sprites.draw(this.toWorldX(18.0f), this.toWorldY(1),
                    0.9f, 0.4f,
                    padFrame);
            sprites.end();
        }

        // Same full-reveal test as the scene's. The boxes also need at most one page line and a
        // fourth message field that does not parse as "true".
        if (state.choiceMode &&
                state.charsShown
                        >= (SaveData.charSpeed) * state.currentLine.length()) {
            //選択肢表示
            if (state.pageLines.size() <= 1 &&
                    !Boolean.parseBoolean((String) state.currentMessage.get(3))) {
                sprites.begin(AssetManager.tipsTexture);
                gl.glColor4f(1, 1, 1, 1);

                for (int i = 0; i < state.choices.size() / 2; i++) {
                    // Box i spans view y 10 - 2i down to 9.5 - 2i, giving tops at 10, 8 and 6. It
                    // is drawn highlighted while choiceSelected marks it.
                    drawFrame(2, 10 - i * 2, 18.0f, 9.5f - i * 2, (Boolean) state.choiceSelected.get(i));
                }
                sprites.end();

                sprites.begin(AssetManager.fontTexture);
                gl.glColor4f(1, 1, 1, 1);
                for (int i = 0; i < state.choices.size() / 2; i++) {
                    AssetManager.font.drawText(sprites, (String) state.choices.get(i * 2),
                            this.toWorldX(3.0f),
                            this.toWorldY(9.7f - i * 2),
                            0.9f);
                }

                sprites.end();
            }
        }
        gl.glDisable(GL10.GL_BLEND);
    }

    // Draws a framed box from (x1, y1) to (x2, y2) out of the UI tip pieces
    private void drawFrame
            (float x1, float y1, float x2, float y2,
             boolean selected) {
        // y1 is the top edge and y2 the bottom. For the back box at camera (10, 5.625), this gives
        // left 15.5, right 19.5, top 10.5, bottom 10, so width 4 and height 0.5.
        float top1 = this.toWorldX(x1);
        float top2 = this.toWorldX(x2);
        float right1 = this.toWorldY(y1);
        float right2 = this.toWorldY(y2);
        float width = top2 - top1;
        float height = right1 - right2;
        if (!selected) {
            // Fill is centred in the box, 0.5 narrower and 0.5 taller. Region 9 replaces region 8
            // when selected.
            sprites.draw(top1 + width / 2, right1 - height / 2,
                    width - 0.5f, height + 0.5f,
                    (Sprite) AssetManager.uiTipsRegions.get(8));
        } else {
            sprites.draw(top1 + width / 2, right1 - height / 2,
                    width - 0.5f, height + 0.5f,
                    (Sprite) AssetManager.uiTipsRegions.get(9));
        }

        // Corner tiles sit on the four corner points. Edges are filled with round(width) - 1
        // tiles: width 4 puts three top tiles at x 16.5, 17.5 and 18.5.
        sprites.draw(top1, right1, 1,
                1, (Sprite) AssetManager.uiTipsRegions.get(0));
        for (int i = 0; i < Math.round(width) - 1; i++) {
            sprites.draw(top1 + 1 + i, right1,
                    1, 1, (Sprite) AssetManager.uiTipsRegions.get(1));
        }
        sprites.draw(top2, right1, 1,
                1, (Sprite) AssetManager.uiTipsRegions.get(2));

        // Height 0.5 rounds to 1, so a box that short gets no side tiles.
        for (int i = 0; i < Math.round(height) - 1; i++) {
            sprites.draw(top1, right1 - i - 1,
                    1, 1, (Sprite) AssetManager.uiTipsRegions.get(6));
            sprites.draw(top2, right1 - i - 1,
                    1, 1, (Sprite) AssetManager.uiTipsRegions.get(7));
        }

        sprites.draw(top1, right2, 1,
                1, (Sprite) AssetManager.uiTipsRegions.get(3));
        for (int i = 0; i < Math.round(width) - 1; i++) {
            sprites.draw(top1 + 1 + i, right2,
                    1, 1, (Sprite) AssetManager.uiTipsRegions.get(4));
        }
        sprites.draw(top2, right2, 1,
                1, (Sprite) AssetManager.uiTipsRegions.get(5));
    }

    /**
     * View x 0 maps to the left edge of the 20-wide view (camera x - 10).
     */
    private float toWorldX(float x) {
        return camera.position.x + x - 10;
    }

    /**
     * View y 0 maps to the bottom of the 11.25-tall view (camera y - 5.625).
     */
    private float toWorldY(float x) {
        return camera.position.y + x - 5.625f;
    }
}
