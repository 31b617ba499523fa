/*
 * Runs one scripted story event: block and message tables are loaded for a script name, and update
 * moves through the script by state, with state 4 waiting on a block and state 5 stepping
 * timelines. executeCommand dispatches each command row by its name to change flags and items,
 * play sound, move the camera, fade the overlay, show messages or offer choices. Messages are
 * split into pieces by MapData.layoutMessage and stepped by advanceText once each piece is fully
 * typed. state and textActive are static, so they are shared by every instance. A fade-out that
 * reaches its target replaces the screen with a new GhostStage.
 */
package jp.cysara.detail.screen;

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

public class StoryScene {
    /**
     * Amount overlayAlpha changes per update; it is not scaled by delta.
     */
    public float fadeStep;
    public float fadeTarget;
    public float elapsedTime;
    public boolean fadingIn;
    public boolean fadingOut;
    /**
     * 1 reads messageTable and 2 reads SaveData.itemMessages; see showMessage.
     */
    int messageType;
    public Mover camera;
    public boolean snowing;
    /**
     * A DELAYSOUND waits here until elapsedTime reaches soundEndTime.
     */
    boolean soundPending;
    float soundEndTime;
    int soundId;
    public String currentLine;
    public int speakerType;
    /**
     * Seconds since the current piece began; compared against SaveData.charSpeed times the piece
     * length.
     */
    public float textTime;
    public String speakerName;
    public float textX;
    DetailScreen screen;
    GameContext sceneManager;
    public float overlayAlpha;
    public int overlayIndex;
    /**
     * Whole seconds counted from the time base given at construction and handed on to the next
     * GhostStage.
     */
    public long sceneSeconds;
    public float secondTimer;
    public HashMap scriptTable;
    public ArrayList messageTable;
    /**
     * Flat list of SELECT arguments from index 2 on; the renderer treats even indices as labels.
     */
    ArrayList choices;
    boolean choiceMode;
    ArrayList choiceSelected;
    static public boolean textActive;
    public ArrayList textPieces;
    public ArrayList currentEntry;
    /**
     * State restored when a timed block's wait ends.
     */
    public int returnState;
    float waitStartTime;
    float waitEndTime;
    public float waitElapsed;
    /**
     * Position in currentCommands from which a waiting block still has commands to run.
     */
    public int commandIndex;
    public ArrayList currentCommands;
    boolean backPressed;
    /**
     * One-key list reused to pass an IFEVENT jump target to selectBlock.
     */
    ArrayList pendingCommands;
    public ArrayList snowflakes;
    static public int state;
    /**
     * Each timeline is a list of rows; row column 0 is a header whose element 1 is the start time,
     * and the remaining columns are command rows.
     */
    public ArrayList timelines;
    public ArrayList timelineIndices;
    public float timelineTime;
    ArrayList sceneIds;
    public boolean answerPressed;
    boolean solved;
    public String scriptName;
    boolean textPressed;
    boolean playerRunning;
    public StoryScene(DetailScreen screen, GameContext m, String scriptName, long timeBase, ArrayList ids, boolean playerRunning)
    {
    	pendingCommands = new ArrayList();
    	timelines = new ArrayList();
    	timelineIndices = new ArrayList();
        this.screen = screen;
        sceneManager = m;
        this.scriptName = scriptName;
        sceneSeconds = timeBase;
        sceneIds = ids;
        this.playerRunning = playerRunning;
        
        // state is static, so this resets it for every StoryScene.
        state = 1;
        
        scriptTable = MapDataCache.loadEventContents(sceneManager, scriptName);
        currentEntry = new ArrayList();
        textPieces = new ArrayList();
        messageTable = MapDataCache.loadMessages(sceneManager, scriptName);
        // Starts fully covered with a fade-in toward 0 at 0.02 per update, which clears it after
        // 50 updates.
        overlayAlpha = 1;
        overlayIndex = 0;
        // Camera starts at (10, 5.625), half the view size, so view coordinates and world
        // coordinates start out the same.
        camera = new Mover(10,5.625f);
        fadeStep = 0.02f;
        fadeTarget = 0;
        fadingIn = true;
        choiceSelected = new ArrayList();
        // Three entries start false; the renderer reads one per choice pair.
        for(int i=0;i<3;++i) {
            choiceSelected.add(false);
        }
    }
    public void update(float delta)
    {
        // Other state values do nothing here.
        switch(state) {
            case 4:
                updateWait(delta);
                break;
            case 5:
                updateTimeline(delta);
                break;
        }
        if(textActive) {
            textTime += delta;
        }
        // fadingIn drives fadeInStep, which lowers overlayAlpha. fadingOut raises it and ends in
        // a scene switch.
        if(fadingIn) {
            fadeInStep(delta);
        }
        if(fadingOut) {
            fadeOutStep(delta);
        }
        // Checked before elapsedTime advances, so a sound due at exactly the current time plays
        // this update.
        if(soundPending && elapsedTime >= soundEndTime) {
            AssetManager.playSound(soundId);
            soundPending = false;
        }
        elapsedTime += delta;
        secondTimer += delta;
        // Subtracting 1 keeps the excess. For example, a timer at 1.03 starts the next second at
        // 0.03.
        if(secondTimer >= 1) {
            ++sceneSeconds;
            secondTimer -= 1;
        }
    }
    private void updateWait(float delta)
    {
        // Once the start time is reached, every remaining command in the block runs in a single
        // pass.
        if(waitElapsed >= waitStartTime) {
            for(int i=commandIndex;i<currentCommands.size();++i) {
                executeCommand((String) ((ArrayList)currentCommands.get(i)).get(0), (ArrayList) currentCommands.get(i));
            }
            // Moving the index to the end keeps later updates from running the block again.
            commandIndex = currentCommands.size();
        }
        // waitElapsed grows after the checks, so the first check sees 0. Example: start 1, end 2
        // runs the commands on the first update with waitElapsed at or above 1 and returns to
        // returnState once it reaches 2.
        if(waitElapsed >= waitEndTime) {
            state = returnState;
        }
        waitElapsed += delta;
    }
    private void updateTimeline(float delta)
    {
        // The timeline clock stops while a message is shown, so rows wait for the text to close.
        if(!textActive) {
            for(int i=0;i<timelines.size();++i) {
                for(int j=(int) ((Integer) timelineIndices.get(i)).intValue();j<((ArrayList) timelines.get(i)).size();++j) {
                    // Element 1 of row j's header holds its start time in seconds.
                    float startTime = Float.parseFloat((String) ((ArrayList) ((ArrayList)((ArrayList)timelines.get(i)).get(j)).get(0)).get(1));
                    if(timelineTime >= startTime) {
                        ArrayList timeline = (ArrayList) timelines.get(i);
                        // k starts at 1 to skip the header.
                        for(int k=1;k<((ArrayList)((ArrayList) timelines.get(i)).get(j)).size();++k) {
                            executeCommand((String) ((ArrayList) ((ArrayList) ((ArrayList) timelines.get(i)).get(j)).get(k)).get(0), (ArrayList) ((ArrayList) ((ArrayList) timelines.get(i)).get(j)).get(k));
                        }
                        // The per-timeline index counts rows already fired, so later passes start
                        // after them.
                        // A jump replaced the blocks; the new one starts from row 0 next update.
                        if(i >= timelines.size() || timelines.get(i) != timeline) return;
                        timelineIndices.set(i, ((Integer) timelineIndices.get(i)).intValue()+1);
                    }
                }
            }
            // Time advances after the pass, so rows that start at 0 fire on the first update.
            timelineTime += delta;
        }
    }
    public void loadTimeline(String name)
    {
        // Replaces every timeline with the one named, starting from row 0 at time 0, then moves to
        // state 5.
        state = 1;
        timelineTime = 0;
        timelineIndices.clear();
        timelineIndices.add(0);
        timelines.clear();
        timelines.add(MapData.loadAutoEvents(sceneManager, scriptName, name));
        state = 5;
    }
    /**
     * Takes the first key in ids that names a block, so earlier ids win; for example with ids a
     * and b where only b exists, b runs. The actor is read only in mode 3, so other modes accept
     * null. The fallback narration shows only when notFound is still true after the loop.
     */
    public void selectBlock(ArrayList ids, Actor actor, int mode)
    {
        boolean notFound = false;
        String key;
        for(int i=0;i<ids.size();++i) {
            key = (String) ids.get(i);
            // mode 3 only accepts the block named by the actor's talk text
            if(mode == 3) {
                if(!key.equals(actor.talkText)) {
                    notFound = true;
                    continue;
                }
                currentCommands = (ArrayList) scriptTable.get(key);
                if(currentCommands == null) {
                    notFound = true;
                    continue;
                }
            }
            if(scriptTable.get(key) == null) {
                continue;
            }
            switch(mode) {
                case 5:
                    currentCommands = (ArrayList) scriptTable.get(key);
                    break;
                case 1:
                    currentCommands = (ArrayList) scriptTable.get(key);
                    break;
                case 2:
                    currentCommands = (ArrayList) scriptTable.get(key);
                    break;
            }
            // a block was found, so the fallback line is not shown
            notFound = false;
            // Saved so updateWait can return to the current state when the wait ends.
            returnState = state;
            // Row 0 of a block holds the wait start and end times in columns 1 and 2.
            waitStartTime = Float.parseFloat((String) ((ArrayList) currentCommands.get(0)).get(1));
            waitEndTime = Float.parseFloat((String) ((ArrayList) currentCommands.get(0)).get(2));
            waitElapsed = 0;
            commandIndex = 0;
            // With both times 0 the block runs at once and the state is left unchanged; otherwise
            // state 4 hands it to updateWait.
            if(waitStartTime == 0.0f && waitEndTime == 0.0f) {
                for(int j=0;j<currentCommands.size();++j) {
                    executeCommand((String) ((ArrayList) currentCommands.get(j)).get(0), (ArrayList) currentCommands.get(j));
                }
                break;
            }
            state = 4;
            break;
        }
        if(notFound) {
            showLine("旁白", 1, "并没有发生什么特别的事。");
        }
    }
    /**
     * Column 0 of each row is the command name; names not listed here do nothing.
     */
    private void executeCommand(String command, ArrayList args)
    {
        if(command.equals("SETFLAG")) {
            setFlag(args);
        } else if(command.equals("EFFECT")) {
            setEffect(args);
        } else if(command.equals("PLAYBGM")) {
            playBgm(args);
        } else if(command.equals("STOPBGM")) {
            stopBgm(args);
        } else if(command.equals("CAMERAMOVE")) {
            // CAMERAMOVE arguments are speed x, speed y, distance x, distance y.
            float speedX = Float.parseFloat((String) args.get(1));
            float speedY = Float.parseFloat((String) args.get(2));
            float distanceX = Float.parseFloat((String) args.get(3));
            float distanceY = Float.parseFloat((String) args.get(4));
            camera.startMove(speedX, speedY, distanceX, distanceY);
        } else if(command.equals("MESSAGE")) {
            messageType = 1;
            showMessage(Integer.parseInt((String) args.get(1)));
        } else if(command.equals("ITEMMESSAGE")) {
            messageType = 2;
            showMessage(Integer.parseInt((String) args.get(1)));
        } else if(command.equals("PLAYSOUND")) {
            playSound(args);
        } else if(command.equals("DELAYSOUND")) {
            delaySound(args);
        } else if(command.equals("VIBRATION")) {
            screen.game.postVibratePattern(Integer.parseInt((String) args.get(1)));
        } else if(command.equals("VIBTIME")) {
            screen.game.postVibrateDuration(Integer.parseInt((String) args.get(1)));
        } else if(command.equals("STATE")) {
            // Sets the shared static state directly, which changes what update runs next.
            state = Integer.parseInt((String) args.get(1));
        } else if(command.equals("AUTOEVENT")) {
            loadTimeline((String) args.get(1));
        } else if(command.equals("ADDITEM")) {
            addItem(args);
        } else if(command.equals("REMOVEITEM")) {
            removeItem(args);
        } else if(command.equals("REWRITEITEMFLAG")) {
            rewriteItemFlag(args);
        } else if(command.equals("SELECT")) {
            selectChoice(args);
        } else if(command.equals("IFEVENT")) {
            ifEvent(args);
        }
    }
    private void setFlag(ArrayList args)
    {
        String key = (String) args.get(1);
        // The flag's current value is read first. An argument containing "++" adds 1, one
        // containing "--" subtracts 1, and anything else is parsed as the new value; for example 2
        // with "++" becomes 3.
        int flagValue = ((Integer) SaveData.flags.get(key)).intValue();
        if(((String) args.get(2)).indexOf("++") != -1) {
            ++flagValue;
        } else if(((String) args.get(2)).indexOf("--") != -1) {
            --flagValue;
        } else {
            flagValue = Integer.parseInt((String) args.get(2));
        }
        SaveData.flags.put(key, flagValue);
    }
    private void setEffect(ArrayList args)
    {
        String effectName = (String) args.get(1);
        // fadein and fadeout take overlay index, step and target; the other effects set the
        // overlay density directly or start or stop the 300-particle snow.
        if(!effectName.equals("fadein") && !effectName.equals("fadeout")) {
            if(effectName.equals("density")) {
                overlayAlpha = Float.parseFloat((String) args.get(2));
            } else if(effectName.equals("startsnow")) {
                snowflakes = new ArrayList();
                for(int i=0;i<300;++i) {
                    snowflakes.add(new Drifter(0,0,0,0,true));
                }
                snowing = true;
            } else if(effectName.equals("stopsnow")) {
                snowing = false;
                snowflakes = null;
            }
        } else {
            overlayIndex = Integer.parseInt((String) args.get(2));
            fadeStep = Float.parseFloat((String) args.get(3));
            fadeTarget = Float.parseFloat((String) args.get(4));
            if(effectName.equals("fadein")){
                fadingIn = true;
            } else {
                fadingOut = true;
            }
        }
    }
    private void fadeInStep(float delta)
    {
        // From 1 with step 0.02 and target 0 this takes 50 updates; the value is then clamped to
        // the target and fading ends.
        overlayAlpha -= fadeStep;
        if(overlayAlpha <= fadeTarget) {
            overlayAlpha = fadeTarget;
            fadingIn = false;
        }
    }
    private void fadeOutStep(float delta)
    {
        overlayAlpha += fadeStep;
        if(overlayAlpha >= fadeTarget) {
            overlayAlpha = fadeTarget;
            fadingOut = false;
            // Runs once, when the fade-out reaches its target and is clamped.
            switchScene();
        }
    }
    private void playBgm(ArrayList args)
    {
        AssetManager.playBgm(Integer.parseInt((String) args.get(1)), Boolean.parseBoolean((String) args.get(2)));
    }
    private void stopBgm(ArrayList args)
    {
        AssetManager.stopBgm(Integer.parseInt((String) args.get(1)));
    }
    private void showMessage(int index)
    {
        // messageType picks the source: 1 is the message table and 2 is SaveData.itemMessages. It
        // is reset to 1 afterwards, so only an ITEMMESSAGE right before reads the pending list.
        // Entry columns are 0 speaker, 2 text, 3 "true" when another message follows, and 4 that
        // message's index.
        currentEntry = new ArrayList();
        switch(messageType) {
            case 1:
                currentEntry = (ArrayList) messageTable.get(index);
                break;
            case 2:
                currentEntry = (ArrayList) SaveData.itemMessages.get(index);
                break;
        }
        // A fixed speaker name is replaced by the player's first name from SaveData.
        messageType = 1;
        textTime = 0;
        speakerType = MapData.characterIndex((String) currentEntry.get(0));
        speakerName = (String) currentEntry.get(0);
        if(speakerName.equals("手塚")) {
            speakerName = SaveData.userFirstName;
        }
        String message = (String) currentEntry.get(2);
        textPieces.clear();
        // textX is the text's left x in view units. 6 leaves room for the portrait
        // drawn at x 3, and speaker type 12, which has no portrait, starts at 2.25.
        textX = 6;
        if(speakerType == 12) {
            textX = 2.25f;
        }
        // layoutMessage must return at least one piece, since the first is shown at once.
        textPieces = MapData.layoutMessage(message, screenX(textX), camera.position.x - 10.0f);
        currentLine = (String) textPieces.get(0);
        textActive = true;
    }
    /**
     * Builds an entry in the message table's layout with column 3 set to "false", so it has no
     * follow-up; it is then laid out the same way showMessage does.
     */
    public void showLine(String speaker, int style, String text)
    {
        currentEntry = new ArrayList();
        currentEntry.add(speaker);
        currentEntry.add(Integer.toString(style));
        currentEntry.add((String) text);
        currentEntry.add(Boolean.toString(false));
        textTime = 0;
        speakerType = MapData.characterIndex((String) currentEntry.get(0));
        speakerName = (String) currentEntry.get(0);
        if(speakerName.equals("手塚")) {
            speakerName = SaveData.userFirstName;
        }
        String message = (String) currentEntry.get(2);
        textPieces.clear();
        textX = 6;
        if(speakerType == 12) {
            textX = 2.25f;
        }
        textPieces = MapData.layoutMessage(message, screenX(textX), camera.position.x - 10.0f);
        currentLine = (String) textPieces.get(0);
        textActive = true;
    }
    public void advanceText()
    {
        // Acts only once the current piece is fully revealed; for example with charSpeed 0.05 a
        // 20-character piece needs textTime of 1.0. It then shows the next piece, else the
        // follow-up message named in column 4, else closes the box unless a choice is open.
        if(textTime >= SaveData.charSpeed * currentLine.length()) {
            if(textPieces.size() >= 2) {
                textTime = 0;
                textPieces.remove(0);
                currentLine = (String) textPieces.get(0);
            } else if(textPieces.size() > 0 && Boolean.parseBoolean((String) currentEntry.get(3))) {
                textTime = 0;
                showMessage(Integer.parseInt((String) currentEntry.get(4)));
            } else {
                if(!choiceMode) {
                    textTime = 0;
                    textPieces.clear();
                    textActive = false;
                }
            }
        }
    }
    private void playSound(ArrayList args)
    {
        AssetManager.playSound(Integer.parseInt((String) args.get(1)));
    }
    private void delaySound(ArrayList args)
    {
        soundId = Integer.parseInt((String) args.get(1));
        // The delay is measured from the scene's current elapsed time.
        soundEndTime = elapsedTime + Float.parseFloat((String) args.get(2));
        soundPending = true;
    }
    private void addItem(ArrayList args)
    {
        // nameToId maps the item name in column 1 to its index in SaveData.items.
        int index = ((Integer) SaveData.nameToId.get(args.get(1))).intValue();
        SaveRecord record = (SaveRecord) SaveData.items.get(index);
        record.completed = true;
        SaveData.items.set(index, record);
    }
    private void removeItem(ArrayList args)
    {
        int index = ((Integer) SaveData.nameToId.get(args.get(1))).intValue();
        SaveRecord record = (SaveRecord) SaveData.items.get(index);
        record.completed = false;
        SaveData.items.set(index, record);
    }
    private void rewriteItemFlag(ArrayList args)
    {
        int index = ((Integer) SaveData.nameToId.get(args.get(1))).intValue();
        SaveRecord record = (SaveRecord) SaveData.items.get(index);
        // Column 2 becomes the item's summary text.
        record.summary = (String) args.get(2);
        SaveData.items.set(index, record);
    }
    private void selectChoice(ArrayList args)
    {
        // Column 1 is the message shown with the choices; columns 2 onward fill choices for the
        // renderer.
        choiceMode = true;
        choices = new ArrayList();
        for(int i=2;i<args.size();++i) {
            choices.add((String) args.get(i));
        }
        int responseId = Integer.parseInt((String) args.get(1));
        messageType = 1;
        showMessage(responseId);
    }
    private void ifEvent(ArrayList args)
    {
        String checkFlag = (String) args.get(1);
        int checkValue = Integer.parseInt((String) args.get(2));
        String jumpTarget = (String) args.get(3);
        // When the flag equals the value, the jump key is the target name plus "_" plus the flag
        // stored under that name; for example target door with flag door at 2 selects block
        // door_2.
        if(((Integer) SaveData.flags.get(checkFlag)).intValue() == checkValue) {
            jumpTarget = jumpTarget + "_" + SaveData.flags.get(jumpTarget);
            pendingCommands.clear();
            pendingCommands.add(jumpTarget);
            selectBlock(pendingCommands, null, 2);
        }
    }
    public void switchScene()
    {
    	// Passes on the script name, elapsed seconds, scene ids and running flag to the next
    	// stage.
    	GhostStage stage = new GhostStage(sceneManager, scriptName, sceneSeconds, sceneIds, false, 0, 0, playerRunning);
        sceneManager.setScreen(stage);
    }
    private float screenX(float x)
    {
        // Same conversion as SceneRenderer.toScreenX, but read from the camera directly.
        return camera.position.x + x - 10;
    }
}
