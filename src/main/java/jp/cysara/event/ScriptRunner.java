/*
 * Runs the scene's scripts and message flow for one stage, loading event scripts and messages by
 * stage name. update is called from BookshelfScene.update and dispatches on the static state: 4
 * plays a delayed script and 5 steps through auto-event blocks. While no message is open, update
 * also watches hotspots and records the order they are taken out. Each script row is a list whose
 * first column names a command for runCommand. The static inMessage and state, and the choice and
 * hotspot fields, are shared with BookshelfScene, and any fade out that completes ends the scene
 * through finishStage.
 */
package jp.cysara.event;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.framework.core.GameContext;
import jp.cysara.character.Actor;
import jp.cysara.data.csv.MapData;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.GhostStage;
import jp.cysara.ghostlodge.SaveData;
import jp.cysara.ghostlodge.SaveRecord;
import jp.cysara.ghostlodge.entity.Drifter;
import jp.cysara.ghostlodge.entity.Mover;

//================================================================================
//シーンの進行をするもの
//================================================================================

public class ScriptRunner {

    //------------------------------------------------------------
    //状態
    public static boolean inMessage;
    /**
     * Static, so it is shared with BookshelfScene and any other instance: 1 enables hotspot
     * handling, 4 runs a delayed script, 5 runs auto-event blocks. The constructor resets it to 1.
     */
    public static int state;
    //メッセージ
    public int speakerId;
    public String speakerName;
    public String currentText;
    public float textTimer;
    public float charDelay;
    //選択肢用
    public boolean exitRequested;
    /**
     * Option pairs copied from a SELECT command; the odd indices hold the event names that
     * BookshelfScene loads.
     */
    ArrayList choices;
    boolean choiceMode;
    /**
     * Three flags, one per choice row, set on press and committed or cleared on release.
     */
    ArrayList choiceSelected;
    //効果音
    boolean soundDelayed;
    int soundId;
    /**
     * Only one pending sound is kept; soundTime is a deadline on the elapsedTime clock.
     */
    float soundTime;
    //可動範囲
    ArrayList hotspots;
    boolean backPressed;
    /**
     * True from a hotspot grab until a release or a reported find, blocking a second grab.
     */
    boolean hotspotTriggered;
    
    //------------------------------------------------------------
    //データ
    //経過時間
    public float elapsedTime;
    //メッセージ
    public HashMap scripts;
    public String stageName;
    public ArrayList currentScript;
    ArrayList stageArgs;
    public long stageTime;
    public float scriptTime;
    /**
     * Both are read from row 0 of the current script: rows run once scriptTime reaches startDelay,
     * and the saved state returns at endDelay.
     */
    float startDelay;
    float endDelay;
    public int scriptIndex;
    /**
     * State saved by loadScene and restored when a delayed script ends.
     */
    public int returnState;
    
    //------------------------------------------------------------
    //カメラ
    public Mover camera;
    
    //------------------------------------------------------------
    //雪
    public boolean snowing;
    public ArrayList snowflakes;
    
    //------------------------------------------------------------
    //効果用
    //秒カウント
    public float blinkTimer;
    //フェードアニメーション
    public boolean fadingOut;
    public boolean fadingIn;
    public float fadeStep;
    public float fadeAlpha;
    public float fadeTarget;
    public int fadeFrames;
    
    //------------------------------------------------------------
    //イベントタイマー
    public float eventTime;
    /**
     * eventScripts and eventIndices run in parallel: block i resumes at row eventIndices[i].
     */
    public ArrayList eventScripts = new ArrayList();
    public ArrayList eventIndices = new ArrayList();
    
    //------------------------------------------------------------
    //メッセージ用
    ArrayList messageLines = new ArrayList();
    int messageType;
    public ArrayList currentMessage;
    public ArrayList messages;
    public ArrayList pageQueue;
    
    //------------------------------------------------------------
    //その他
    boolean playerRunning;
    //移動したホットスポット
    ArrayList hotspotQueue;
    //オーナーのシーン
    BookshelfScene owner;
    //ゲームコンテキスト
    GameContext context;
    
    
    /**
     * Loads the stage's scripts and messages and starts a fade-in from fully covered: fadeAlpha
     * 1.0 falls by 0.02 per update to 0, which takes 50 updates. hotspots is left unset here, and
     * the owner must assign it before update runs.
     */
    public ScriptRunner(BookshelfScene owner, GameContext context, String stageName, long stageTime, ArrayList args, boolean playerRunning) {
        this.owner = owner;
        this.context = context;
        this.stageName = stageName;
        this.stageTime = stageTime;
        stageArgs = args;
        this.playerRunning = playerRunning;
        //状態
        state = 1;
        //メッセージ
        scripts = MapDataCache.loadEventContents(context, stageName);
        currentMessage = new ArrayList();
        pageQueue = new ArrayList();
        messages = MapDataCache.loadMessages(context, stageName);
        //効果
        fadeAlpha = 1.0f;
        fadeFrames = 0;
        // The camera starts at (10, 5.625), the centre of the 20 x 11.25 view, so scrollOffset and
        // camera.position.x - 10 both start from 0.
        camera = new Mover(10.0f, 5.625f);
        fadeStep = 0.02f;
        fadeTarget = 0.0f;
        fadingIn = true;
        choiceSelected = new ArrayList();
        for (int i = 0; i < 3; i++) {
            choiceSelected.add(false);
        }
        hotspotQueue = new ArrayList();
    }
    
    /**
     * Order per call: run state 4 or 5 work, then either the text timer or the hotspot checks,
     * then fades, the delayed sound and the clocks.
     */
    public void update(float updateTime) {
        //各状態の時
        switch (state) {
        //イベント処理
        case 4:
            updateEvent(updateTime);
            break;
        //自動イベント処理
        case 5:
            updateAutoEvent(updateTime);
            break;
        }
        //メッセージ時間更新
        if (inMessage) {
            // textTimer grows only while a message is open; BookshelfScene and advance compare it
            // with charSpeed times the page length.
            textTimer += updateTime;
        } else {
            //各ホットスポット
            for (int i = 1; i < hotspots.size(); i++) {
                Hotspot hotspot = (Hotspot)hotspots.get(i);
                //ホットスポットの接触チェック
                hotspot.checkProximity(updateTime);
                //取り出されたら一度だけ処理
                if (!hotspot.reported && hotspot.found) {
                    hotspot.reported = true;
                    //取り出した順番を記録
                    hotspotQueue.add(i);
                    // Every fourth report compares the queue and then empties it. Taking 1, 15, 3,
                    // 11 starts SECRETDOOR, while 1, 15, 3, 2 shows the narration, and the next
                    // four reports start afresh.
                    if (hotspotQueue.size() >= 4) {
                        if ((Integer)hotspotQueue.get(0) == 1
                         && (Integer)hotspotQueue.get(1) == 15
                         && (Integer)hotspotQueue.get(2) == 3
                         && (Integer)hotspotQueue.get(3) == 11) {
                            
                            startEvent("SECRETDOOR");
                        } else {
                            showSpeech("旁白", 1, "取出了书。");
                        }
                        hotspotQueue.clear();
                    } else {
                        showSpeech("旁白", 1, "取出了书。");
                    }
                    // Releases the grab lock so a new press can pick up another hotspot while the
                    // narration is shown.
                    hotspotTriggered = false;
                }
            }
        }
        //フェードイン
        if(fadingIn) {
            fadeInStep(updateTime);
        }
        //フェードアウト
        if(fadingOut) {
            fadeOutStep(updateTime);
        }
        //効果音の待機再生
        if (soundDelayed) {
            // Compared before elapsedTime grows, so a sound due at 3.5 plays on the first update
            // that begins at or after 3.5.
            if (elapsedTime >= soundTime) {
                AssetManager.playSound(soundId);
                soundDelayed = false;
            }
        }
        //経過時間のカウント
        elapsedTime += updateTime;
        blinkTimer += updateTime;
        // Whole seconds go into stageTime and the remainder is kept, e.g. 1.05 s adds 1 and
        // restarts the count at 0.05.
        if (blinkTimer >= 1.0f) {
            stageTime += 1;
            blinkTimer -= 1.0f;
        }
    }

    /**
     * イベント処理
     */
    private void updateEvent(float updateTime) {
        //開始時間を過ぎていれば
        if (scriptTime >= startDelay) {
            //スクリプト実行
            for (int i = scriptIndex; i < currentScript.size(); i++) {
                // Each row's first column names the command, and the whole row goes along as its
                // arguments; row 0, whose columns 1 and 2 hold the delays, is passed as well.
                runCommand((String)((ArrayList)currentScript.get(i)).get(0), (ArrayList)currentScript.get(i));
            }
            // Marking every row done makes later updates skip the loop, so each row runs once.
            scriptIndex = currentScript.size();
        }
        //スクリプト終了
        if (scriptTime >= endDelay) {
            // scriptTime is compared before it grows, so with endDelay 0 the saved state returns
            // on the first update.
            state = returnState;
        }
        //実行時間追加
        scriptTime += updateTime;
    }
    
    /**
     * 自動イベント処理
     */
    private void updateAutoEvent(float updateTime) {
        //メッセージの最中でなければ
        if (!inMessage) {
            //各イベント行に命令
            for (int i = 0; i < eventScripts.size(); i++) {
                //終了していないイベントがある場合は実行
                for (int i2 = (Integer)eventIndices.get(i); i2 < ((ArrayList)eventScripts.get(i)).size(); i2++) {
                    //処理時間を超えている場合は実行
                    float eventTime = Float.parseFloat((String)((ArrayList)((ArrayList)((ArrayList)eventScripts.get(i)).get(i2)).get(0)).get(1));
                    // Row layout: column 0 holds the start time in seconds. Later columns are
                    // commands, each with its name first. Rows run only once eventTime reaches
                    // their start.
                    if (this.eventTime >= eventTime) {
                        // The timeline pauses while a message is open, since this.eventTime only
                        // grows when inMessage is false; the local eventTime above shadows the
                        // field. The block is kept to detect whether a command replaced it.
                        ArrayList script = (ArrayList)eventScripts.get(i);
                        //行の命令動実行
                        for (int i3 = 1; i3 < ((ArrayList)((ArrayList)eventScripts.get(i)).get(i2)).size(); i3++) {
                            // Commands start at index 1 of the row, because index 0 holds the
                            // start time.
                            runCommand((String)((ArrayList)((ArrayList)((ArrayList)eventScripts.get(i)).get(i2)).get(i3)).get(0), (ArrayList)((ArrayList)((ArrayList)eventScripts.get(i)).get(i2)).get(i3));
                        }
                        //インデックスを進める
                        // A jump replaced the blocks; the new one starts from row 0 next update.
                        if (i >= eventScripts.size() || eventScripts.get(i) != script) return;
                        // Advancing the index means this row is skipped on later updates.
                        eventIndices.set(i, (Integer)eventIndices.get(i) + 1);
                    }
                }
            }
            //時間を送る
            this.eventTime += updateTime;
        }
    }
    
    /**
     * 触った物に応じてイベント処理を実行させる
     */
    private void startEvent(String eventName) {
        //状態を変更し、イベント時間を初期化
        state = 5;
        // Switching to state 5 and zeroing eventTime restarts the timeline with a single block at
        // row 0, dropping any block that was running.
        eventTime = 0.0f;
        //イベントインデックスを初期化
        eventIndices.clear();
        eventIndices.add(0);
        //イベントスクリプトを取得
        eventScripts.clear();
        eventScripts.add(MapData.loadAutoEvents(context, stageName, eventName));
    }
    
    /**
     * メッセージやイベントの読み込み
     */
    public void loadScene(ArrayList talkText, Actor target, int usage) {
        // Loads the first candidate name that has a script and then returns; usage 3 also requires
        // the name to equal target.talkText. showLog is set only on usage 3 misses, so the
        // narration appears only then, and a miss under usage 5 does nothing.
        boolean showLog = false;
        //スクリプトの読み込み
        for(int i = 0; i < talkText.size(); i++) {
            //一時ファイル名
            String eventName = (String)talkText.get(i);
            //遅延会話
            if (usage == 3) {
                //現在の会話が遅延会話を返す
                if (!eventName.equals(target.talkText)) {
                    showLog = true;
                    continue;
                }
                //スクリプトを読み込む
                currentScript = (ArrayList)scripts.get(eventName);
                // Usage 3 sets currentScript here, since the switch below has no case 3.
                if (currentScript == null) {
                    showLog = true;
                    continue;
                }
            }
            //ファイルがない場合は何もしない
            if (scripts.get(eventName) != null) {
                //種類に応じてスクリプトを読み込む
                switch(usage) {
                //一般会話
                case 1:
                    currentScript = (ArrayList)scripts.get(eventName);
                    break;
                //アイテム会話
                case 2:
                    currentScript = (ArrayList)scripts.get(eventName);
                    break;
                //この場所全般におけるイベント
                case 5:
                    currentScript = (ArrayList)scripts.get(eventName);
                    break;
                }
                //一時的に現在の状態を保存する
                returnState = state;
                //スクリプトの遅延時間などを取得
                startDelay = Float.parseFloat((String)((ArrayList)currentScript.get(0)).get(1));
                endDelay = Float.parseFloat((String)((ArrayList)currentScript.get(0)).get(2));
                //イベント管理用の時間表示
                scriptTime = 0.0f;
                scriptIndex = 0;
                //遅延していない場合
                if (startDelay == 0.0f && endDelay == 0.0f) {
                    //行の命令動実行
                    for (int i2 = 0; i2 < currentScript.size(); i2++) {
                        // With both delays at 0 every row runs at once and the state is left as it
                        // was.
                        runCommand((String)((ArrayList)currentScript.get(i2)).get(0), (ArrayList)currentScript.get(i2));
                    }
                } else {
                    //遅延している場合は遅延処理を開始
                    state = 4;
                }
                return;
            }
        }
        //会話がなかったことを通知
        if (showLog) {
            showSpeech("旁白", 1, "并没有发生什么特别的事。");
        }
    }

    /**
     * スクリプトコマンドの実行
     */
    private void runCommand(String name, ArrayList commands) {
        //フラグ
        if(name.equals("SETFLAG")) {
            // Names must match exactly, and a name that matches none of these branches is ignored.
            setFlag(commands);
        }
        //効果
        else if(name.equals("EFFECT")) {
            setEffect(commands);
        }
        //音楽
        else if(name.equals("PLAYBGM")) {
            playBgm(commands);
        } else if(name.equals("STOPBGM")) {
            stopBgm(commands);
        }
        //カメラの動作
        else if(name.equals("CAMERAMOVE")) {
            float speedX = Float.parseFloat((String)commands.get(1));
            float speedY = Float.parseFloat((String)commands.get(2));
            float distanceX = Float.parseFloat((String)commands.get(3));
            float distanceY = Float.parseFloat((String)commands.get(4));
            // Columns 1 to 4 hold speedX, speedY, distanceX and distanceY.
            camera.startMove(speedX, speedY, distanceX, distanceY);
        }
        //会話
        else if(name.equals("MESSAGE")) {
            messageType = 1;
            // Column 1 is the message id; for ITEMMESSAGE it indexes SaveData.itemMessages instead
            // of this stage's messages.
            showMessageAt(Integer.parseInt((String)commands.get(1)));
        } else if(name.equals("ITEMMESSAGE")) {
            messageType = 2;
            showMessageAt(Integer.parseInt((String)commands.get(1)));
        }
        //音
        else if(name.equals("PLAYSOUND")) {
            playSound(commands);
        } else if(name.equals("DELAYSOUND")) {
            delaySound(commands);
        }
        //バイブレーション
        else if(name.equals("VIBRATION")) {
            owner.game.postVibratePattern(Integer.parseInt((String)commands.get(1)));
        } else if(name.equals("VIBTIME")) {
            owner.game.postVibrateDuration(Integer.parseInt((String)commands.get(1)));
        }
        //状態
        else if(name.equals("STATE")) {
            // Sets the shared state directly, for example 1 to hand touches back to hotspot
            // handling.
            state = Integer.parseInt((String)commands.get(1));
        }
        //場所に固有のイベント処理
        else if(name.equals("AUTOEVENT")) {
            // Starting an auto event from inside one replaces the running blocks, which
            // updateAutoEvent checks for.
            startEvent((String)commands.get(1));
        }
        //アイテムの追加
        else if(name.equals("ADDITEM")) {
            addItem(commands);
        }
        //アイテムの消失
        else if(name.equals("REMOVEITEM")) {
            removeItem(commands);
        }
        //フラグの書き換え
        else if(name.equals("REWRITEITEMFLAG")) {
            rewriteItemFlag(commands);
        }
        //選択肢を表示
        else if(name.equals("SELECT")) {
            selectChoice(commands);
        }
        
    }
    
    /**
     * 選択肢を表示してそれを管理
     */
    private void selectChoice(ArrayList commands) {
        // Column 1 is the prompt's message id and columns 2 onward are copied as option pairs into
        // a fresh list; choiceMode keeps advance from closing the prompt.
        choiceMode = true;
        choices = new ArrayList();
        for (int i = 2; i < commands.size(); i++) {
            choices.add((String)commands.get(i));
        }
        int id = Integer.parseInt((String)commands.get(1));
        messageType = 1;
        showMessageAt(id);
    }

    /**
     * フラグの書き換え情報をリフレッシュ
     */
    private void rewriteItemFlag(ArrayList commands) {
        //対象のアイテムの永続データ取得
        int itemId = (Integer)SaveData.nameToId.get(commands.get(1));
        SaveRecord record = (SaveRecord)SaveData.items.get(itemId);
        //説明の書き換え
        record.summary = (String)commands.get(2);
        //セーブデータ上のアイテムを更新
        SaveData.items.set(itemId, record);
    }

    /**
     * アイテムの使用
     */
    private void removeItem(ArrayList commands) {
        //対象のアイテムの永続データ取得
        int itemId = (Integer)SaveData.nameToId.get(commands.get(1));
        SaveRecord record = (SaveRecord)SaveData.items.get(itemId);
        //アイテムの消失
        record.completed = false;
        //セーブデータ上のアイテムを更新
        SaveData.items.set(itemId, record);
    }

    /**
     * アイテムの取得
     */
    private void addItem(ArrayList commands) {
        //対象のアイテムの永続データ取得
        int itemId = (Integer)SaveData.nameToId.get(commands.get(1));
        SaveRecord record = (SaveRecord)SaveData.items.get(itemId);
        //アイテム取得フラグ
        record.completed = true;
        //セーブデータ上のアイテムを更新
        SaveData.items.set(itemId, record);
    }

    /**
     * フラグの書き換え
     */
    private void setFlag(ArrayList commands) {
        //フラグ名を取得
        String flagName = (String)commands.get(1);
        //判定用のフラグ値を取得
        int flagValue = (Integer)SaveData.flags.get(flagName);
        //フラグを加算
        if(((String)commands.get(2)).indexOf("++") != -1) {
            // The flag must already exist, or unboxing throws. Column 2 containing ++ anywhere
            // adds one and -- subtracts one; anything else must parse as an int. For example, flag
            // 3 with ++ becomes 4, and with 7 becomes 7.
            flagValue++;
        }
        //フラグを減算
        else if(((String)commands.get(2)).indexOf("--") != -1) {
            flagValue--;
        }
        //フラグを上書き
        else {
            flagValue = Integer.parseInt((String)commands.get(2));
        }
        //フラグを設定
        SaveData.flags.put(flagName, flagValue);
    }

    /**
     * 画面効果
     */
    private void setEffect(ArrayList commands) {
        //効果の種類を設定
        String effectName = (String)commands.get(1);
        //フェードイン
        if(effectName.equals("fadein") || effectName.equals("fadeout")) {
            //フレーム数を設定
            fadeFrames = Integer.parseInt((String)commands.get(2));
            //フェードのステップ数(0～1.0の間を指定)
            fadeStep = Float.parseFloat((String)commands.get(3));
            //フェード終了後のアルファ値
            fadeTarget = Float.parseFloat((String)commands.get(4));
            //フェードイン
            if (effectName.equals("fadein")) {
                // Columns 2 to 4 hold the frame count, step and target for both fadein and
                // fadeout.
                fadingIn = true;
            }
            //フェードアウト
            else {
                // A fade out that reaches its target ends the stage; see fadeOutStep.
                fadingOut = true;
            }
        }
        //アルファ値を直接指定
        else if(effectName.equals("density")) {
            fadeAlpha = Float.parseFloat((String)commands.get(2));
        }
        //降雪開始
        else if(effectName.equals("startsnow")) {
            //雪初期化
            snowflakes = new ArrayList();
            for (int i = 0; i < 300; i++) {
                // startsnow makes 300 Drifters at the origin; stopsnow drops the list.
                snowflakes.add(new Drifter(0.0f, 0.0f, 0.0f, 0.0f, true));
            }
            snowing = true;
        }
        //降雪停止
        else if(effectName.equals("stopsnow")) {
            //雪初期化
            snowing = false;
            snowflakes = null;
        }
    }
    
    private void fadeInStep(float updateTime) {
        // Moves by fadeStep per call rather than per second: from 1.0 at 0.02 it reaches 0 after
        // 50 updates and clamps there.
        fadeAlpha -= fadeStep;
        if(fadeAlpha <= fadeTarget) {
            fadeAlpha = fadeTarget;
            fadingIn = false;
        }
    }
    
    private void fadeOutStep(float updateTime) {
        fadeAlpha += fadeStep;
        if(fadeAlpha >= fadeTarget) {
            fadeAlpha = fadeTarget;
            fadingOut = false;
            // Reaching the target leaves the scene, whether the fade came from a script command or
            // from the return touch.
            finishStage();
        }
    }
    
    private void playBgm(ArrayList commands) {
        AssetManager.playBgm(Integer.parseInt((String)commands.get(1)), Boolean.parseBoolean((String)commands.get(2)));
    }
    
    private void stopBgm(ArrayList commands) {
        AssetManager.stopBgm(Integer.parseInt((String)commands.get(1)));
    }
    
    /**
     *指定された会話IDのメッセージを表示
     */
    private void showMessageAt(int textID) {
        //会話
        currentMessage = new ArrayList();
        //通常会話時
        if (messageType == 1) {
            // Messages are indexed by text id. ITEMMESSAGE reads SaveData.itemMessages instead, and
            // the type resets to 1 below, so it affects only one message.
            currentMessage = (ArrayList)messages.get(textID);
        //アイテム会話時
        } else if (messageType == 2) {
            currentMessage = (ArrayList)SaveData.itemMessages.get(textID);
        }
        //メッセージタイプを通常会話に戻す
        messageType = 1;
        //会話のセット
        textTimer = 0.0f;
        // A message row holds the speaker name in column 0, the text in column 2 and a true or
        // false continue flag in column 3. When that flag is true, column 4 holds the next id, as
        // advance reads them.
        speakerId = MapData.characterIndex((String)currentMessage.get(0));
        speakerName = (String)currentMessage.get(0);
        //話し手が主人公の場合
        if (speakerName.equals("手塚")) {
            // A fixed protagonist name is replaced with SaveData.userFirstName.
            speakerName = SaveData.userFirstName;
        }
        String messageText = (String)currentMessage.get(2);
        //会話準備シーケンスへ
        pageQueue.clear();
        charDelay = 6.0f;
        // Speaker index 12 gets 2.25 instead of 6.
        if (speakerId == 12) {
            charDelay = 2.25f;
        }
        // layoutMessage must return at least one page, because page 0 is read at once.
        pageQueue = MapData.layoutMessage(messageText, scrollOffset(charDelay), camera.position.x - 10.0f);
        currentText = (String)pageQueue.get(0);
        // Setting inMessage switches BookshelfScene to message handling and pauses hotspot checks
        // and the auto-event timeline.
        ScriptRunner.inMessage = true;
    }
    
    /**
     * Builds a one-off message row in the same layout, with the continue flag false so advance
     * closes it; the speakerId argument only fills column 1, while this.speakerId is looked up
     * from the name.
     */
    public void showSpeech(String name, int speakerId, String message) {
        //会話
        currentMessage = new ArrayList();
        currentMessage.add(name);
        currentMessage.add(Integer.toString(speakerId));
        currentMessage.add(message);
        currentMessage.add(Boolean.toString(false));
        //会話のセット
        textTimer = 0.0f;
        this.speakerId = MapData.characterIndex((String)currentMessage.get(0));
        speakerName = (String)currentMessage.get(0);
        //話し手が主人公の場合
        if (speakerName.equals("手塚")) {
            speakerName = SaveData.userFirstName;
        }
        String messageText = (String)currentMessage.get(2);
        //会話準備シーケンスへ
        pageQueue.clear();
        charDelay = 6.0f;
        if (this.speakerId == 12) {
            charDelay = 2.25f;
        }
        pageQueue = MapData.layoutMessage(messageText, scrollOffset(charDelay), camera.position.x - 10.0f);
        currentText = (String)pageQueue.get(0);
        ScriptRunner.inMessage = true;
    }

    /**
     * メッセージを進める
     */
    public void advance() {
        //テキストの最後まで表示されていれば
        if (textTimer >= SaveData.charSpeed * currentText.length()) {
        //改ページ
            //キューが2つ以上ある
            if (pageQueue.size() >= 2) {
                // Acts only once the page is fully revealed; for example, if charSpeed were 0.05,
                // a 20-character page would need textTimer 1.0, and earlier taps do nothing.
                textTimer = 0.0f;
                pageQueue.remove(0);
                currentText = (String)pageQueue.get(0);
            //次の会話がある
            } else if (pageQueue.size() > 0 && Boolean.parseBoolean((String)currentMessage.get(3))) {
                textTimer = 0.0f;
                // Column 4 gives the next message id when column 3 parses as true.
                showMessageAt(Integer.parseInt((String)currentMessage.get(4)));
            //終了
            } else {
                //選択肢モードでない
                if (!choiceMode) {
                    // In choice mode the last page stays open until a committed choice clears
                    // choiceMode and calls advance again.
                    textTimer = 0.0f;
                    pageQueue.clear();
                    ScriptRunner.inMessage = false;
                }
            }
        }
    }

    /**
     * ステージ画面に戻る
     */
    public void finishStage() {
        // Returns to GhostStage, passing the stage name, the stageTime advanced by update, the
        // original arguments and playerRunning.
        context.setScreen(new GhostStage(context, stageName, stageTime, stageArgs, false, 0.0f, 0, playerRunning));
    }
    
    private float scrollOffset(float yOffset) {
        // With the camera at x 10 the result equals the offset, for example 6 for charDelay 6.
        return camera.position.x + yOffset - 10.0f;
    }
    
    private void playSound(ArrayList commands) {
        AssetManager.playSound(Integer.parseInt((String)commands.get(1)));
    }
    
    private void delaySound(ArrayList commands) {
        soundId = Integer.parseInt((String)commands.get(1));
        // The deadline is relative to now: at elapsedTime 3.0, a delay of 0.5 plays at 3.5, and a
        // second DELAYSOUND before then replaces the pending one.
        soundTime = elapsedTime + Float.parseFloat((String)commands.get(2));
        soundDelayed = true;
    }

}
