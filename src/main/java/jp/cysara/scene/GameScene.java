/*
 * Reads touch input for a scene and feeds the results into a ScenePlayer, which holds the shared
 * state the renderer draws from. In one mode it handles a back button, a ten-key digit pad that
 * checks a four-digit entry, and a line dragged up and down once the pad is unlocked. In the other
 * mode it handles tap-to-advance on the text area and choice selection. After input is read, each
 * update advances the player's timeline. The renderer and the desk texture only exist after resume
 * and are rebuilt each time, so resume must run before present.
 */
package jp.cysara.scene;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.TouchEvent;
import jp.cysara.framework.core.GameContext;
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

public class GameScene extends BaseScene {
    SceneRenderer renderer;

    Texture deskTexture;
    ArrayList deskRegions;

    boolean unlocked;

    float dragStartY;
    float touchStartY;

    /**
     * The same 20 by 11.25 unit size is used for touch mapping, so every Rect below is in those
     * units.
     */
    final float viewWidth = 20;
    final float viewHeight = 11.25f;
    Viewport camera;
    Vector2 touchPoint;
    SpriteBatch batch;
    ScenePlayer sceneState;
    Rect exitArea;
    ArrayList choiceRects;
    Rect backArea;
    ArrayList digitRects;
    ArrayList digitPressed;
    ArrayList enteredDigits;
    Rect dragArea;
    int dragId;

    public GameScene(GameContext game, String scriptFile, long secondsElapsed, ArrayList positions, boolean playerRunning) {
        super(game);

        this.camera = new Viewport(this.glGraphics, viewWidth, viewHeight);
        this.touchPoint = new Vector2();
        this.batch = new SpriteBatch(this.glGraphics, 10000);

        sceneState = new ScenePlayer(this, game, scriptFile, secondsElapsed, positions, playerRunning);
        // Rects here use a lower-left corner plus width and height; this one covers x 6–19, y
        // 0–4.5.
        exitArea = new Rect(6, 0, 13, 4.5f);

        choiceRects = new ArrayList();

        // There are only three row rects, so more than three choice pairs would index past
        // choiceRects.
        for (int i = 0; i < 3; i++) {
            // Row i covers x 2–18 and y 9-2i to 10.5-2i, e.g. row 1 spans y 7–8.5.
            choiceRects.add(new Rect(2, 9 - i * 2, 16, 1.5f));
        }

        backArea = new Rect(15.5f, 9.5f, 4, 1.5f);
        digitRects = new ArrayList();
        digitPressed = new ArrayList();

        for (int i = 0; i < 10; i++) {
            // Ten side-by-side keys, each 1.5 wide and 2.5 tall, e.g. key 9 covers x 16–17.5, y
            // 3.5–6. The key's list index is the digit it enters.
            digitRects.add(new Rect(2.5f + i * 1.5f, 3.5f, 1.5f, 2.5f));
            digitPressed.add(false);
        }

        enteredDigits = new ArrayList();
        dragArea = new Rect(1, 3, 18, 4);
        // -1 means no pointer is dragging the line.
        dragId = -1;
    }

    @Override
    public void update(float delta) {
        // Capped so a long stall does not push the timeline forward by more than 0.1 seconds in a
        // single step.
        if (delta > 0.1f) {
            delta = 0.1f;
        }

        // Only one of the two input handlers runs per update, chosen by ScenePlayer.typing, but
        // runTimeline runs either way.
        if (!ScenePlayer.typing) {
            updateLocked(delta);
        } else {
            updateUnlocked(delta);
        }

        sceneState.runTimeline(delta);
    }

    public void updateLocked(float delta) {
        List events = game.getInputHandler().getTouchEvents();
        int len = events.size();
        for (int i = 0; i < len; i++) {
            TouchEvent event = (TouchEvent) events.get(i);

            // touch down
            if (event.type == 0) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // backPressed is set on press here and checked on release. The fade starts
                // only if both the press and the release land in backArea.
                if (Collision.pointInRect(backArea, touchPoint)) {
                    sceneState.backPressed = true;
                }

                if (!this.unlocked) {
                    // Marks the key under the press; it only counts as entered if the release is
                    // on the same key.
                    for (int k = 0; k < digitRects.size(); k++) {
                        if (Collision.pointInRect((Rect) digitRects.get(k), touchPoint)) {
                            digitPressed.set(k, true);
                        }
                    }
                }

                if (this.unlocked && Collision.pointInRect(dragArea, touchPoint)) {
                    // Stores the pointer id so only this finger moves the line, and saves the
                    // start values so the move is relative to where the drag began.
                    dragId = event.pointerId;

                    dragStartY = sceneState.lineY;
                    touchStartY = touchPoint.y;
                }
            }

            // touch dragged
            if (event.type == 2) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                if (dragId == event.pointerId) {
                    // The line follows how far the finger has moved in y since the press and is
                    // clamped to 3.7–7.08; e.g. start 5 and a 2-unit downward move gives 3,
                    // clamped to 3.7.
                    float dragY = touchPoint.y - touchStartY;

                    sceneState.lineY = dragStartY + dragY;

                    if (sceneState.lineY < 3.7f) {
                        sceneState.lineY = 3.7f;
                    }

                    if (sceneState.lineY > 7.08f) {
                        sceneState.lineY = 7.08f;
                    }
                }
            }

            // touch up
            if (event.type == 1) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                if (sceneState.backPressed && Collision.pointInRect(backArea, touchPoint)) {
                    AssetManager.playSound(0);

                    sceneState.fadeTarget = 1f;
                    sceneState.fadingOut = true;
                }

                // Cleared on every release, so a press that is released outside backArea does
                // nothing.
                sceneState.backPressed = false;

                for (int k = 0; k < digitRects.size(); k++) {
                    if (!(Boolean) digitPressed.get(k)) continue;

                    if (Collision.pointInRect((Rect) digitRects.get(k), touchPoint)) {
                        AssetManager.playSound(8);
                        enteredDigits.add(k);
                    }
                }

                // All pressed flags are reset after each release so a key cannot be entered by a
                // later release.
                for (int k = 0; k < digitRects.size(); k++) {
                    digitPressed.set(k, false);
                }

                if (dragId == event.pointerId) {
                    dragId = -1;

                    // The area moves with the line, staying centred on x 10 and ending at its top.
                    dragArea.lowerLeft.set(10, sceneState.lineY - dragArea.height / 2f).sub(dragArea.width / 2f, dragArea.height / 2f);

                    // waitInput makes this fire only once, when a drag is released with the line
                    // below 4.4.
                    if (!sceneState.waitInput && sceneState.lineY < 4.4) {
                        sceneState.loadEvent("GET104KEY");
                        sceneState.waitInput = true;
                    }
                }

                // Checked after each release once four digits are stored; a wrong entry is shown
                // back to the player and cleared, and a match sets unlocked, which stops digit
                // input and enables the drag.
                if (!this.unlocked && enteredDigits.size() >= 4) {
                    if ((Integer) enteredDigits.get(0) == 0 && (Integer) enteredDigits.get(1) == 9 && (Integer) enteredDigits.get(2) == 1 && (Integer) enteredDigits.get(3) == 7) {
                        this.unlocked = true;
                        AssetManager.playSound(13);

                        sceneState.showSystemMessage("旁白", 0, "抽屉的锁被解除了。");
                    } else {
                        String passcode = enteredDigits.get(0) + "、" + enteredDigits.get(1) + "、" + enteredDigits.get(2) + "、" + enteredDigits.get(3);

                        sceneState.showSystemMessage("旁白", 0, "密码\n" + passcode + "\n好像是错的。");

                        enteredDigits.clear();
                    }
                }
            }
        }
    }

    public void updateUnlocked(float delta) {
        List events = game.getInputHandler().getTouchEvents();
        int len = events.size();
        for (int i = 0; i < len; i++) {
            TouchEvent event = (TouchEvent) events.get(i);

            // touch down
            if (event.type == 0) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // The press is done with here; later events in this batch are still read.
                if (Collision.pointInRect(exitArea, touchPoint)) {
                    sceneState.skipping = true;

                    continue;
                }

                // Same readiness test the choice rows need before they are drawn: text fully typed
                // and at most one pending line left.
                if (sceneState.inChoice && sceneState.textTimer >= SaveData.charSpeed * sceneState.currentLine.length() && sceneState.pendingLines.size() <= 1) {
                    for (int k = 0; k < sceneState.choices.size() / 2; k++) {
                        if (Collision.pointInRect((Rect) choiceRects.get(k), touchPoint)) {
                            sceneState.choiceSelected.set(k, true);

                            break;
                        }
                    }
                }
            }

            // touch up
            if (event.type == 1) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // Text advances only if both the press and the release land in exitArea.
                if (sceneState.skipping && Collision.pointInRect(exitArea, touchPoint)) {
                    sceneState.advanceText();
                }

                sceneState.skipping = false;

                if (sceneState.inChoice && sceneState.textTimer >= SaveData.charSpeed * sceneState.currentLine.length() && sceneState.pendingLines.size() <= 1) {
                    for (int k = 0; k < sceneState.choices.size() / 2; k++) {
                        // A choice fires only if it was marked on press and the release is inside
                        // the same row.
                        if (!(Boolean) sceneState.choiceSelected.get(k)) continue;

                        if (Collision.pointInRect((Rect) choiceRects.get(k), touchPoint)) {
                            AssetManager.playSound(0);

                            String jumpName = (String) sceneState.choices.get(k * 2 + 1);

                            // The literal string "null" as a target only closes the choice and
                            // advances, without queueing any event.
                            if (jumpName.equals("null")) {
                                sceneState.inChoice = false;
                                sceneState.advanceText();

                                continue;
                            }

                            sceneState.inChoice = false;
                            sceneState.advanceText();

                            sceneState.pendingEvents.clear();
                            // The queued event name is the target joined with "_" and its current
                            // flag value from SaveData.flags.
                            sceneState.pendingEvents.add(jumpName + "_" + SaveData.flags.get(jumpName));
                            sceneState.selectScript(sceneState.pendingEvents, null, 5);
                        }
                    }

                    // All marks are cleared after each release, so a press on one row and a
                    // release on another selects nothing.
                    for (int k = 0; k < sceneState.choices.size() / 2; k++) {
                        sceneState.choiceSelected.set(k, false);
                    }
                }
            }
        }
    }

    @Override
    public void present(float delta) {
        renderer.render();
    }

    @Override
    public void pause() {
        // The texture is freed on pause, so resume must rebuild it and everything made from it.
        deskTexture.dispose();
    }

    @Override
    public void resume() {
        deskTexture = new Texture(game, "img/detail/officedesk.png", true);

        deskRegions = new ArrayList();
        // Pixel rectangles in the desk texture; the renderer gets a fresh list and texture each
        // time.
        deskRegions.add(new Sprite(deskTexture, 0, 0, 960, 270));
        deskRegions.add(new Sprite(deskTexture, 0, 270, 960, 270));
        deskRegions.add(new Sprite(deskTexture, 0, 576, 960, 432));
        deskRegions.add(new Sprite(deskTexture, 96, 576, 144, 192));

        renderer = new SceneRenderer(glGraphics, batch, this.sceneState, deskTexture, deskRegions);
    }

    @Override
    public void dispose() {
    }
}
