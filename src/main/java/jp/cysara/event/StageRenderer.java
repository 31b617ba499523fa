/*
 * Draws one frame of a scripted scene with a fixed-size view that follows the script runner's
 * camera. The frame is built in layers: a full-screen background, hotspot sprites, a fade overlay,
 * a back button, and, while a message is active, a text bubble with speaker name, portrait and pad
 * icon, then any ready choices. All positions after the background and hotspots are given in
 * screen-local units (0–20 across, 0–11.25 up) and mapped to world space through the camera.
 * renderFrame builds every boxed UI element from the same nine-part frame sprites.
 */
package jp.cysara.event;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class StageRenderer {
    GlSurfaceInfo glSource;
    SpriteBatch painter;
    ScriptRunner game;
    Viewport camera;
    Texture background;
    GL10 gl;
    /**
     * Index 0 is the full-screen background; each later index i is paired with game.hotspots at
     * the same i, so both lists must line up.
     */
    ArrayList tiles;

    public StageRenderer(GlSurfaceInfo glSource, SpriteBatch painter, ScriptRunner game, Texture frameTexture, ArrayList frameRegions) {

        this.glSource = glSource;
        this.game = game;
        // The view is 20 by 11.25 units, which is the same size the background, fade overlay and
        // toWorldX/toWorldY all assume.
        this.camera = new Viewport(glSource, 20, 11.25f);
        this.painter = painter;
        this.background = frameTexture;
        this.tiles = frameRegions;

        camera.position.x = game.camera.position.x;
        camera.position.y = game.camera.position.y;

    }

    public void render() {
        // Re-read every frame so the view tracks the runner's camera; the constructor copy only
        // covers the first frame.
        camera.position.x = game.camera.position.x;
        camera.position.y = game.camera.position.y;

        gl = glSource.getGl();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        camera.apply();

        gl.glEnable(GL10.GL_BLEND);
        {
            // The source factor is GL_ONE, so sprite colours are taken as premultiplied by alpha;
            // this is why the overlay below scales all four colour channels by the same value to
            // fade it.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

            painter.begin(background);
            // Draw background.
            {
                gl.glColor4f(1, 1, 1, 1);
                painter.draw(camera.position.x, camera.position.y, 20, 11.25f, (Sprite) tiles.get(0));
            }

            // Draw all layers.
            {
                // Draw unselected.
                for (int i = 1; i < tiles.size(); i++) {
                    Sprite frameRegion = (Sprite) tiles.get(i);
                    Hotspot collider = (Hotspot) game.hotspots.get(i);

                    if (!collider.selected && !collider.reported) {
                        renderCell(collider, i, frameRegion);
                    }
                }

                // Draw selected.
                for (int i = 1; i < tiles.size(); i++) {
                    Sprite frameRegion = (Sprite) tiles.get(i);
                    Hotspot collider = (Hotspot) game.hotspots.get(i);

                    if (collider.selected && !collider.reported) {
                        renderCell(collider, i, frameRegion);
                    }
                }
            }
            painter.end();

            painter.begin(AssetManager.tipsTexture);
            // Draw filter.
            {
                // With premultiplied blending, fadeAlpha 0 makes the overlay add nothing, and 1
                // draws it fully opaque.
                gl.glColor4f(game.fadeAlpha, game.fadeAlpha, game.fadeAlpha, game.fadeAlpha);
                painter.draw(camera.position.x, camera.position.y, 20, 11.25f, (Sprite) AssetManager.filterRegions.get(game.fadeFrames));
            }
            painter.end();

            painter.begin(AssetManager.tipsTexture);
            gl.glColor4f(1, 1, 1, 1);
            // Back button box spans local x 15.5–19.5 and y 10–10.5 and switches to the
            // highlighted fill while game.backPressed is set; the label below is centred on x
            // 17.5, the box's middle.
            renderFrame(15.5f, 10.5f, 19.5f, 10f, game.backPressed);
            painter.end();

            painter.begin(AssetManager.fontTexture);
            gl.glColor4f(1, 1, 1, 1);
            AssetManager.font.drawText(painter, "返回", toWorldX(AssetManager.font.getCenteredX(painter, "返回", 0.9f, 17.5f)), toWorldY(10.2f), 0.9f);
            painter.end();

            // Draw message.
            if (ScriptRunner.inMessage) {
                // Draw bubble.
                {
                    painter.begin(AssetManager.tipsTexture);
                    gl.glColor4f(1, 1, 1, 1);
                    renderFrame(1, 4.25f, 19, 0.75f, false);

                    // Speaker id 12 gets no name box, no name text and no portrait. The two
                    // checks below must stay in step with this one.
                    if (game.speakerId != 12) {
                        renderFrame(1, 1, 5, 0.75f, false);
                    }
                    painter.end();
                    painter.begin(AssetManager.fontTexture);
                    gl.glColor4f(1, 1, 1, 1);
                    // Text is typed out over time by textTimer; its left edge comes from
                    // game.charDelay mapped through toWorldX, and camera.position.x - 10 is the
                    // view's left world edge.
                    AssetManager.font.drawTypedText(painter, game.currentText, toWorldX(game.charDelay), toWorldY(3.75f), camera.position.x - 10, 0.9f, game.textTimer);
                    if (game.speakerId != 12) {
                        AssetManager.font.drawText(painter, game.speakerName, AssetManager.font.getCenteredX(painter, game.speakerName, 0.86f, toWorldX(3)), toWorldY(.8f), 0.86f);
                    } else {
                        AssetManager.font.drawText(painter, "　", AssetManager.font.getCenteredX(painter, game.speakerName, 0.86f, toWorldX(3)), toWorldY(.8f), 0.86f);
                    }
                    painter.end();
                }

                // Draw speaker preview.
                if (game.speakerId != 12) {
                    painter.begin(AssetManager.graphicsTexture);
                    gl.glColor4f(1, 1, 1, 1);
                    painter.draw(toWorldX(3), toWorldY(3), 3, 3, (Sprite) AssetManager.graphicsRegions.get(game.speakerId));
                    painter.end();
                }

                {
                    painter.begin(AssetManager.controllerTexture);
                    gl.glColor4f(1, 1, 1, 1);
                    // The frame is picked from elapsed time, so the pad icon animates while the
                    // message waits.
                    Sprite padFrame = AssetManager.padAnimation.getKeyFrame(game.elapsedTime, 0);
                    painter.draw(toWorldX(18), toWorldY(1), 0.9f, 0.4f, padFrame);
                    painter.end();
                }
            }

            // Draw choice.
            if (game.choiceMode && game.textTimer >= SaveData.charSpeed * game.currentText.length() && game.pageQueue.size() <= 1 && !Boolean.parseBoolean((String) game.currentMessage.get(3))) {
                painter.begin(AssetManager.tipsTexture);
                gl.glColor4f(1, 1, 1, 1);

                // game.choices holds pairs of label and target, so size/2 is the number of rows;
                // row i sits 2 units below row i-1, e.g. row 1 spans y 8–7.5.
                for (int i = 0; i < game.choices.size() / 2; i++) {
                    renderFrame(2, 10f - i * 2, 18, 9.5f - i * 2, (Boolean) game.choiceSelected.get(i));
                }
                painter.end();

                painter.begin(AssetManager.fontTexture);
                gl.glColor4f(1, 1, 1, 1);

                for (int i = 0; i < game.choices.size() / 2; i++) {
                    AssetManager.font.drawText(painter, (String) game.choices.get(i * 2), toWorldX(3), toWorldY(9.7f - i * 2), 0.9f);
                }
                painter.end();
            }
        }

        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Picks the drawn size from the hotspot index: every index from 1 to 15 is 3 units tall except
     * 10, which is 3 by 4, and widths run from 2 to 6. Any other index draws nothing.
     */
    private void renderCell(Hotspot collider, int i, Sprite frameRegion) {
        switch (i) {
            case 1:
                painter.draw(collider.position.x, collider.position.y, 5, 3, frameRegion);
                break;
            case 2:
                painter.draw(collider.position.x, collider.position.y, 5, 3, frameRegion);
                break;
            case 3:
                painter.draw(collider.position.x, collider.position.y, 4, 3, frameRegion);
                break;
            case 4:
                painter.draw(collider.position.x, collider.position.y, 3, 3, frameRegion);
                break;
            case 5:
                painter.draw(collider.position.x, collider.position.y, 4, 3, frameRegion);
                break;
            case 6:
                painter.draw(collider.position.x, collider.position.y, 2, 3, frameRegion);
                break;
            case 7:
                painter.draw(collider.position.x, collider.position.y, 2, 3, frameRegion);
                break;
            case 8:
                painter.draw(collider.position.x, collider.position.y, 3, 3, frameRegion);
                break;
            case 9:
                painter.draw(collider.position.x, collider.position.y, 2, 3, frameRegion);
                break;
            case 10:
                painter.draw(collider.position.x, collider.position.y, 3, 4, frameRegion);
                break;
            case 11:
                painter.draw(collider.position.x, collider.position.y, 4, 3, frameRegion);
                break;
            case 12:
                painter.draw(collider.position.x, collider.position.y, 2, 3, frameRegion);
                break;
            case 13:
                painter.draw(collider.position.x, collider.position.y, 3, 3, frameRegion);
                break;
            case 14:
                painter.draw(collider.position.x, collider.position.y, 2, 3, frameRegion);
                break;
            case 15:
                painter.draw(collider.position.x, collider.position.y, 6, 3, frameRegion);
                break;
        }

    }

    /**
     * Draws a boxed panel from local coordinates, with top above bottom. A stretched fill (sprite
     * 8, or 9 when selected) covers the middle, corners use sprites 0, 2, 3, 5, and the edges are
     * tiled one unit at a time with sprites 1, 4, 6 and 7. Example: the back button has frameW 4,
     * so three top tiles sit between the corners; frameH is 0.5, which Math.round turns into 1, so
     * no side tiles are drawn.
     */
    private void renderFrame(float left, float top, float right, float bottom, boolean selected) {
        left = toWorldX(left);
        right = toWorldX(right);
        top = toWorldY(top);
        bottom = toWorldY(bottom);

        float frameW = right - left;
        float frameH = top - bottom;

        if (!selected) {
            // The fill is drawn first so the border tiles cover its edges; it is 0.5 narrower and
            // 0.5 taller than the panel.
            painter.draw(left + frameW / 2f, top - frameH / 2f, frameW - 0.5f, frameH + 0.5f, (Sprite) AssetManager.uiTipsRegions.get(8));
        } else {
            painter.draw(left + frameW / 2f, top - frameH / 2f, frameW - 0.5f, frameH + 0.5f, (Sprite) AssetManager.uiTipsRegions.get(9));
        }

        painter.draw(left, top, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(0));

        for (int i = 0; i < Math.round(frameW) - 1; i++) {
            painter.draw(left + 1 + i, top, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(1));
        }

        painter.draw(right, top, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(2));

        for (int i = 0; i < Math.round(frameH) - 1; i++) {
            painter.draw(left, top - i - 1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(6));
            painter.draw(right, top - i - 1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(7));
        }

        painter.draw(left, bottom, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(3));

        for (int i = 0; i < Math.round(frameW) - 1; i++) {
            painter.draw(left + 1 + i, bottom, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(4));
        }

        painter.draw(right, bottom, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(5));
    }

    // Convert local coordinate to world coordinate.
    private float toWorldX(float x) {
        // Local x 0 is the view's left world edge and 10 its centre, e.g. with camera x 30, local
        // 3 maps to world 23.
        return camera.position.x + x - 10f;
    }

    private float toWorldY(float y) {
        // Local y 0 is the bottom world edge and 5.625 the centre, half the 11.25 view height.
        return camera.position.y + y - 11.25f / 2f;
    }
}
