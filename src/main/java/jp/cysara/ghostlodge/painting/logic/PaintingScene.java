/*
 * Moves a pair of boxes by touch and steps a dialogue script from the same input stream. Each
 * update() clamps the frame time, then sends this frame's touch events either to updateDrag() or,
 * while ScriptPlayer.typing is set, to updateSelect(), and then advances the script state.
 * updateDrag() keeps four rail rects framing the speaker box and a slide zone centred on the
 * option box. One finger on either drags both boxes together. With both held, the slide-zone
 * finger pulls only the option box sideways, and pulling it far enough to the right hides it and
 * jumps the script to a label. resume() must build the texture, sprites and renderer before
 * present() or dispose() runs.
 */
package jp.cysara.ghostlodge.painting.logic;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class PaintingScene extends BaseScene {

    /**
     * World size in units. It is 16:9, and every hit rect below is laid out in these coordinates
     * with the origin at the lower left.
     */
    final float worldWidth = 20;
    final float worldHeight = 11.25f;

    ScriptPlayer state;
    Viewport camera;
    Vector2 touchPoint;
    SpriteBatch batch;

    SceneRenderer renderer;
    Texture paintingTexture;
    /**
     * List order is the index contract for the renderer built in resume(), so reordering the adds
     * changes what gets drawn.
     */
    ArrayList quads;

    Rect textZone;
    ArrayList slots;
    Rect backZone;

    public PaintingScene(GameContext gameContext, String scriptName, long offset, ArrayList place, boolean playerRunning) {
        super(gameContext);
        camera = new Viewport(glGraphics, worldWidth, worldHeight);
        touchPoint = new Vector2();
        batch = new SpriteBatch(glGraphics, 10000);

        // The renderer is built only in resume(), so resume() must run before present().
        state = new ScriptPlayer(this, gameContext, scriptName, offset, place, playerRunning);

        textZone = new Rect(6, 0, 13, 4.5f);
        slots = new ArrayList();
        for (int i = 0; i < 3; i++) {
            // Three choice slots, each 16 wide and 1.5 tall from x 2. Their lower edges sit at y
            // 9, 7 and 5 for i = 0, 1 and 2.
            slots.add(new Rect(2, 9 - i * 2, 16, 1.5f));
        }
        backZone = new Rect(15.5f, 9.5f, 4f, 1.5f);
        // With the speaker box centred at (10, 5.75), the rails form a 13.5 by 10.5 frame, 2 units
        // thick. Releases rebuild them from that centre, and these values match that layout.
        topRail = new Rect(3.25f, 9, 13.5f, 2);
        bottomRail = new Rect(3.25f, 0.5f, 13.5f, 2);
        leftRail = new Rect(3.25f, 0.5f, 2, 10.5f);
        rightRail = new Rect(14.75f, 0.5f, 2, 10.5f);
        // -1 means no finger holds the rails. Otherwise this holds the grabbing pointer id.
        railPointer = -1;
        // 9.5 by 6.5 zone centred at (10, 5.75) on the option box. It fits inside the rail frame,
        // and its right edge meets the right rail's left edge.
        slideZone = new Rect(5.25f, 2.5f, 9.5f, 6.5f);
        zonePointer = -1;
    }

    @Override
    public void update(float deltaTime) {
        // Caps a stalled frame at 0.1 s so the script timers never jump by more than that.
        if (deltaTime > 0.1f) {
            deltaTime = 0.1f;
        }

        if (!ScriptPlayer.typing) {
            updateDrag(deltaTime);
        } else {
            updateSelect(deltaTime);
        }
        this.state.update(deltaTime);
    }

    Rect topRail;
    Rect bottomRail;
    Rect leftRail;
    Rect rightRail;
    int railPointer;
    /**
     * Box positions taken at grab time. Rail and zone grabs share these fields, so a second grab
     * overwrites what the first stored.
     */
    float originX;
    float originY;
    float targetStartX;
    float targetStartY;
    float leftStartX;
    float leftStartY;
    Rect slideZone;
    int zonePointer;
    float anchorX;
    float anchorY;
    /**
     * Option box x when the zone was grabbed. Two-finger mode offsets from it.
     */
    float rightOffset;
    /**
     * Set when a second grab lands while the first is held. It clears only once both fingers are
     * up, and until then the single-grab drag path is off.
     */
    boolean bothGrabbed;

    // Event types: 0 = touch down, 2 = drag, 1 = touch up
    public void updateDrag(float deltaTime) {
        List events = game.getInputHandler().getTouchEvents();
        int len = events.size();
        for (int i = 0; i < len; i++) {
            TouchEvent event = (TouchEvent) events.get(i);
            if (event.type == 0) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // Arms the back button. The release branch decides whether it fires.
                if (Collision.pointInRect(backZone, touchPoint)) {
                    state.backPressed = true;
                }

                // A new touch grabs the rails only when no finger holds them already. The hit test
                // uses rect positions from the last release, not the live box positions.
                if (railPointer == -1 &&
                        (Collision.pointInRect(topRail, touchPoint) ||
                                Collision.pointInRect(bottomRail, touchPoint) ||
                                Collision.pointInRect(leftRail, touchPoint) ||
                                Collision.pointInRect(rightRail, touchPoint))) {
                    if (zonePointer != -1) {
                        bothGrabbed = true;
                    }
                    railPointer = event.pointerId;
                    originX = state.speakerBoxX;
                    originY = state.speakerBoxY;
                    targetStartX = state.optionBoxX;
                    targetStartY = state.optionBoxY;
                    leftStartX = touchPoint.x;
                    leftStartY = touchPoint.y;
                }

                // The zone can be grabbed only while the option box shows. The right rail is
                // excluded so a touch there counts only as a rail grab.
                if (!state.hideOptionBox && zonePointer == -1 &&
                        Collision.pointInRect(slideZone, touchPoint) &&
                        !Collision.pointInRect(rightRail, touchPoint)) {
                    if (railPointer != -1) {
                        bothGrabbed = true;
                    }
                    zonePointer = event.pointerId;
                    originX = state.speakerBoxX;
                    originY = state.speakerBoxY;
                    targetStartX = state.optionBoxX;
                    rightOffset = state.optionBoxX;
                    targetStartY = state.optionBoxY;
                    anchorX = touchPoint.x;
                    anchorY = touchPoint.y;
                }
            }

            if (event.type == 2) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);
                if (!bothGrabbed) {
                    // Exactly one of the two grabs is active.
                    if (railPointer != -1 && zonePointer == -1 || railPointer == -1 && zonePointer != -1) {
                        if (railPointer == event.pointerId) {
                            // Both boxes move by the finger's offset from its touch-down point.
                            // For example, a press at (4, 10) with the speaker box at (10, 5.75),
                            // dragged to (5, 9), gives a delta of (1, -1) and puts the speaker at
                            // (11, 4.75).
                            deltaX = touchPoint.x - leftStartX;
                            deltaY = touchPoint.y - leftStartY;
                            state.speakerBoxX = originX + deltaX;
                            state.speakerBoxY = originY + deltaY;
                            state.optionBoxX = targetStartX + deltaX;
                            state.optionBoxY = targetStartY + deltaY;
                        } else if (zonePointer == event.pointerId) {
                            deltaX = touchPoint.x - anchorX;
                            deltaY = touchPoint.y - anchorY;
                            state.speakerBoxX = originX + deltaX;
                            state.speakerBoxY = originY + deltaY;
                            state.optionBoxX = targetStartX + deltaX;
                            state.optionBoxY = targetStartY + deltaY;
                        }
                    }
                }
                // Two-finger mode moves only the option box, and only along x, by the zone
                // finger's offset from its anchor.
                if (zonePointer != -1 && railPointer != -1) {
                    if (zonePointer == event.pointerId) {
                        float offsetX = touchPoint.x - anchorX;
                        state.optionBoxX = offsetX + rightOffset;
                    }
                    // Keeps the option box from going left of the speaker box.
                    if (state.speakerBoxX > state.optionBoxX) {
                        state.optionBoxX = state.speakerBoxX;
                    }
                }
            }
            // Back fires only if both the press and the release land in backZone. Any release
            // clears backPressed, even from another finger.
            if (event.type == 1) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);
                if (state.backPressed && Collision.pointInRect(backZone, touchPoint)) {
                    AssetManager.playSound(0);
                    state.fadeTarget = 1;
                    state.fadeOutActive = true;
                }
                state.backPressed = false;

                // Only the grab owned by the lifted pointer is released.
                if (railPointer == event.pointerId) {
                    railPointer = -1;
                }
                if (zonePointer == event.pointerId) {
                    zonePointer = -1;
                }
                if (railPointer == -1 && zonePointer == -1) {
                    bothGrabbed = false;
                }
                // Rebuilds the rail hit rects around the speaker box centre using the 13.5 by 10.5
                // frame size. For a centre (sx, sy), the left rail starts at (sx - 6.75, sy -
                // 5.25) and the right rail at x = sx + 4.75. This runs on every release, so the
                // hit rects catch up with the boxes only when a finger lifts.
                leftRail.lowerLeft.set(state.speakerBoxX, state.speakerBoxY).
                        sub(topRail.width / 2, leftRail.height / 2);
                rightRail.lowerLeft.set(state.speakerBoxX, state.speakerBoxY).
                        add(topRail.width / 2 - rightRail.width, -rightRail.height / 2);
                topRail.lowerLeft.set(state.speakerBoxX, state.speakerBoxY).
                        add(-topRail.width / 2, leftRail.height / 2 - topRail.height);
                bottomRail.lowerLeft.set(state.speakerBoxX, state.speakerBoxY).
                        sub(bottomRail.width / 2, leftRail.height / 2);
                // Recentres the slide zone on the option box.
                slideZone.lowerLeft.set(state.optionBoxX, state.optionBoxY).
                        sub(slideZone.width / 2, slideZone.height / 2);

                // True when the right rail's right edge (sx + 6.75) is left of the zone's left
                // edge (ox - 4.75), that is, when ox - sx > 11.5. With the speaker at 10, the
                // option box must pass 21.5. Single-finger drags keep that gap fixed, so only the
                // two-finger pull can reach it.
                if (!state.hideOptionBox &&
                        rightRail.lowerLeft.x + rightRail.width < slideZone.lowerLeft.x) {
                    state.hideOptionBox = true;
                    state.jumpToLabel("GETPAINTING");
                    // Drops every grab so no finger keeps steering after the option box is hidden.
                    railPointer = -1;
                    zonePointer = -1;
                    bothGrabbed = false;
                    leftRail.lowerLeft.set(state.speakerBoxX, state.speakerBoxY).
                            sub(topRail.width / 2, leftRail.height / 2);
                    rightRail.lowerLeft.set(state.speakerBoxX, state.speakerBoxY).
                            add(topRail.width / 2 - rightRail.width, -rightRail.height / 2);
                    topRail.lowerLeft.set(state.speakerBoxX, state.speakerBoxY).
                            add(-topRail.width / 2, leftRail.height / 2 - topRail.height);
                    bottomRail.lowerLeft.set(state.speakerBoxX, state.speakerBoxY).
                            sub(bottomRail.width / 2, leftRail.height / 2);
                }
            }
        }
    }

    float deltaX;
    float deltaY;

    /**
     * Handles touches while the typing flag is set. Presses in textZone arm text advance, and
     * presses and releases on the slots pick a choice.
     */
    public void updateSelect(float deltaTime) {
        List events = game.getInputHandler().getTouchEvents();
        int len = events.size();
        for (int i = 0; i < len; i++) {
            TouchEvent event = (TouchEvent) events.get(i);
            if (event.type == 0) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // The press is done with here; the rest of this frame's events are still read.
                if (Collision.pointInRect(textZone, touchPoint)) {
                    state.textPressed = true;
                    continue;
                }

                // Choices react only once the line is fully revealed (charTimer reaches charSpeed
                // times the line length) and at most one line is queued.
                if (state.choiceMode &&
                        state.charTimer
                                >= (SaveData.charSpeed) * state.currentLine.length()) {
                    //選択肢表示
                    if (state.lineQueue.size() <= 1) {
                        // choices holds pairs, with the shown text at even indexes and the target
                        // label at odd ones, so size / 2 is the choice count.
                        for (int count = 0; count < state.choices.size() / 2; count++) {
                            if (Collision.pointInRect((Rect) slots.get(count), touchPoint)) {
                                // A press only marks the slot. The release branch commits it.
                                state.choiceSelected.set(count, true);
                                break;
                            }
                        }
                    }
                }
            }

            if (event.type == 1) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // Text advances only if the press was armed in textZone and released inside it.
                if (state.textPressed && Collision.pointInRect(textZone, touchPoint)) {
                    state.advanceText();
                }
                state.textPressed = false;

                if (state.choiceMode &&
                        state.charTimer
                                >= (SaveData.charSpeed) * state.currentLine.length()) {
                    //選択肢表示
                    if (state.lineQueue.size() <= 1) {
                        for (int count = 0; count < state.choices.size() / 2; count++) {
                            // A choice commits only if the slot marked on press is also the one
                            // released on.
                            if ((Boolean) state.choiceSelected.get(count) &&
                                    Collision.pointInRect((Rect) slots.get(count), touchPoint)) {
                                AssetManager.playSound(0);
                                String nextLabel = (String) state.choices.get(count * 2 + 1);
                                // A label of the literal string "null" ends the choice without
                                // jumping.
                                if (nextLabel.equals("null")) {
                                    //選択終了
                                    state.choiceMode = false;
                                    state.advanceText();

                                } else {
                                    state.choiceMode = false;
                                    state.advanceText();
                                    state.pendingList.clear();
                                    // The lookup key is the label joined to its flag value. Label
                                    // "A" with flag 2 gives "A_2".
                                    state.pendingList.add(nextLabel +
                                            "_" + SaveData.flags.get(nextLabel));
                                    state.findLabelBlock(state.pendingList, null, 5);
                                }
                            }
                        }
                        // Every release during choice display clears all marks, so a press that
                        // slid off its slot is dropped.
                        for (int count = 0; count < state.choices.size() / 2; count++) {
                            state.choiceSelected.set(count, false);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void present(float deltaTime) {
        // renderer is null until resume() has run.
        renderer.draw();
    }

    @Override
    public void pause() {

    }

    @Override
    public void dispose() {
        // Only the texture made in resume() is released here. AssetManager textures are untouched.
        paintingTexture.dispose();
    }

    @Override
    public void resume() {
        paintingTexture = new Texture(game, "img/detail/painting.png", true);

        quads = new ArrayList();
        // Source rects are in texture pixels: x, y, width, height.
        quads.add(new Sprite(paintingTexture, 0, 0, 648, 504));
        quads.add(new Sprite(paintingTexture, 0, 528, 456, 312));
        quads.add(new Sprite(paintingTexture, 648, 0, 48, 48));
        quads.add(new Sprite(paintingTexture, 696, 0, 48, 48));
        renderer = new SceneRenderer(glGraphics, batch, state, paintingTexture, quads);
    }
}
