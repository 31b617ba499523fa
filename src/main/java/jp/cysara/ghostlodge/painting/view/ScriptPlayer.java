/*
 * Interprets the scene's event scripts and drives its messages, fades, sounds and game clock. The
 * constructor loads step scripts (scriptMap) and message rows (messageTable) for sceneName.
 * startScript and startTrack choose what to run, update dispatches on the static phase (4 runs a
 * timed step list, 5 runs timed tracks) and runEvent turns each row into an effect keyed by its
 * column 0 command. ChestPuzzleScene reads the static messageActive to route touches and writes
 * the slider, back, choice and fade fields directly. A finished fade upward ends in switchScene,
 * which leaves for a GhostStage.
 */
package jp.cysara.ghostlodge.painting.view;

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

public class ScriptPlayer {

    // ── スクリプトフェーズ ──────────────────────────────
    public static int phase;

    // ── シーン識別 ────────────────────────────────────
    public String sceneName;
    /**
     * Passed on to GhostStage in switchScene, so time spent here carries over.
     */
    public long elapsedSeconds; // 1秒ごとに加算
    ArrayList sourceList;
    boolean playerRunning;

    // ── 状態 ───────────────────────────────────────────
    ChestPuzzleScene scene;
    GameContext game;
    float firstStepTime;
    float stateChangeTime;
    public boolean advanceRequested;

    // ── メッセージ ────────────────────────────────────
    public static boolean messageActive;
    /**
     * 1 reads the next message from messageTable and 2 reads it from SaveData.itemMessages;
     * showMessageAt sets it back to 1 after each use.
     */
    int messageKind;
    public String currentLine;
    public String speakerName;
    public float fontSize;
    /**
     * Seconds since the page began; the page counts as fully shown once this reaches
     * SaveData.charSpeed × its length.
     */
    public float charsShown;
    boolean choiceMode;
    /**
     * Option entries in pairs, taken from a SELECT row; the scene reads the second entry of each
     * pair.
     */
    ArrayList choices;
    int delayedSoundId;
    float delayedSoundTime;
    boolean delayedSoundPending;
    boolean backPressed;
    public float subSecondTimer;  //0f-1f
    public float elapsed;  //経過時間

    // ── フェード効果 ──────────────────────────────────
    public boolean fadeInRunning;
    public boolean snowActive;
    public ArrayList snowflakes;
    public float sceneTime;
    public ArrayList currentSteps;
    public int stepIndex;
    public float stepTimer;
    public int savedPhase;
    /**
     * Each track is a list of blocks: row 0 of a block carries its start time in column 1, and
     * rows from 1 on are commands. trackIndices holds, per track, the first block not yet run.
     */
    public ArrayList scriptTracks = new ArrayList();
    public ArrayList trackIndices = new ArrayList();
    ArrayList pendingMessageLines = new ArrayList();

    // ── 読み込みデータ ────────────────────────────────
    public HashMap scriptMap;
    public ArrayList currentMessage;
    public ArrayList pageLines;
    public ArrayList messageTable;

    // ── 画面描画 ─────────────────────────────────────
    public float alpha;
    public int fadeFrames;
    public Mover cameraView;
    /**
     * Applied once per update and not scaled by time: with 0.02, a full change from 1 to 0 takes
     * 50 updates.
     */
    public float fadeStep;
    public float fadeTarget;
    public boolean fadeOutRunning;

    // ── 選択肢 ────────────────────────────────────────
    ArrayList choiceSelected;

    // ── 操作状態 ──────────────────────────────────────
    float upperSliderValue;
    float lowerSliderValue;
    boolean amuletTaken;
    boolean pendingClose;

    // ── 話者 ──────────────────────────────────────────
    public int speakerId;


    public ScriptPlayer(ChestPuzzleScene scene,
                        GameContext game,
                        String sceneName,
                        long elapsedSeconds,
                        ArrayList items,
                        boolean playerRunning) {
        this.scene = scene;
        this.game = game;
        this.sceneName = sceneName;
        this.elapsedSeconds = elapsedSeconds;
        this.sourceList = items;
        this.playerRunning = playerRunning;

        // スライダー初期位置
        upperSliderValue = 9.08f;
        // The upper slider starts at its top clamp of 9.08; the lower one starts at 6.42, below
        // the 7.6 the scene needs before the amulet can be taken.
        lowerSliderValue = 6.42f;
        phase = 1;
        scriptMap = MapDataCache.loadEventContents(game, sceneName);
        currentMessage = new ArrayList();
        pageLines = new ArrayList();
        messageTable = MapDataCache.loadMessages(game, sceneName);
        alpha = 1;
        fadeFrames = 0;
        // Centre of the 20 × 11.25 world; message layout uses its x − 10 as an offset, which is 0
        // here.
        cameraView = new Mover(10f, 5.625f);
        fadeStep = 0.02f;
        fadeTarget = 0;
        // alpha starts at 1 with fadeOutRunning set, so the scene fades from 1 down to 0 on entry.
        fadeOutRunning = true;
        choiceSelected = new ArrayList();
        for (int i = 0; i < 3; i++)
            choiceSelected.add(false);
    }

    // ════════════════════════════════════════════════════
    // 毎フレーム更新
    // ════════════════════════════════════════════════════

    public void update(float delay) {
        // phase is static, so every instance shares it. The constructor resets it to 1, and only
        // 1, 4 and 5 do anything here.
        switch (ScriptPlayer.phase) {
            case 1:
                // Taking the amulet moves phase to 5 in the same frame, so this is reached only
                // once something sets phase back to 1.
                if (amuletTaken)
                    pendingClose = true;
                break;
            case 4:
                runScriptSteps(delay);
                break;
            case 5:
                runTracks(delay);
                break;
        }

        // Grows in seconds, so text appears at SaveData.charSpeed seconds per character.
        if (messageActive)
            charsShown += delay;

        // fadeOutRunning drives stepFadeIn, which lowers alpha; fadeInRunning drives stepFadeOut,
        // which raises alpha and then switches scene.
        if (fadeOutRunning)
            stepFadeIn(delay);

        if (fadeInRunning)
            stepFadeOut(delay);

        // Checked before elapsed grows, so a sound due at 13.5 s plays on the first update that
        // starts at or after 13.5.
        if (delayedSoundPending && elapsed >= delayedSoundTime) {
            AssetManager.playSound(delayedSoundId);
            delayedSoundPending = false;
        }

        // ゲーム時間更新
        elapsed += delay;
        subSecondTimer += delay;
        // The timer is reduced by 1, so any overflow is kept: 0.95 + 0.1 gives one tick and
        // carries 0.05 s.
        if (subSecondTimer >= 1.0f) {
            elapsedSeconds = elapsedSeconds + 1;
            subSecondTimer -= 1.0f;
        }
    }

    private void runScriptSteps(float delta) {
        // Once stepTimer reaches the first step's time, every remaining row runs in one go and
        // stepIndex jumps to the end, so no row runs twice.
        if (stepTimer >= firstStepTime) {
            for (int i = stepIndex; i < currentSteps.size(); i++)
                runEvent((String) ((ArrayList) currentSteps.get(i)).get(0), (ArrayList) currentSteps.get(i));
            stepIndex = currentSteps.size();
        }
        // Phase stays 4 until stateChangeTime, then returns to the phase saved by startScript.
        // stepTimer grows after these checks, so a time of 0 fires on the first update.
        if (stepTimer >= stateChangeTime)
            ScriptPlayer.phase = savedPhase;
        stepTimer += delta / 1;
    }

    private void runTracks(float delta) {
        // Tracks freeze while a message is open, sceneTime included, so timed blocks wait for the
        // player.
        if (!messageActive) {
            for (int i = 0; i < scriptTracks.size(); i++)
                for (int j = ((Integer) trackIndices.get(i)).intValue(); j < ((ArrayList) scriptTracks.get(i)).size(); j++) {
                    float stepTime = Float.parseFloat((String) ((ArrayList) ((ArrayList) ((ArrayList) scriptTracks.get(i)).get(j)).get(0)).get(1));
                    // Blocks are scanned from the track's index on; each block whose time has come
                    // runs all its command rows, and the index then moves past it.
                    if (sceneTime >= stepTime) {
                        ArrayList track = (ArrayList) scriptTracks.get(i);
                        for (int k = 1; k < ((ArrayList) ((ArrayList) scriptTracks.get(i)).get(j)).size(); k++)
                            runEvent((String) ((ArrayList) ((ArrayList) ((ArrayList) scriptTracks.get(i)).get(j)).get(k)).get(0),
                                    (ArrayList) ((ArrayList) ((ArrayList) scriptTracks.get(i)).get(j)).get(k));
                        // A jump replaced the blocks; the new one starts from row 0 next update.
                        if (i >= scriptTracks.size() || scriptTracks.get(i) != track) return;
                        trackIndices.set(i, ((Integer) trackIndices.get(i)).intValue() + 1);
                    }
                }
            sceneTime += delta / 1;
        }
    }

    // ════════════════════════════════════════════════════
    // スクリプト制御
    // ════════════════════════════════════════════════════

    public void startTrack(String trackName) {
        // Replaces every track with the single named one and restarts its clock at 0, so block
        // times count from this call.
        ScriptPlayer.phase = 5;
        sceneTime = 0;
        trackIndices.clear();
        trackIndices.add(0);
        scriptTracks.clear();
        scriptTracks.add(MapData.loadAutoEvents(game, sceneName, trackName));
    }

    public void startScript(ArrayList labels, Actor actor, int mapType) {
        boolean notFound = false;
        // Labels are tried in order, and the first one with a script in scriptMap wins.
        for (int i = 0; i < labels.size(); i++) {
            String label = (String) labels.get(i);
            // Map type 3 also requires the label to equal the actor's talkText, so actor must be
            // non-null for that type.
            if (mapType == 3) {
                if (!label.equals(actor.talkText)) {
                    notFound = true;
                    continue;
                }
                currentSteps = (ArrayList) scriptMap.get(label);
                if (currentSteps == null) {
                    notFound = true;
                    continue;
                }
            }

            if (scriptMap.get(label) != null) {
                switch (mapType) {
                    case 1:
                        currentSteps = (ArrayList) scriptMap.get(label);
                        break;
                    case 2:
                        currentSteps = (ArrayList) scriptMap.get(label);
                        break;
                    case 5:
                        currentSteps = (ArrayList) scriptMap.get(label);
                        break;
                }
                // Keeps the phase from before the script so that runScriptSteps can restore it.
                savedPhase = phase;
                // Row 0 holds two timings in columns 1 and 2. For example, "0.5" and "2" run the
                // steps at 0.5 s and restore the phase at 2 s, while two zeros run everything now
                // without entering phase 4.
                firstStepTime = Float.parseFloat((String) ((ArrayList) currentSteps.get(0)).get(1));
                stateChangeTime = Float.parseFloat((String) ((ArrayList) currentSteps.get(0)).get(2));
                stepTimer = 0;
                stepIndex = 0;
                if (firstStepTime == 0.0f && stateChangeTime == 0.0f) {
                    for (int j = 0; j < currentSteps.size(); j++)
                        runEvent((String) ((ArrayList) currentSteps.get(j)).get(0), (ArrayList) currentSteps.get(j));
                } else {
                    ScriptPlayer.phase = 4;
                }
                notFound = false;
                break;
            }
        }
        // notFound is set only on the map type 3 path, so for other types an unmatched list shows
        // nothing; otherwise a narrator line with attribute 1 is shown.
        if (notFound)
            showMessage("旁白", 1, "并没有发生什么特别的事。");
    }

    private void runEvent(String command, ArrayList args) {
        // Column 0 of args is the command and its arguments start at column 1; a command not
        // listed here does nothing.
        if (command.equals("SETFLAG"))
            setFlag(args);
        else if (command.equals("EFFECT"))
            setEffect(args);
        else if (command.equals("PLAYBGM"))
            playBgm(args);
        else if (command.equals("STOPBGM"))
            stopBgm(args);
        else if (command.equals("CAMERAMOVE")) {
            // CAMERAMOVE reads speeds from columns 1 and 2 and distances from columns 3 and 4.
            float speedX = Float.parseFloat((String) args.get(1));
            float speedY = Float.parseFloat((String) args.get(2));
            float distanceX = Float.parseFloat((String) args.get(3));
            float distanceY = Float.parseFloat((String) args.get(4));
            cameraView.startMove(speedX, speedY, distanceX, distanceY);
        } else if (command.equals("MESSAGE")) {
            messageKind = 1;
            showMessageAt(Integer.parseInt((String) args.get(1)));
        } else if (command.equals("ITEMMESSAGE")) {
            messageKind = 2;
            showMessageAt(Integer.parseInt((String) args.get(1)));
        } else if (command.equals("PLAYSOUND"))
            playSound(args);
        else if (command.equals("DELAYSOUND"))
            delaySound(args);
        else if (command.equals("VIBRATION"))
            scene.game.postVibratePattern(Integer.parseInt((String) args.get(1)));
        else if (command.equals("VIBTIME"))
            scene.game.postVibrateDuration(Integer.parseInt((String) args.get(1)));
        else if (command.equals("STATE"))
            ScriptPlayer.phase = Integer.parseInt((String) args.get(1));
        else if (command.equals("AUTOEVENT"))
            startTrack((String) args.get(1));
        else if (command.equals("ADDITEM"))
            addItem(args);
        else if (command.equals("REMOVEITEM"))
            removeItem(args);
        else if (command.equals("REWRITEITEMFLAG"))
            rewriteItemFlag(args);
        else if (command.equals("SELECT"))
            showChoices(args);
    }

    private void setFlag(ArrayList args) {
        String flagName = (String) args.get(1);
        int currentValue = (Integer) SaveData.flags.get(flagName);
        // Value text containing "++" adds 1 and text containing "--" subtracts 1, so 3 becomes 4
        // or 2; any other text is parsed as the new value.
        int newValue = ((String) args.get(2)).indexOf("++") != -1 ? currentValue + 1
                : ((String) args.get(2)).indexOf("--") != -1 ? currentValue - 1
                : Integer.parseInt((String) args.get(2));
        SaveData.flags.put(flagName, newValue);
    }

    private void setEffect(ArrayList args) {
        String effectType = (String) args.get(1);
        if (effectType.equals("fadein") || effectType.equals("fadeout")) {
            fadeFrames = Integer.parseInt((String) args.get(2));
            fadeStep = Float.parseFloat((String) args.get(3));
            fadeTarget = Float.parseFloat((String) args.get(4));
            // "fadein" sets fadeOutRunning, whose step lowers alpha; "fadeout" sets fadeInRunning,
            // whose step raises alpha and then switches scene. "density" below sets alpha at once
            // with no animation.
            if (effectType.equals("fadein"))
                fadeOutRunning = true;
            else
                fadeInRunning = true;
        } else if (effectType.equals("density"))
            alpha = Float.parseFloat((String) args.get(2));
        else if (effectType.equals("startsnow")) {
            snowflakes = new ArrayList();
            // Starts 300 drifting flakes; "stopsnow" drops the list.
            for (int i = 0; i < 300; i++)
                snowflakes.add(new Drifter(0.0f, 0.0f, 0.0f, 0.0f, true));
            snowActive = true;
        } else if (effectType.equals("stopsnow")) {
            snowActive = false;
            snowflakes = null;
        }
    }

    private void stepFadeIn(float delta) {
        // Stops exactly on fadeTarget, so a step of 0.02 from 0.01 ends at 0 rather than −0.01.
        alpha -= fadeStep;
        if (alpha <= fadeTarget) {
            alpha = fadeTarget;
            fadeOutRunning = false;
        }
    }

    private void stepFadeOut(float delta) {
        alpha += fadeStep;
        if (alpha >= fadeTarget) {
            alpha = fadeTarget;
            fadeInRunning = false;
            // Reaching the target always leaves for GhostStage; the back button uses this path
            // with a target of 1.
            switchScene();
        }
    }

    private void playBgm(ArrayList args) {
        int alias = Integer.parseInt((String) args.get(1));
        boolean loop = Boolean.parseBoolean((String) args.get(2));
        AssetManager.playBgm(alias, loop);
    }

    private void stopBgm(ArrayList args) {
        int alias = Integer.parseInt((String) args.get(1));
        AssetManager.stopBgm(alias);
    }

    private void showMessageAt(int index) {
        currentMessage = new ArrayList();
        switch (messageKind) {
            case 1:
                // Message rows hold the speaker in column 0, the attribute in 1, the text in 2,
                // whether to chain in 3 and the next index in 4 when chaining.
                currentMessage = (ArrayList) messageTable.get(index);
                break;
            case 2:
                currentMessage = (ArrayList) SaveData.itemMessages.get(index);
                break;
        }
        // Reset so that a later MESSAGE, SELECT or chained message reads messageTable again.
        messageKind = 1;
        charsShown = 0;
        speakerId = MapData.characterIndex((String) currentMessage.get(0));
        speakerName = (String) currentMessage.get(0);
        // That speaker is shown under the player's first name instead.
        if (speakerName.equals("手塚"))
            speakerName = SaveData.userFirstName;
        String text = (String) currentMessage.get(2);
        pageLines.clear();
        fontSize = 6.0f;
        // Speaker 12 gets the smaller font. With the camera at x 10, wrapWidth returns the font
        // size itself: 6.0, or 2.25 for the small font.
        if (speakerId == 12)
            fontSize = 2.25f;
        // Text is split into pages and currentLine is the first one, so layoutMessage must return
        // at least one page.
        pageLines = MapData.layoutMessage(text, wrapWidth(fontSize), cameraView.position.x - 10.0f);
        currentLine = (String) pageLines.get(0);
        messageActive = true;
    }

    public void showMessage(String speaker, int attr, String text) {
        currentMessage = new ArrayList();
        currentMessage.add(speaker);
        currentMessage.add(Integer.toString(attr));
        currentMessage.add(text);
        // The chain flag is false, so advanceMessage closes this message instead of loading a
        // follow-up.
        currentMessage.add(Boolean.toString(false));
        charsShown = 0;
        speakerId = MapData.characterIndex((String) currentMessage.get(0));
        speakerName = (String) currentMessage.get(0);
        if (speakerName.equals("手塚"))
            speakerName = SaveData.userFirstName;
        String line = (String) currentMessage.get(2);
        pageLines.clear();
        fontSize = 6.0f;
        if (speakerId == 12)
            fontSize = 2.25f;
        pageLines = MapData.layoutMessage(line, wrapWidth(fontSize), cameraView.position.x - 10.0f);
        currentLine = (String) pageLines.get(0);
        messageActive = true;
    }

    public void advanceMessage() {
        // Does nothing until the current page has fully appeared, so an early tap is dropped
        // rather than skipping the text.
        if (charsShown >= SaveData.charSpeed * currentLine.length()) {
            // The order is: next page, then a chained message by the index in column 4, then
            // close. In choice mode the last page stays open until a pick clears choiceMode.
            if (pageLines.size() >= 2) {
                charsShown = 0;
                pageLines.remove(0);
                currentLine = (String) pageLines.get(0);
            } else if (pageLines.size() > 0 && Boolean.parseBoolean((String) currentMessage.get(3))) {
                charsShown = 0;
                showMessageAt(Integer.parseInt((String) currentMessage.get(4)));
            } else if (!choiceMode) {
                charsShown = 0;
                pageLines.clear();
                messageActive = false;
            }
        }
    }

    private void playSound(ArrayList args) {
        int alias = Integer.parseInt((String) args.get(1));
        AssetManager.playSound(alias);
    }

    private void delaySound(ArrayList args) {
        delayedSoundId = Integer.parseInt((String) args.get(1));
        // The due time is absolute on the elapsed clock: at 12.0 with "1.5" the sound plays once
        // elapsed reaches 13.5. A new DELAYSOUND replaces one that is pending.
        delayedSoundTime = elapsed + Float.parseFloat((String) args.get(2));
        delayedSoundPending = true;
    }

    private void addItem(ArrayList args) {
        // Items are found by name through nameToId; ADDITEM marks the record completed and
        // REMOVEITEM below unmarks it.
        int id = (Integer) SaveData.nameToId.get(args.get(1));
        SaveRecord item = (SaveRecord) SaveData.items.get(id);
        item.completed = true;
        SaveData.items.set(id, item);
    }

    private void removeItem(ArrayList args) {
        int id = (Integer) SaveData.nameToId.get(args.get(1));
        SaveRecord item = (SaveRecord) SaveData.items.get(id);
        item.completed = false;
        SaveData.items.set(id, item);
    }

    private void rewriteItemFlag(ArrayList args) {
        int id = (Integer) SaveData.nameToId.get(args.get(1));
        SaveRecord item = (SaveRecord) SaveData.items.get(id);
        // REWRITEITEMFLAG replaces the record's summary with column 2.
        item.summary = (String) args.get(2);
        SaveData.items.set(id, item);
    }

    private void showChoices(ArrayList args) {
        // Set before the message is shown, so advanceMessage keeps the last page up until a pick.
        choiceMode = true;
        choices = new ArrayList();
        // Columns from 2 on are the option pairs, and column 1 is the message index.
        for (int i = 2; i < args.size(); i++)
            choices.add((String) args.get(i));
        int msgIndex = Integer.parseInt((String) args.get(1));
        messageKind = 1;
        showMessageAt(msgIndex);
    }

    public void switchScene() {
        // Carries the updated elapsedSeconds, the original item list and playerRunning into the
        // new stage.
        game.setScreen(new GhostStage(game, sceneName, elapsedSeconds, sourceList, false, 0.0f, 0, playerRunning));
    }

    // ── ユーティリティ ─────────────────────────────────
    private float wrapWidth(float fontSize) {
        // With the camera at x 10, this returns fontSize itself.
        return cameraView.position.x + fontSize - 10.0f;
    }

}
