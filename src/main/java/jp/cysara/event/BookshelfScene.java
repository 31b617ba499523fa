/*
 * Shows a shelf scene whose items can be dragged out, and routes touches to a ScriptRunner. Each
 * update clamps the time step and then sends touches to one handler. While a message is open they
 * go to message handling, and when state is 1 they go to hotspot dragging. After that,
 * scriptRunner.update runs; it marks hotspots moved far enough and plays scripts. The scene and
 * ScriptRunner share the hotspot list and flags such as exitRequested, backPressed,
 * hotspotTriggered and the choice lists. resume builds the texture, sprites and renderer that
 * present needs, and pause disposes the texture.
 */
package jp.cysara.event;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

//================================================================================
//本が出てくる画面
//================================================================================

public class BookshelfScene extends BaseScene {

    //レンダラ
    StageRenderer renderer;
    
    //本棚テクスチャ
    Texture bookshelfTexture;
    //背景画像
    ArrayList sprites;
    
    //タイルのサイズ
    final float tileWidth;
    /**
     * World size of 20 x 11.25 units, a 16:9 ratio, that the viewport maps touches into; every
     * Rect and Hotspot position below is in these units.
     */
    final float tileHeight;
    //ビューポート
    Viewport viewport;
    //タッチポイント
    Rect exitArea;
    /**
     * Three choice rows, indexed like scriptRunner.choiceSelected, hit-tested only while a choice
     * menu is on screen.
     */
    ArrayList hotspotAreas;
    /**
     * One entry per scriptRunner.hotspots slot, holding the pointerId that is dragging that
     * hotspot, or -1 when it is free; slot 0 stays -1 because its hotspot is null.
     */
    ArrayList hotspotIndices;
    //戻る用の領域
    Rect returnArea;
    //タッチ
    Vector2 touchPoint;
    //スプライトバッチ
    SpriteBatch batch;
    //スクリプトランナー
    ScriptRunner scriptRunner;
    
    /**
     * Creates the ScriptRunner first, then gives it the hotspot list and sizes hotspotIndices from
     * it; ScriptRunner.update walks hotspots, so the list must be set before the first update.
     */
    public BookshelfScene(GameContext context, String stageName, long time, ArrayList args, boolean playerRunning) {
        super(context);
        //初期化
        tileWidth = 20;
        tileHeight = 11.25f;
        viewport = new Viewport(glGraphics, tileWidth, tileHeight);
        touchPoint = new Vector2();
        batch = new SpriteBatch(glGraphics, 10000);
        scriptRunner = new ScriptRunner(this, context, stageName, time, args, playerRunning);
        //メッセージ送り用領域
        exitArea = new Rect(6.0f, 0.0f, 13.0f, 4.5f);
        //選択肢用領域
        hotspotAreas = new ArrayList();
        for (int i = 0; i < 3; i++) {
            // For i = 0, 1, 2 the second argument is 9, 7 and 5, so the three rows stack downward
            // two units apart.
            hotspotAreas.add(new Rect(2.0f, 9 - (i * 2), 16, 1.5f));
        }
        //可動範囲
        scriptRunner.hotspots = new ArrayList();
        // Slot 0 is a null placeholder so that hotspot numbers start at 1; every loop over
        // hotspots starts at 1, and the 1, 15, 3, 11 order test in ScriptRunner.update uses these
        // slot numbers.
        scriptRunner.hotspots.add(null);
        // Fifteen hotspots follow in slots 1 to 15, in three rows at y of about 9.42, 5.42 and
        // 1.27, with slot 10 at 4.9.
        scriptRunner.hotspots.add(new Hotspot(4.5f, 9.42f, 4.5f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(9.0f, 9.42f, 4.5f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(13.0f, 9.42f, 3.5f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(3.0f, 5.42f, 2.3f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(6.0f, 5.42f, 3.5f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(8.5f, 5.42f, 1.7f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(10.3f, 5.42f, 1.7f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(12.54f, 5.42f, 2.5f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(14.5f, 5.42f, 1.7f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(17.0f, 4.9f, 2.8f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(3.7f, 1.27f, 3.5f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(6.2f, 1.27f, 1.7f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(8.5f, 1.27f, 2.5f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(10.5f, 1.27f, 1.7f, 2.75f));
        scriptRunner.hotspots.add(new Hotspot(15.0f, 1.27f, 6.0f, 2.75f));
        hotspotIndices = new ArrayList();
        // Filled after the hotspot list so both hold the same 16 entries and can share an index.
        for (int i = 0; i < scriptRunner.hotspots.size(); i++) {
            hotspotIndices.add(-1);
        }
        //戻る用の領域
        returnArea = new Rect(15.5f, 9.5f, 4.0f, 1.5f);
    }

    @Override
    public void update(float updateTime) {
        //オブジェクトの更新
        if (updateTime > 0.1f) {
            // Caps the step so a long frame, for example 0.5 s after a stall, advances text
            // timers, script delays and the event timeline by only 0.1.
            updateTime = 0.1f;
        }
        // Each update feeds touches to one handler at most: message touches while a message is
        // open, hotspot touches only when none is open and state is 1; in states 4 and 5 outside a
        // message neither handler runs.
        if (!ScriptRunner.inMessage) {
            //調べる処理
            if (ScriptRunner.state == 1) {
                handleItemEvents(updateTime);
            }
        } else {
            //メッセージ処理
            handleMessageEvents(updateTime);
        }
        //スクリプト実行
        scriptRunner.update(updateTime);
    }

    /**
     * While a message is open, a press and then a release inside exitArea advance the text. In
     * choice mode, once the last page is fully shown, a press marks a choice row and a release on
     * that same row commits it.
     */
    public void handleMessageEvents(float updateTime) {
        //タッチ状況を取得
        List events = game.getInputHandler().getTouchEvents();
        int eventCount = events.size();
        //イベント処理
        for(int i = 0; i < eventCount; i++) {
            TouchEvent event = (TouchEvent)events.get(i);
            //指を押していたら
            if(event.type == 0) {
                //タッチポイントが範囲内であれば
                touchPoint.set(event.x, event.y);
                viewport.toWorld(touchPoint);
                // A press here arms exitRequested and skips the choice test for this event, so a
                // tap on the message area is never also read as a choice.
                if(Collision.pointInRect(exitArea, touchPoint)) {
                    scriptRunner.exitRequested = true;
                    continue;
                }
                if (scriptRunner.choiceMode) {
                    // Choices accept touches only after the whole current page has been revealed
                    // (textTimer at least charSpeed times its length) and no further page is
                    // queued.
                    if(scriptRunner.textTimer >= SaveData.charSpeed * scriptRunner.currentText.length()) {
                        if (scriptRunner.pageQueue.size() <= 1) {
                            // choices holds pairs, so size / 2 is the number of options; option i
                            // uses hotspotAreas[i] and choiceSelected[i].
                            for (int i2 = 0; i2 < scriptRunner.choices.size() / 2; i2++) {
                                if (Collision.pointInRect((Rect)hotspotAreas.get(i2), touchPoint)) {
                                    //選択肢をチェック
                                    scriptRunner.choiceSelected.set(i2, true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            //指を離していたら
            if(event.type == 1) {
                //タッチポイントが範囲内であれば
                touchPoint.set(event.x, event.y);
                viewport.toWorld(touchPoint);
                // Advances only when the press also began in exitArea; exitRequested is cleared on
                // every release, so a drag that ends here after starting elsewhere does nothing.
                if(scriptRunner.exitRequested && Collision.pointInRect(exitArea, touchPoint)) {
                    //メッセージの次へ
                    scriptRunner.advance();
                }
                scriptRunner.exitRequested = false;
                //選択肢
                if (scriptRunner.choiceMode) {
                    if(scriptRunner.textTimer >= SaveData.charSpeed * scriptRunner.currentText.length()) {
                        if (scriptRunner.pageQueue.size() <= 1) {
                            for (int i2 = 0; i2 < scriptRunner.choices.size() / 2; i2++) {
                                // Commits only when this row was marked on the press and the
                                // release still lands inside it.
                                if ((Boolean)scriptRunner.choiceSelected.get(i2)) {
                                    if (Collision.pointInRect((Rect)hotspotAreas.get(i2), touchPoint)) {
                                        //効果音再生
                                        AssetManager.playSound(0);
                                        //文字列の組み立て
                                        String eventName = (String)scriptRunner.choices.get(i2 * 2 + 1);
                                        //終了の場合
                                        if (eventName.equals("null")) {
                                            //選択肢を終了してメッセージ終了
                                            scriptRunner.choiceMode = false;
                                            // choiceMode is cleared first so that advance may
                                            // close the message or move to a chained one instead
                                            // of holding the prompt open.
                                            scriptRunner.advance();
                                        } else {
                                            //選択肢を終了
                                            scriptRunner.choiceMode = false;
                                            scriptRunner.advance();
                                            //選択されたやつのメッセージ
                                            scriptRunner.messageLines.clear();
                                            // The script name joins the option's event name and
                                            // that flag's current value, for example event X with
                                            // flag value 2 loads X_2 through loadScene usage 5.
                                            scriptRunner.messageLines.add(eventName + "_" + SaveData.flags.get(eventName));
                                            scriptRunner.loadScene(scriptRunner.messageLines, null, 5);
                                        }
                                    }
                                }
                            }
                            //選択肢チェックをすべて外す
                            for (int i2 = 0; i2 < scriptRunner.choices.size() / 2; i2++) {
                                // Every mark is cleared on each release in choice mode, so
                                // releasing off the marked row cancels that choice.
                                scriptRunner.choiceSelected.set(i2, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * While the shelf can be examined, pressing a hotspot grabs it for that pointer and drag
     * events move it. On release, a hotspot that is not yet found returns to its origin, and a
     * found one stays where it was dropped. A press and then a release inside returnArea start the
     * fade-out that leaves the scene.
     */
    public void handleItemEvents(float updateTime) {
        //タッチ状況を取得
        List events = game.getInputHandler().getTouchEvents();
        int eventCount = events.size();
        //イベント処理
        for(int i = 0; i < eventCount; i++) {
            TouchEvent event = (TouchEvent)events.get(i);
            //指を押していたら
            if(event.type == 0) {
                //タッチポイントが範囲内であれば
                touchPoint.set(event.x, event.y);
                viewport.toWorld(touchPoint);
                //終了領域をチェック
                if (Collision.pointInRect(returnArea, touchPoint)) {
                    // Armed on press; the release below must also land in returnArea for the exit
                    // to start.
                    scriptRunner.backPressed = true;
                }
                //選択チェック
                for (int i2 = 1; i2 < scriptRunner.hotspots.size(); i2++) {
                    //選択されていなく、発見されていなく領域内であれば
                    if (!scriptRunner.hotspotTriggered && (Integer)hotspotIndices.get(i2) == -1 && !((Hotspot)scriptRunner.hotspots.get(i2)).found) {
                        if (Collision.pointInRect(((Hotspot)scriptRunner.hotspots.get(i2)).bounds, touchPoint)) {
                            ((Hotspot)scriptRunner.hotspots.get(i2)).selected = true;
                            // The pointerId ties later drag and release events to this hotspot, so
                            // another finger cannot move or drop it.
                            hotspotIndices.set(i2, event.pointerId);
                            scriptRunner.hotspotTriggered = true;
                        }
                    }
                }
            }
            //現ドラッグ状態にあれば
            if(event.type == 2) {
                //タッチポイントが範囲内であれば
                touchPoint.set(event.x, event.y);
                viewport.toWorld(touchPoint);
                //選択状態にあれば座標を動かす
                for (int i2 = 1; i2 < scriptRunner.hotspots.size(); i2++) {
                    //選択されているポインタIDであれば
                    if ((Integer)hotspotIndices.get(i2) == event.pointerId) {
                        //選択されていれば
                        Hotspot hotspot = (Hotspot)scriptRunner.hotspots.get(i2);
                        if (hotspot.selected) {
                            // The hotspot's centre follows the finger, and Hotspot.checkProximity
                            // moves its bounds to match during the next ScriptRunner.update.
                            hotspot.position.x = touchPoint.x;
                            hotspot.position.y = touchPoint.y;
                        }
                    }
                }
            }
            //指を離していたら
            if(event.type == 1) {
                //タッチポイントが範囲内であれば
                touchPoint.set(event.x, event.y);
                viewport.toWorld(touchPoint);
                //終了領域をチェック
                if (scriptRunner.backPressed && Collision.pointInRect(returnArea, touchPoint)) {
                    //効果音再生
                    AssetManager.playSound(0);
                    //フェードアウトして終了
                    scriptRunner.fadeTarget = 1.0f;
                    // With fadeTarget 1.0 and fadingOut set, ScriptRunner raises fadeAlpha each
                    // update and calls finishStage on reaching 1.0.
                    scriptRunner.fadingOut = true;
                }
                scriptRunner.backPressed = false;
                // Clearing hotspotTriggered on any release lets the next press grab a hotspot
                // again.
                scriptRunner.hotspotTriggered = false;
                //選択チェック
                for (int i2 = 1; i2 < scriptRunner.hotspots.size(); i2++) {
                    if ((Integer)hotspotIndices.get(i2) == event.pointerId) {
                        Hotspot hotspot = (Hotspot)scriptRunner.hotspots.get(i2);
                        // A hotspot not pulled far enough to be found snaps back to its origin; a
                        // found one keeps its dropped position and is refused on later presses.
                        if (!hotspot.found) {
                            hotspot.position.x = hotspot.originX;
                            hotspot.position.y = hotspot.originY;
                        }
                        hotspot.selected = false;
                        hotspotIndices.set(i2, -1);
                    }
                }
            }
        }
    }

    /**
     * renderer exists only after resume has run, so resume must come before the first present.
     */
    @Override
    public void present(float realTime) {
        //レンダラ
        renderer.render();
    }

    /**
     * Releases the texture; resume rebuilds it together with the sprites and renderer built from
     * it.
     */
    @Override
    public void pause() {
        //オブジェクトの解放
        bookshelfTexture.dispose();
    }

    @Override
    public void resume() {
        //テクスチャの読み込み
        bookshelfTexture = new Texture(game, "img/detail/bookshelf.png", true);
        //本棚
        sprites = new ArrayList();
        // Index 0 is a 960x540 region, the same 16:9 ratio as the world, and indices 1 to 15 are
        // cut from rows at y 544, 688 and 880 below it, giving 16 entries like the hotspot list.
        sprites.add(new Sprite(bookshelfTexture, 0, 0, 960, 540));
        sprites.add(new Sprite(bookshelfTexture, 0, 544, 240, 144));
        sprites.add(new Sprite(bookshelfTexture, 240, 544, 240, 144));
        sprites.add(new Sprite(bookshelfTexture, 480, 544, 192, 144));
        sprites.add(new Sprite(bookshelfTexture, 0, 688, 144, 144));
        sprites.add(new Sprite(bookshelfTexture, 144, 688, 192, 144));
        sprites.add(new Sprite(bookshelfTexture, 336, 688, 96, 144));
        sprites.add(new Sprite(bookshelfTexture, 432, 688, 96, 144));
        sprites.add(new Sprite(bookshelfTexture, 528, 688, 144, 144));
        sprites.add(new Sprite(bookshelfTexture, 672, 688, 96, 144));
        sprites.add(new Sprite(bookshelfTexture, 768, 688, 144, 192));
        sprites.add(new Sprite(bookshelfTexture, 0, 880, 192, 144));
        sprites.add(new Sprite(bookshelfTexture, 192, 880, 96, 144));
        sprites.add(new Sprite(bookshelfTexture, 288, 880, 144, 144));
        sprites.add(new Sprite(bookshelfTexture, 432, 880, 96, 144));
        sprites.add(new Sprite(bookshelfTexture, 528, 880, 288, 144));
        //レンダラ
        renderer = new StageRenderer(glGraphics, batch, scriptRunner, bookshelfTexture, sprites);
    }

    @Override
    public void dispose() {
    }
    
}
