/*
 * Runs the chest close-up puzzle. Each update reads the frame's touch events, maps them from
 * screen to a 20 × 11.25 world and turns them into writes on the ScriptPlayer it owns, which then
 * advances scripts, messages and fades. While ScriptPlayer.messageActive is false, touches drive
 * two vertical sliders, an amulet grab and a back button. While it is true, touches only advance
 * text or pick choices. The texture, sprites and PaintingRenderer are built in resume, so resume
 * must run before present or dispose.
 */
package jp.cysara.ghostlodge.painting.view;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class ChestPuzzleScene extends BaseScene {

    /**
     * Owns the script state; this scene writes its slider values and its back, advance, choice and
     * fade fields directly, and the player calls back through the scene for vibration.
     */
    ScriptPlayer script;

    // ── テクスチャ ────────────────────────────────────────
    Texture chestTexture;
    /**
     * Four regions of chestTexture, filled in resume in the order PaintingRenderer receives them.
     */
    ArrayList chestSprites;

    // ── カメラ ────────────────────────────────────────────
    Viewport camera;
    /**
     * 20 / 11.25 is 16:9; every touch rectangle below is in these world units.
     */
    final float worldWidth  = 20.0f;
    final float worldHeight = 11.25f;
    /**
     * Reused for every event to hold the touch after camera.toWorld converts it from screen to
     * world units.
     */
    Vector2 touchPoint;

    // ── 描画補助 ──────────────────────────────────────────
    SpriteBatch batch;
    PaintingRenderer renderer;

    // ── タッチ判定エリア ──────────────────────────────────
    Rect exitArea;
    ArrayList choiceAreas;
    Rect backArea;
    Rect upperSlider;
    Rect lowerSlider;
    Rect amuletArea;

    // ── スライダー制御 ────────────────────────────────────
    float upperSliderStart, upperTouchStartY;
    float lowerSliderStart, lowerTouchStartY;
    /**
     * -1 means no finger holds that control; otherwise it is the pointerId that grabbed it, so
     * only that finger's drag or release affects it.
     */
    int upperTouchId = -1;
    int lowerTouchId = -1;
    int amuletTouchId = -1;

    public ChestPuzzleScene(GameContext game,
                            String sceneName,
                            long elapsedSeconds,
                            ArrayList items,
                            boolean playerRunning) {
        super(game);

        // ワールド座標 20 × 11.25
        camera = new Viewport(glGraphics, worldWidth, worldHeight);
        touchPoint = new Vector2();
        batch = new SpriteBatch(glGraphics, 10000);
        script = new ScriptPlayer(this, game, sceneName, elapsedSeconds, items, playerRunning);

        // タッチ判定エリアを設定
        exitArea = new Rect(6, 0, 13, 4.5f);
        choiceAreas = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            choiceAreas.add(new Rect(2, 9 - i * 2, 16, 1.5f));

        backArea = new Rect(15.5f, 9.5f, 4f, 1.5f);
        upperSlider = new Rect(1.5f, 6.5f, 11f, 2.5f);
        upperTouchId = -1;
        lowerSlider = new Rect(1.5f, 3.75f, 11f, 2.5f);
        lowerTouchId = -1;
        amuletArea = new Rect(10, 4, 2, 1.5f);
        amuletTouchId = -1;
    }

    // ════════════════════════════════════════════════════
    // ゲームループ
    // ════════════════════════════════════════════════════

    @Override
    public void update(float deltaTime) {
        // Caps the step so that a long frame, for example 0.5 s, advances the text and script
        // clocks by only 0.1 s.
        if (deltaTime > 0.1f) deltaTime = 0.1f;

        // The shared static flag picks exactly one handler per frame, so slider and amulet touches
        // are ignored while a message is on screen.
        if (!ScriptPlayer.messageActive)
            handleTouchesPuzzle(deltaTime);
        else
            handleTouchesChoice(deltaTime);

        // Runs after input, so a fade or track started by this frame's touches takes its first
        // step in the same update.
        script.update(deltaTime);
    }

    /** メッセージ非表示中のタッチ処理（スライダー・アミュレット・退出） */
    public void handleTouchesPuzzle(float deltaTime) {
        List events = game.getInputHandler().getTouchEvents();
        int len = events.size();
        for (int i = 0; i < len; i++) {
            TouchEvent event = (TouchEvent) events.get(i);

            // 押下
            if (event.type == 0) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // Only arms the back button; the fade starts on a later release that is still
                // inside backArea.
                if (Collision.pointInRect(backArea, touchPoint))
                    script.backPressed = true;

                // A press grabs a slider only while the other slider is free. The value and finger
                // y at grab time are stored, so dragging moves the slider by the finger's offset
                // rather than jumping to the finger.
                if (Collision.pointInRect(upperSlider, touchPoint) && lowerTouchId == -1) {
                    upperTouchId = event.pointerId;
                    upperSliderStart = script.upperSliderValue;
                    upperTouchStartY = touchPoint.y;
                }

                if (Collision.pointInRect(lowerSlider, touchPoint) && upperTouchId == -1) {
                    lowerTouchId = event.pointerId;
                    lowerSliderStart = script.lowerSliderValue;
                    lowerTouchStartY = touchPoint.y;
                }

                // The amulet can be grabbed only while neither slider is held.
                if (Collision.pointInRect(amuletArea, touchPoint) && upperTouchId == -1 && lowerTouchId == -1)
                    amuletTouchId = event.pointerId;
            }

            // ドラッグ
            if (event.type == 2) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                if (upperTouchId == event.pointerId) {
                    // Example: grabbed at 9.08 and dragged down 1.0 world unit gives 8.08; the
                    // result is then clamped to 6.2–9.08 for the upper slider or 3.4–8.3 for the
                    // lower one.
                    float ds = touchPoint.y - upperTouchStartY;
                    script.upperSliderValue = ds + upperSliderStart;
                    if (script.upperSliderValue < 6.2f) script.upperSliderValue = 6.2f;
                    if (script.upperSliderValue > 9.08f) script.upperSliderValue = 9.08f;
                }

                if (lowerTouchId == event.pointerId) {
                    float ds = touchPoint.y - lowerTouchStartY;
                    script.lowerSliderValue = ds + lowerSliderStart;
                    if (script.lowerSliderValue < 3.4f) script.lowerSliderValue = 3.4f;
                    if (script.lowerSliderValue > 8.3f) script.lowerSliderValue = 8.3f;
                }
            }

            // リリース
            if (event.type == 1) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // 押下したエリア内でリリース → フェードアウト開始
                if (script.backPressed && Collision.pointInRect(backArea, touchPoint)) {
                    AssetManager.playSound(0);
                    script.fadeTarget = 1.0f;
                    script.fadeInRunning = true;
                }
                // Any release clears the arm, even one from another finger, so a press that slid
                // off the button never fires later.
                script.backPressed = false;

                if (upperTouchId == event.pointerId) {
                    upperTouchId = -1;
                    // Moves the hit rectangle to follow the slider: x becomes 7 − 5.5 = 1.5 and y
                    // becomes value − 2.5, so at 9.08 it spans y 6.58 to 9.08 with its top on the
                    // current value.
                    upperSlider.lowerLeft.set(7, script.upperSliderValue - upperSlider.height / 2).sub(upperSlider.width / 2, upperSlider.height / 2);
                }

                if (lowerTouchId == event.pointerId) {
                    lowerTouchId = -1;
                    lowerSlider.lowerLeft.set(7, script.lowerSliderValue - lowerSlider.height / 2).sub(lowerSlider.width / 2, lowerSlider.height / 2);
                }

                if (amuletTouchId == event.pointerId) {
                    // Taking the amulet needs three things: the lower slider raised past 7.6, a
                    // release inside amuletArea by the finger that pressed it, and no earlier
                    // take. amuletTaken keeps GETAMULET from starting twice.
                    if (!script.amuletTaken && script.lowerSliderValue > 7.6f && Collision.pointInRect(amuletArea, touchPoint)) {
                        script.startTrack("GETAMULET");
                        script.amuletTaken = true;
                    }
                    amuletTouchId = -1;
                }
            }
        }
    }

    /** メッセージ表示中のタッチ処理（選択肢ループ・アドバンス） */
    public void handleTouchesChoice(float deltaTime) {
        List events = game.getInputHandler().getTouchEvents();
        int len = events.size();
        for (int i = 0; i < len; i++) {
            TouchEvent event = (TouchEvent) events.get(i);

            // 押下
            if (event.type == 0) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // エリアタッチでアドバンス開始
                if (Collision.pointInRect(exitArea, touchPoint)) {
                    script.advanceRequested = true;
                    // The press goes no further, so one press cannot both advance the text and
                    // pick a choice.
                    continue;
                }

                // 選択肢エリアへのタッチ予約
                if (script.choiceMode
                    && script.charsShown >= SaveData.charSpeed * script.currentLine.length()
                    && script.pageLines.size() <= 1) {
                    // Choices are armed only when choice mode is on, the line has fully appeared
                    // (charsShown counts seconds against charSpeed per character) and it is the
                    // last page. choices holds two entries per option, so a size of 6 gives
                    // options 0 to 2.
                    for (int j = 0; j < script.choices.size() / 2; j++) {
                        if (Collision.pointInRect((Rect) choiceAreas.get(j), touchPoint)) {
                            // A press only marks the option; it is confirmed on a release inside
                            // the same rectangle.
                            script.choiceSelected.set(j, true);
                            break;
                        }
                    }
                }
            }

            // リリース
            if (event.type == 1) {
                touchPoint.set(event.x, event.y);
                camera.toWorld(touchPoint);

                // アドバンス確定
                if (script.advanceRequested && Collision.pointInRect(exitArea, touchPoint))
                    script.advanceMessage();
                // Cleared on every release, so a press that slid out of exitArea cannot advance
                // later.
                script.advanceRequested = false;

                // 選択肢確定
                if (script.choiceMode
                    && script.charsShown >= SaveData.charSpeed * script.currentLine.length()
                    && script.pageLines.size() <= 1) {
                    for (int j = 0; j < script.choices.size() / 2; j++) {
                        // Confirming needs the option to have been marked on press and the release
                        // to land inside its rectangle.
                        if ((Boolean) script.choiceSelected.get(j)
                            && Collision.pointInRect((Rect) choiceAreas.get(j), touchPoint)) {

                            AssetManager.playSound(0);
                            // The second entry of each pair is either the literal "null", which
                            // just ends the choice, or a flag name.
                            String name = (String) script.choices.get(j * 2 + 1);

                            if (name.equals("null")) {
                                script.choiceMode = false;
                                script.advanceMessage();
                            } else {
                                // choiceMode is cleared first because advanceMessage keeps a
                                // finished last page open while it is set.
                                script.choiceMode = false;
                                script.advanceMessage();
                                script.pendingMessageLines.clear();
                                // Builds a label from the flag's current value, for example name
                                // "door" with value 2 gives "door_2", and runs it as map type 5,
                                // so the outcome follows the saved flag.
                                script.pendingMessageLines.add(name + "_" + SaveData.flags.get(name));
                                script.startScript(script.pendingMessageLines, null, 5);
                            }
                        }
                    }
                    // チェック状態をリセット
                    for (int j = 0; j < script.choices.size() / 2; j++)
                        script.choiceSelected.set(j, false);
                }
            }
        }
    }

    // ════════════════════════════════════════════════════
    // 描画
    // ════════════════════════════════════════════════════

    @Override
    public void present(float delta) {
        // renderer exists only after resume has run.
        renderer.draw();
    }

    @Override
    public void dispose() {
        // Frees only the texture that resume loaded.
        chestTexture.dispose();
    }

    // ════════════════════════════════════════════════════
    // リソースロード
    // ════════════════════════════════════════════════════

    @Override
    public void resume() {
        // Loads the chest image and cuts four regions from it; this is redone on every resume, so
        // the renderer built below always refers to the current texture.
        chestTexture = new Texture(game, "img/detail/room104chest.png", true);
        chestSprites = new ArrayList();
        chestSprites.add(new Sprite(chestTexture, 0, 0, 960, 96));
        chestSprites.add(new Sprite(chestTexture, 0, 96, 960, 444));
        chestSprites.add(new Sprite(chestTexture, 0, 576, 624, 336));
        chestSprites.add(new Sprite(chestTexture, 624, 576, 48, 48));

        renderer = new PaintingRenderer(glGraphics, batch, script, chestTexture, chestSprites);
    }

    @Override
    public void pause() {

    }

}
