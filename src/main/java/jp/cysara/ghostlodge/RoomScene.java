/*
 * Runs one room of the lodge map. The constructor reads the room's tile, collision, touch, walk,
 * message and event tables. From them it builds the actors, item rectangles and wall rectangles,
 * and places them in a spatial hash grid for collision queries and in a string grid for the
 * chaser's path search. Each update moves the camera and actors, tests what the player walks onto,
 * examines or uses an item on, and ticks the timers for fades, effects, chase door delays and play
 * time. Event rows are looked up by name plus flag value and run through runCommand, which changes
 * flags, tiles, collisions, actors, messages and effects, or replaces the screen with another room
 * or a detail scene. The public static state, textShowing and inChase values choose which parts of
 * update act, and any code can read or write them.
 */
package jp.cysara.ghostlodge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.cysara.character.Actor;
import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.GameObject;
import jp.cysara.framework.core.gl.Animation;
import jp.cysara.framework.core.util.SpatialHashGrid;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.data.csv.PositionComparator;
import jp.cysara.data.csv.MapData;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.framework.core.util.path.GridPoint;
import jp.cysara.framework.core.util.path.PathFinder;
import jp.cysara.framework.core.util.path.PathGrid;

/**
 * Keeps nearly all room data in untyped ArrayList fields whose element types are fixed only by the
 * casts in this class, so a table holding another type fails at the first cast that reads it.
 */
public class RoomScene
{
    /**
     * These are static, so every RoomScene shares them. The constructor resets state and
     * inChase but not textShowing.
     */
    public static boolean inChase;
    /**
     * True while a message is on screen: showText and showNarration set it and updateText clears
     * it. While it is true, floor items stop stepping, the chaser stops during a chase, the chase
     * door timer and the auto-event clock stop, and textElapsed advances.
     */
    public static boolean textShowing;
    /**
     * Scene phase. In this class 0 freezes update entirely, 1 is set on entry, 9 waits on a timed
     * event, 10 runs the auto-event queues, 11 runs the escape timer, 12 is the death fade and 13
     * the end roll. The camera follows the player only in 1 and 9.
     */
    public static int state;
    public static final Vector2 ZERO = new Vector2(0.0F, 0.0F);

    /**
     * Held pad directions written by input handling; resetState and cancelMovement clear all four
     * together.
     */
    public boolean leftHeld, upHeld, rightHeld, downHeld;
    /**
     * Pointer ids here use -1 for no pointer, which is the value resetState and cancelMovement
     * write back.
     */
    public int padPointerId;
    public float padTouchX;
    public float padTouchY;
    public float padTouchTime;
    public boolean actionPressed;
    public int actionPointerId;
    public float touchX;
    public float touchY;
    public float touchTime;
    public boolean smallPressed;
    public int smallPointerId;
    // Pad, action and small buttons: size and centre relative to the view's centre.
    public float padSize, padCenterX, padCenterY;
    public float actionSize, actionX, actionY;
    public float smallSize, smallX, smallY;
    // Presses on the menus' buttons, each acted on when released on the same button.
    public boolean hidePressed, menu1Pressed, menu2Pressed, menu3Pressed, menu4Pressed, yesPressed, noPressed;
    public boolean confirmPressed, itemAPressed, itemBPressed, infoAPressed, infoBPressed, backPressed;
    public boolean confirmYesPressed, exitPressed, okPressed, cancelPressed;
    // The item list (state 4) and the save grid (states 6 to 8).
    public ArrayList scrollRects, savedRecords, scrollPressed, slotPressed;
    public float scrollPos;
    public int selectedIndex;
    public ArrayList slotNames, slotTimes, slotTitles;

    boolean menuVisible;
    boolean itemsVisible;
    boolean mapVisible;
    boolean helpVisible;
    boolean settingsVisible;
    boolean saveVisible;
    boolean loadVisible;
    ArrayList menuEntries;
    float menuScroll;
    ArrayList itemEntries;
    ArrayList itemIcons;
    boolean itemSelected;
    boolean itemConfirmed;

    /**
     * Clock for the auto-event queues. updateTextWait adds delta only while no text shows, and
     * startWaitEvent, startAutoEvent and startItemAutoEvent reset it to 0, so a step's start time
     * counts message-free time since its queue began.
     */
    public float textTimer;
    /**
     * Rows of the running event. Row 0 carries the start and end times at items 1 and 2. Every
     * row, row 0 included, goes to runCommand with its item 0 as the command name.
     */
    public ArrayList currentEvent;
    /**
     * Next row of currentEvent to run; updateEventWait sets it to the row count after running the
     * rest, so each row runs once.
     */
    public int eventIndex;
    public float eventTimer;
    /**
     * Value of state that updateEventWait restores once eventTimer reaches eventEnd.
     */
    public int returnState;
    /**
     * Parsed from row 0 of the event; when both eventStart and eventEnd are zero, the event runs
     * at once and state 9 is never entered.
     */
    float eventStart;
    float eventEnd;

    public boolean monologueFadingIn;
    public float tipFadeSpeed;
    public boolean monologueFadingOut;
    public boolean overlayVisible;

    /**
     * MapData.characterIndex of the speaker name; the value 12 selects the smaller text offset in
     * showText and showNarration.
     */
    public int speakerId;
    public String speakerName;
    public String currentLine;
    /**
     * Offset handed through screenX to MapData.layoutMessage when a message is laid out.
     */
    public float textX;

    ArrayList historyEntries;
    int historyIndex;
    public ArrayList logNames;
    public ArrayList logTexts;
    public ArrayList logVoices;
    boolean saveRequested;
    boolean loadRequested;
    boolean titleRequested;
    boolean quitRequested;

    /**
     * Actor that the last runEventList call ran for. CHANGECOS changes this actor's costume, and
     * useItem does not set it, so an item event acts on whichever actor was set before.
     */
    public Actor eventActor;
    /**
     * Compared with escapeTimer while state is 11; when the timer reaches it during a chase, the
     * chaser is removed.
     */
    float escapeLimit;
    /**
     * Touch object chosen by the last examine press; MOVE1CELLITEM reads its position to find
     * which item to push.
     */
    jp.cysara.ghostlodge.entity.LabelRect touchedObject;
    /**
     * DELAYSOUND stores a sound id here and a due time on the elapsedTime clock; update plays the
     * sound once when elapsedTime reaches that time.
     */
    int delayedSoundId;
    float delayedSoundTime;
    boolean delayedSoundPending;
    String endRollText;
    boolean endRollShown;
    boolean endRollFinished;
    /**
     * Time spent on the current message line, compared in updateText with SaveData.charSpeed times
     * the line length.
     */
    public float textElapsed;
    /**
     * Time since entry while a chaser is still coming; it counts only while no text shows, and
     * CHASE resets it either way.
     */
    float doorTimer;
    /**
     * True while the chaser pursues the player. It drives path search, contact death, the state 11
     * escape check and the door delay that changeMap hands to the next room.
     */
    boolean followingPlayer;
    /**
     * Set by SELECT; while it is true, updateText keeps the last line on screen instead of closing
     * the message.
     */
    boolean waitingChoice;
    /**
     * Option strings from a SELECT row, taken from item 2 onward.
     */
    ArrayList choiceOptions;
    boolean choiceMade;
    /**
     * Lets chaser contact still end the game while state is 11; without it, state 11 skips the
     * contact check.
     */
    boolean unlockedFlag;
    /**
     * Grows by delta on every update in state 11, chase or not.
     */
    float escapeTimer;

    /**
     * Sub-second remainder that feeds elapsedSeconds.
     */
    public float secondTimer;
    /**
     * Scene clock in seconds that DELAYSOUND measures against; setMapTip resets it to 0 when it
     * places an animated tile.
     */
    public float elapsedTime;
    /**
     * 1 reads this room's message table and 2 reads SaveData.itemMessages; showText sets it back
     * to 1 after reading.
     */
    int messageType;
    public boolean fadingIn, fadingOut;
    /**
     * Per-update alpha change and the alpha at which a fade stops and is clamped.
     */
    public float fadeStep, fadeLimit;
    /**
     * startsnow fills snowFlakes and sets this flag; stopsnow clears the flag and drops the list.
     */
    public boolean snowActive;
    public ArrayList snowFlakes;
    /**
     * startavalanche fills avalancheRocks with 400 entries and sets this flag; stopavalanche
     * clears both.
     */
    public boolean avalancheActive;
    public ArrayList avalancheRocks;
    public float shakeX;
    public float shakeY;
    public float shakePower;

    /**
     * Scratch list of event keys; each trigger clears and refills it before handing it to
     * runEventList.
     */
    ArrayList pendingEvents = new ArrayList();
    /**
     * Addressed by position. DELNEARIMG removes by index, so later images move down and later
     * NEARIMGFADE or NEARIMGZOOM indices must allow for it: with images 0, 1 and 2, deleting 0
     * makes the old 1 index 0.
     */
    public ArrayList nearImages = new ArrayList();
    /**
     * Bucket size in world units passed to every SpatialHashGrid built here.
     */
    final float cellSize = 5.0F;
    /**
     * Orders drawList at the end of each update.
     */
    PositionComparator depthComparator;
    GhostStage controller;
    GameContext game;
    /**
     * Table name used for every map load and checked directly for the room-specific cases, such as
     * room202 and the three outdoor rooms.
     */
    public String roomName;
    /**
     * Whole seconds of play, carried in from the previous scene and passed on by changeMap and
     * showDetailScreen; the end roll formats it.
     */
    public long elapsedSeconds;
    /**
     * Rebuilt on each update from the actors, near items inside the camera window and all floor
     * items, then sorted.
     */
    ArrayList drawList;

    public ArrayList tipTexts;
    public ArrayList tipY;
    public ArrayList tipAlpha;
    public ArrayList tipFadeStep;
    /**
     * Message row now shown: speaker name, voice id, text, chain flag and, when chained, the next
     * message index.
     */
    public ArrayList currentText;
    /**
     * Lines from layoutMessage still to show; updateText drops the first one once it has fully
     * appeared.
     */
    public ArrayList textLines;

    /**
     * Tile ids indexed [layer][row][col], with row 0 at the top of the map.
     */
    public ArrayList layers;
    /**
     * One tile table indexed [row][col]; SETMAPTIP writes here when its layer is -1.
     */
    public ArrayList throughLayers;
    /**
     * Integer codes indexed [row][col]. 0 is open, and codes 1 to 9 and 11 build wall rectangles.
     * Code 10 builds a full-cell wall yet counts as open for the path grid and the chaser's cell
     * checks.
     */
    public ArrayList collisionCells;
    /**
     * Strings indexed [row][col]; each non-empty, non-numeric name becomes a touch object shaped
     * like the collision code in the same cell.
     */
    public ArrayList touchCells;
    /**
     * Walk-event names indexed [row][col]; each non-empty one becomes a full-cell walk tip.
     */
    public ArrayList tipCells;
    /**
     * Event rows keyed by name, underscore and flag value: with flag EV at 2, the key is EV_2.
     */
    public HashMap eventMap;
    /**
     * Auto-event names for this room; only those whose flag is 0 are queued on entry.
     */
    public ArrayList eventNames;
    /**
     * Message rows addressed by index from MESSAGE and SELECT rows.
     */
    public ArrayList textTable;
    /**
     * Monologue strings addressed by index from MONOLOGUE rows.
     */
    public ArrayList monologueNames;

    /**
     * Map size in cells, taken from layer 0. A table row r maps to world y mapHeight - r, so y
     * grows upward while rows grow downward.
     */
    public float mapWidth;
    public float mapHeight;
    /**
     * Screen fade amount; fadein lowers it toward fadeLimit and fadeout raises it. Its start value
     * comes from the positions header.
     */
    public float fadeAlpha;
    /**
     * Set from the positions header, by fade effects, by chaser contact and by SETDEAD.
     */
    public int filterIndex;
    /**
     * Camera position in world units; camera.advance carries out CAMERAMOVE moves on each update.
     */
    public jp.cysara.ghostlodge.entity.Mover camera;
    /**
     * True for the three rooms named in the constructor, where the camera does not follow the
     * player.
     */
    boolean outdoor;
    /**
     * Every Actor in the room; setChara and removeChara find entries by type.
     */
    ArrayList actors;
    /**
     * Type-1 actor. updatePlayerAndEvents reassigns it on each update, so it tracks a type-1 actor
     * that setChara has replaced.
     */
    Actor player;
    /**
     * Static IndexedRects: type -6 for hidden map tiles and type -4 for item tiles. Later code
     * finds them by index and exact position.
     */
    public ArrayList nearItems;
    /**
     * ScriptedMovers from 2001 to 3000 tiles; they are the only objects put into collisionWorld as
     * dynamic, and they are reinserted on each update.
     */
    public ArrayList floorItems;
    /**
     * Three entries, all false, made by the constructor.
     */
    ArrayList<Boolean> choiceFlags;

    /**
     * Path search for the chaser; a new search starts only while its searching flag is false.
     */
    PathFinder pathFinder;
    /**
     * Size of the collision table; pathCellCount sizes the flat string array given to PathGrid.
     */
    int pathWidth, pathHeight, pathCellCount;
    /**
     * Built from collisionCells in the constructor and rebuilt by setCollision.
     */
    PathGrid pathGrid;

    /**
     * True from entry until the door delay runs out, a CHASE false row clears it, or the state 11
     * escape succeeds.
     */
    boolean chaserComing;
    /**
     * Delay before the chaser arrives; changeMap computes the next room's value from the distance
     * to the chaser.
     */
    float doorDuration;
    /**
     * Sound played when the waiting chaser appears.
     */
    int doorSoundId;
    /**
     * Built only when the room is entered with chaserComing set.
     */
    public ArrayList chaserRow;

    /**
     * CenteredRects of type -1 built from collisionCells; collidesWithItem and the wall check in
     * updatePlayerAndEvents test against them.
     */
    public ArrayList wallCells;
    /**
     * LabelRects of type -3 that examine and item use hit.
     */
    public ArrayList touchObjects;
    /**
     * LabelRects of type -2 that fire when an actor's body overlaps them.
     */
    public ArrayList mapTips;
    /**
     * Holds the static lists and the floor items; it has to be rebuilt by createAllCollision
     * before queries can see a replaced or edited static list.
     */
    SpatialHashGrid collisionWorld;
    /**
     * One entry per queue. A queue is a list of steps; item 0 of a step is a header list with the
     * start time at item 1, and its later items are command rows.
     */
    public ArrayList eventQueue;
    /**
     * Next step of each queue, kept the same length as eventQueue.
     */
    public ArrayList eventQueueIndex;
    /**
     * Player's start cell in world terms, with x truncated and y flipped. changeMap uses it in
     * place of the chaser's position when no chaser actor exists.
     */
    public GridPoint exitPoint;

    /**
     * positions.get(0) holds camera x and y, filter index and fade alpha. Each later entry holds
     * actor type, x, y, direction and appearance. Table y values count down from the top and are
     * flipped with mapHeight - y, so with mapHeight 20 a value of 3 becomes world y 17.
     */
    public RoomScene(GhostStage controller, GameContext game, String roomName, long elapsedSeconds, ArrayList positions, boolean chaserComing, float doorDuration, int doorSoundId, boolean playerRunning)
    {
        this.depthComparator = new PositionComparator();
        this.controller = controller;
        this.game = game;
        this.roomName = roomName;
        this.elapsedSeconds = elapsedSeconds;
        // Entering a room resets the shared phase to 1 whatever the previous scene left in it.
        state = 1;
        this.drawList = new ArrayList();
        this.tipTexts = new ArrayList();
        this.tipY = new ArrayList();
        this.tipAlpha = new ArrayList();
        this.tipFadeStep = new ArrayList();
        this.currentText = new ArrayList();
        this.textLines = new ArrayList();

        // Each loader takes the room name; all tables must share the size of layer 0 because every
        // loop below indexes them with the same rows and columns.
        this.layers = MapDataCache.loadMapLayers(game, roomName);
        this.throughLayers = MapDataCache.loadThroughLayers(game, roomName);

        // room202 reads its collision and touch tables through MapData instead of MapDataCache.
        // setCollision and setTouchEvent, which MOVE1CELLITEM uses in that room, write into these
        // lists in place.
        if (roomName.equals("room202")) {
            this.collisionCells = MapData.loadIntTable(game, roomName, "collision");
            this.touchCells     = MapData.loadStringTable(game, roomName, "event_touch");
        } else {
            this.collisionCells = MapDataCache.loadCollisions(game, roomName);
            this.touchCells     = MapDataCache.loadTouchEvents(game, roomName);
        }

        this.tipCells = MapDataCache.loadWalkEvents(game, roomName);
        this.eventMap = MapDataCache.loadEventContents(game, roomName);
        this.eventNames = MapDataCache.loadMapAutoEvents(game, roomName);
        this.textTable = MapDataCache.loadMessages(game, roomName);
        this.monologueNames = MapDataCache.loadMonologues(game, roomName);

        // The row count of layer 0 gives mapHeight, and the length of its first row gives
        // mapWidth.
        this.mapWidth = (float)(((ArrayList)((ArrayList)this.layers.get(0)).get(0)).size());
        this.mapHeight = (float)(((ArrayList)this.layers.get(0)).size());
        // Header row: camera x, camera y in table terms, filter index and fade alpha, all as
        // Floats. Camera y is flipped like actor y.
        float cameraX = ((Float)((ArrayList)positions.get(0)).get(0)).floatValue();
        float cameraY = ((Float)((ArrayList)positions.get(0)).get(1)).floatValue();
        float floor = ((Float)((ArrayList)positions.get(0)).get(2)).floatValue();
        this.fadeAlpha = ((Float)((ArrayList)positions.get(0)).get(3)).floatValue();
        this.filterIndex = (int)floor;
        this.camera = new jp.cysara.ghostlodge.entity.Mover(cameraX, this.mapHeight - cameraY);

        // Only these three room names set outdoor, which turns off camera follow.
        if(!roomName.equals("outsidelodge") && !roomName.equals("owners") && !roomName.equals("mountain")) {
            this.outdoor = false;
        } else {
            this.outdoor = true;
        }

        this.actors = new ArrayList();

        // Every actor built here gets the size of charaTipsRegions entry 1 at time 0, whatever its
        // type.
        float frameWidth = ((Animation)AssetManager.charaTipsRegions.get(1)).getKeyFrame(0.0F, 1).width;
        float frameHeight = ((Animation)AssetManager.charaTipsRegions.get(1)).getKeyFrame(0.0F, 1).height;

        // Actor entries start at index 1: type, x, y, direction and appearance, all Floats and
        // truncated to int where an int is needed.
        for(int actorIndex = 1; actorIndex < positions.size(); ++actorIndex)
        {
            ArrayList actorData = (ArrayList)positions.get(actorIndex);
            float actorType = ((Float)actorData.get(0)).floatValue();
            float actorDirection = ((Float)actorData.get(3)).floatValue();
            float actorAppearance = ((Float)actorData.get(4)).floatValue();

            this.actors.add(new Actor(((Float)actorData.get(1)).floatValue(), this.mapHeight - ((Float)actorData.get(2)).floatValue(), frameWidth, frameHeight, (int)actorType, (int)actorDirection, (int)actorAppearance));

            // 主人公の初期位置は追跡者がいない時の出現地点になる
            if ((int)actorType == 1) {
                // With mapHeight 20, an entry at x 4.5 and table y 3 gives exitPoint (4, 17).
                float startX = ((Float)actorData.get(1)).floatValue();
                this.exitPoint = new GridPoint((int)startX, (int)(this.mapHeight - ((Float)actorData.get(2)).floatValue()));
            }
        }

        // positions must include a type-1 entry. player is used just below, in every move method
        // and in the chaserRow block, so a null fails on first use.
        this.player = MapData.findCharacter(MapData.getCharacterName(1), this.actors);

        // Carries the run mode over from the room the player came from.
        if(playerRunning) {
            this.player.startRunning();
        }

        this.nearItems = new ArrayList();
        this.floorItems = new ArrayList();

        // Scans every layer, so one tile id can add both a hidden-tile rectangle and an item or
        // mover.
        for(int layer = 0; layer < this.layers.size(); ++layer)
        {
            for(int row = 0; row < ((ArrayList)this.layers.get(layer)).size(); ++row)
            {
                for(int col = 0; col < ((ArrayList)((ArrayList)this.layers.get(layer)).get(row)).size(); ++col)
                {
                    int tileId = ((Integer)((ArrayList)((ArrayList)this.layers.get(layer)).get(row)).get(col)).intValue();

                    // Hidden tiles are placed using the map sprite's offsets: col 3, row 2,
                    // mapHeight 20 and offsets of 0.5 give (3.5, 17.5).
                    if(GameScreenRenderer.hiddenTileIds.contains(Integer.valueOf(tileId)))
                    {
                        Sprite region = (Sprite)AssetManager.mapTipsRegions.get(tileId);
                        this.nearItems.add(new jp.cysara.ghostlodge.entity.IndexedRect((float)col + region.offsetX, this.mapHeight - (float)row - region.offsetY, region.width, region.height, tileId, -6));
                    }

                    // 2001〜3000 は動くオブジェクト、1001〜2000 はアイテムチップ
                    if(tileId > 2000 && tileId <= 3000) {
                        // The id is reduced to the mover kind, so tile 2003 gives kind 3, centred
                        // at (col + 0.5, mapHeight - row - 0.5).
                        tileId -= 2000;
                        this.floorItems.add(new jp.cysara.ghostlodge.entity.ScriptedMover((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 0.0F, 0.0F, tileId));
                    } else if(tileId > 1000 && tileId <= 2000) {
                        // Item tiles are reduced the same way, so 1005 gives item 5, placed by its
                        // sprite offsets as type -4.
                        tileId -= 1000;
                        // An itemTipsRegions entry is either a still Sprite or an Animation.
                        // The cast failure selects the Animation path, sized from its key frame at
                        // time 0.
                        try
                        {
                            Sprite region = (Sprite)AssetManager.itemTipsRegions.get(tileId);
                            this.nearItems.add(new jp.cysara.ghostlodge.entity.IndexedRect((float)col + region.offsetX, this.mapHeight - (float)row - region.offsetY, region.width, region.height, tileId, -4));
                        }
                        catch (ClassCastException animated)
                        {
                            Sprite region = ((Animation)AssetManager.itemTipsRegions.get(tileId)).getKeyFrame(0.0F, 1);
                            this.nearItems.add(new jp.cysara.ghostlodge.entity.IndexedRect((float)col + region.offsetX, this.mapHeight - (float)row - region.offsetY, region.width, region.height, tileId, -4));
                        }
                    }
                }
            }
        }

        // Three unset flags.
        this.choiceFlags = new ArrayList<>();
        for(int temporaryIndex = 0; temporaryIndex < 3; ++temporaryIndex) {
            this.choiceFlags.add(Boolean.valueOf(false));
        }

        // Each collision cell becomes "#" when blocked, or " " when its code is 0 or 10. The array
        // is row-major, so with width 20 the cell at row 2, col 3 sits at index 43.
        this.pathFinder = new PathFinder();
        this.pathWidth = ((ArrayList)this.collisionCells.get(0)).size();
        this.pathHeight = this.collisionCells.size();
        this.pathCellCount = this.pathWidth * this.pathHeight;
        String[] tempMap = new String[this.pathCellCount];
        int cellIndex = 0;

        for(int row = 0; row < this.collisionCells.size(); ++row)
        {
            for(int col = 0; col < ((ArrayList)this.collisionCells.get(row)).size(); ++col)
            {
                int cell = ((Integer)((ArrayList)this.collisionCells.get(row)).get(col)).intValue();
                if(cell != 0 && cell != 10) {
                    tempMap[cellIndex] = "#";
                } else {
                    tempMap[cellIndex] = " ";
                }

                ++cellIndex;
            }
        }

        // PathGrid gets the flat cells plus the width to split them back into rows.
        this.pathGrid = new PathGrid(tempMap, this.pathWidth);
        // The chase flag is stored before chaserRow below reads the player's spot.
        this.chaserComing = chaserComing;
        // inChase mirrors whether this room was entered during a chase.
        inChase = this.chaserComing;
        // chaserRow has the shape of a SETCHARA row: index 0 unused, then name, x, y counted from
        // the top, direction and appearance. It records the player's arrival spot, so setChara
        // spawns that actor there once doorDuration runs out.
        if(chaserComing) {
            this.doorDuration = doorDuration;
            this.doorSoundId = doorSoundId;
            this.chaserRow = new ArrayList();
            this.chaserRow.add((Object)null);
            this.chaserRow.add("幽灵");
            this.chaserRow.add(Float.toString(this.player.position.x));
            this.chaserRow.add(Float.toString(this.mapHeight - this.player.position.y));
            this.chaserRow.add(Integer.toString(this.player.direction));
            // Appearance 1 for the spawned chaser.
            this.chaserRow.add(Integer.toString(1));
        }

        // A cell spans col to col + 1 across and mapHeight - row - 1 to mapHeight - row up, and
        // the code picks which part of it blocks.
        this.wallCells = new ArrayList();

        int row;
        for(row = 0; row < this.collisionCells.size(); ++row)
        {
            for(int col = 0; col < ((ArrayList)this.collisionCells.get(row)).size(); ++col)
            {
                // 1 and 10 fill the cell; 2 is the right half; 3 the left half; 4 the upper half;
                // 5 and 11 the lower half; 6 the upper-left quarter; 7 lower-left; 8 upper-right;
                // 9 lower-right. 0 and any other code add nothing.
                switch((Integer)((ArrayList)this.collisionCells.get(row)).get(col))
                {
                case 1:
                case 10:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, -1));
                    break;
                // Row 2, col 3, mapHeight 20, code 2 gives centre (3.75, 17.5) and size 0.5 by 1,
                // covering x 3.5 to 4.
                case 2:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.75F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, -1));
                    break;
                case 3:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.25F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, -1));
                    break;
                case 4:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.5F, this.mapHeight - (float)row - 0.25F, 1.0F, 0.5F, -1));
                    break;
                case 5:
                case 11:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.5F, this.mapHeight - (float)row - 0.75F, 1.0F, 0.5F, -1));
                    break;
                case 6:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.25F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, -1));
                    break;
                case 7:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.25F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, -1));
                    break;
                case 8:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.75F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, -1));
                    break;
                case 9:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.75F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, -1));
                    break;
                default:
                    break;
                }
            }
        }

        // Each touch object takes the same shape as the wall rectangle in its cell, so it covers
        // the same part of the cell; open or other codes give a full cell.
        this.touchObjects = new ArrayList();

        for(row = 0; row < this.touchCells.size(); ++row)
        {
            for(int col = 0; col < ((ArrayList)this.touchCells.get(row)).size(); ++col)
            {
                try
                {
                    // parseInt serves only as a test: a numeric string parses and the cell is
                    // skipped, and the real work happens in the catch.
                    Integer.parseInt((String)((ArrayList)this.touchCells.get(row)).get(col));
                }
                catch (NumberFormatException notNumber)
                {
                    // 数字でないセルだけがタッチイベント名
                    if(!((String)((ArrayList)this.touchCells.get(row)).get(col)).equals("")) {
                        // The empty string also fails parseInt, so it is excluded by the check
                        // above. A name such as BOX gets a rectangle, while 0 or 12 never reached
                        // the catch.
                        switch((Integer)((ArrayList)this.collisionCells.get(row)).get(col))
                        {
                        case 1:
                        case 10:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 2:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 3:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 4:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.25F, 1.0F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 5:
                        case 11:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.75F, 1.0F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 6:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 7:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 8:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 9:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        default:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        }
                    }
                }
            }
        }

        // Unlike touch cells, any non-empty walk cell counts, numeric or not, and always as a full
        // cell.
        this.mapTips = new ArrayList();

        for(row = 0; row < this.tipCells.size(); ++row)
        {
            for(int col = 0; col < ((ArrayList)this.tipCells.get(row)).size(); ++col)
            {
                if(!((String)((ArrayList)this.tipCells.get(row)).get(col)).equals("")) {
                    this.mapTips.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, (String)((ArrayList)this.tipCells.get(row)).get(col), -2));
                }
            }
        }

        // Floor items go in as dynamic objects and everything else as static; updateNearItems
        // reinserts the dynamic ones on each update.
        this.collisionWorld = new SpatialHashGrid(this.mapWidth, this.mapHeight, this.cellSize);

        for(row = 0; row < this.nearItems.size(); ++row)
        {
            this.collisionWorld.insertStaticObject((GameObject)this.nearItems.get(row));
        }

        for(row = 0; row < this.floorItems.size(); ++row)
        {
            this.collisionWorld.insertDynamicObject((GameObject)this.floorItems.get(row));
        }

        for(row = 0; row < this.mapTips.size(); ++row)
        {
            this.collisionWorld.insertStaticObject((GameObject)this.mapTips.get(row));
        }

        for(row = 0; row < this.touchObjects.size(); ++row)
        {
            this.collisionWorld.insertStaticObject((GameObject)this.touchObjects.get(row));
        }

        for(row = 0; row < this.wallCells.size(); ++row)
        {
            this.collisionWorld.insertStaticObject((GameObject)this.wallCells.get(row));
        }

        // One queue per auto event, kept in the order of eventNames.
        this.eventQueue = new ArrayList();

        // フラグが 0 の自動イベントだけを読み込む
        for (int eventIndexInRoom = 0; eventIndexInRoom < this.eventNames.size(); eventIndexInRoom++) {
            String currentEventName = (String) this.eventNames.get(eventIndexInRoom);
            // Each name has to be present in SaveData.flags, since its value is unboxed here.
            if (((Integer) SaveData.flags.get(currentEventName)).intValue() == 0) {
                this.eventQueue.add(MapData.loadAutoEvents(game, roomName, currentEventName));
            }
        }

        // Each queue starts at step 0.
        this.eventQueueIndex = new ArrayList();
        for(int queueIndex = 0; queueIndex < this.eventQueue.size(); ++queueIndex)
        {
            this.eventQueueIndex.add(Integer.valueOf(0));
        }
        // With at least one queued auto event, the room opens in state 10 with the player snapped
        // in place; otherwise it stays in state 1.
        if(this.eventQueue.size() > 0) {
            this.startWaitEvent();
        }
    }

    /**
     * Each move method shifts the player's overlay by a fixed offset from the player's position and tests
     * it against nearby walls. A hit stops the player and only sets the facing value. With no hit,
     * the matching blocked flag set by updatePlayerAndEvents can still veto the step.
     */
    public void moveLeft()
    {
        // Overlay placed at position plus (-0.25, 0). A wall hit writes direction 1.
        this.player.overlay.lowerLeft.set(this.player.position).add(-0.25F, 0.0F);
        if(!this.collidesWithItem(this.player.overlay)) {
            // climbing is the flag updatePlayerAndEvents sets when blocked while facing 1 or 5.
            // moveUp checks landed (2 or 6), moveRight checks stopped (3 or 7), and moveDown
            // checks blocked (4 or 8).
            if(!this.player.climbing) {
                this.player.moveDown();
                this.player.resetFlags();
            }
        } else {
            // Even with no step taken, the direction is written, so the next wall check in
            // updatePlayerAndEvents uses the pressed side.
            this.player.snapToGrid();
            this.player.direction = 1;
        }
    }

    public void moveUp()
    {
        // Overlay at position minus (0.25, 0.65); a wall hit writes direction 2.
        this.player.overlay.lowerLeft.set(this.player.position).sub(0.25F, 0.65F);
        if(!this.collidesWithItem(this.player.overlay)) {
            if(!this.player.landed) {
                this.player.moveUp();
                this.player.resetFlags();
            }
        } else {
            this.player.snapToGrid();
            this.player.direction = 2;
        }
    }

    public void moveRight()
    {
        // Overlay at position minus (0.65, 0.5); a wall hit writes direction 3.
        this.player.overlay.lowerLeft.set(this.player.position).sub(0.65F, 0.5F);
        if(!this.collidesWithItem(this.player.overlay)) {
            if(!this.player.stopped) {
                this.player.moveLeft();
                this.player.resetFlags();
            }
        } else {
            this.player.snapToGrid();
            this.player.direction = 3;
        }
    }

    public void moveDown()
    {
        // Overlay at position plus (0.25, -0.5); a wall hit writes direction 4.
        this.player.overlay.lowerLeft.set(this.player.position).add(0.25F, -0.5F);
        if(!this.collidesWithItem(this.player.overlay)) {
            if(!this.player.blocked) {
                this.player.moveRight();
                this.player.resetFlags();
            }
        } else {
            this.player.snapToGrid();
            this.player.direction = 4;
        }
    }

    /**
     * Candidates come from the player's grid neighbourhood and bounds is used only for the overlap
     * test, so bounds has to lie near the player. Only type -1 wall rectangles count, and the
     * first overlap ends the search. No candidates means false.
     */
    private boolean collidesWithItem(Rect bounds)
    {
        boolean collides = false;
        List collidingItems = this.collisionWorld.getPotentialColliders(this.player);
        ArrayList itemsToCheck = new ArrayList();
        for(int indexCount = 0; indexCount < collidingItems.size(); ++indexCount) {
            if(((GameObject)collidingItems.get(indexCount)).type == -1) {
                itemsToCheck.add((jp.cysara.ghostlodge.entity.CenteredRect)collidingItems.get(indexCount));
            }
        }

        for(int indexCount = 0; indexCount < itemsToCheck.size(); ++indexCount) {
            if(Collision.overlapRectangles(bounds, ((jp.cysara.ghostlodge.entity.CenteredRect)itemsToCheck.get(indexCount)).bounds))
            {
                collides = true;
                break;
            }
        }

        return collides;
    }

    /**
     * Each of these four methods forwards to a single Actor call on the player.
     */
    public void stopPlayer() {
        this.player.snapToGrid();
    }

    public void startPlayer() {
        this.player.startRunning();
    }

    public void pausePlayer() {
        this.player.stopRunning();
    }

    /**
     * The examine check in updatePlayerAndEvents runs while actor.emoting is true and ends it with
     * stopEmote.
     */
    public void resumePlayer() {
        this.player.startEmote();
    }

    /**
     * Slot 1 hands the summary to startTalk; the item-use check in updatePlayerAndEvents runs
     * while actor.talking is true. Slot 2 runs an item event directly, and other slots do nothing.
     */
    public void useItem(SaveRecord item)
    {
        switch(item.slot)
        {
        case 1:
            this.player.startTalk(item.summary);
            break;
        case 2:
            {
                // The key is the summary plus its own flag value: a summary EV_2 whose flag EV_2
                // is 0 gives EV_2_0.
                String eventKey = item.summary + "_" + SaveData.flags.get(item.summary);
                if(SaveData.itemEvents.get(eventKey) != null) {
                    this.currentEvent = (ArrayList)SaveData.itemEvents.get(eventKey);
                    // The current phase is saved so updateEventWait can return to it.
                    this.returnState = state;
                    this.eventStart = Float.parseFloat((String)((ArrayList)this.currentEvent.get(0)).get(1));
                    this.eventEnd = Float.parseFloat((String)((ArrayList)this.currentEvent.get(0)).get(2));
                    this.eventTimer = 0.0F;
                    this.eventIndex = 0;
                    // An event with start and end both zero runs every row now; any other event
                    // waits in state 9.
                    if(this.eventStart == 0.0F && this.eventEnd == 0.0F) {
                        for(int step = 0; step < this.currentEvent.size(); ++step) {
                            this.runCommand((String)((ArrayList)this.currentEvent.get(step)).get(0), (ArrayList)this.currentEvent.get(step));
                        }
                        break;
                    }
                    state = 9;
                    break;
                }
                // No item event under that key gives the fallback narration.
                this.showNarration("旁白", 0, "并没有发生什么特别的事。");
                break;
            }
        default:
            break;
        }
    }

    /**
     * In state 9 nothing is cleared; updateEventWait calls this again after restoring returnState,
     * so the clearing happens when the timed event ends.
     */
    public void resetState() {
        if (state != 9) {
            this.actionPointerId = -1;
            this.actionPressed = false;
            this.stopPlayer();
            this.padPointerId = -1;
            this.leftHeld = false;
            this.upHeld = false;
            this.rightHeld = false;
            this.downHeld = false;
            this.smallPointerId = -1;
            this.smallPressed = false;
        }

    }

    /**
     * Acts only while a direction is held. When a blocked flag caused the stop, the action
     * button keeps its pointer and press.
     */
    public void cancelMovement() {
        if (this.leftHeld || this.upHeld || this.downHeld || this.rightHeld) {
            if (!this.player.climbing && !this.player.landed && !this.player.stopped && !this.player.blocked) {
                this.actionPointerId = -1;
                this.actionPressed = false;
            }

            // Snapping and dropping the pad run whenever a direction was held.
            this.stopPlayer();
            this.padPointerId = -1;
            this.leftHeld = false;
            this.upHeld = false;
            this.rightHeld = false;
            this.downHeld = false;
        }

    }

    /**
     * Works in a fixed order on each update: camera, grid refresh, floor items, actors and
     * triggers, near images and the per-state handler, then chase door, fades, weather, monologue
     * fades, delayed sound and clocks.
     */
    public void update(float delta)
    {
        // State 0 freezes everything, including fades and elapsedSeconds, until something sets
        // another state.
        if (state != 0) {
            // State 12 skips camera, grid, actors, triggers and the state handlers, but the code
            // below still runs, so the death fade keeps going.
            if(state != 12) {
                this.camera.advance(delta);
                this.updateNearItems(delta);
                // Floor items hold still while a message shows.
                if(!textShowing) {
                    this.updateFloorItems(delta);
                }

                this.updatePlayerAndEvents(delta);

                for(int imageIndex = 0; imageIndex < this.nearImages.size(); ++imageIndex) {
                    ((jp.cysara.ghostlodge.entity.Tweener)this.nearImages.get(imageIndex)).animate(delta);
                }

                switch(state)
                {
                // State 9 waits on a timed event, and state 10 runs the auto-event queues.
                case 9:
                    this.updateEventWait(delta);
                    break;
                case 10:
                    this.updateTextWait(delta);
                    break;
                case 11:
                    // Once escapeTimer reaches escapeLimit during a chase, the type-11 actor is
                    // removed and both chase flags and inChase are cleared.
                    if((this.followingPlayer || this.chaserComing) && this.escapeTimer >= this.escapeLimit)
                    {
                        AssetManager.playSound(9);
                        this.controller.game.postVibratePattern(-1);
                        this.removeChara(11);
                        this.chaserComing = false;
                        this.followingPlayer = false;
                        inChase = false;
                    }

                    // The timer grows in every state 11 update, whether or not a chase is on.
                    this.escapeTimer += delta;
                    break;
                default:
                    break;
                }
            } else if(this.fadeAlpha >= 1.0F && this.followingPlayer) {
                this.followingPlayer = false;
            }

            // 部屋移動後、一定時間が経つと追跡者が現れる
            if(this.chaserComing && !textShowing)
            {
                this.doorTimer += delta;
                // With doorDuration 3 and delta 0.5, the chaser appears on the sixth update
                // without text.
                if(this.doorTimer >= this.doorDuration)
                {
                    this.followingPlayer = true;
                    this.chaserComing = false;
                    // chaserRow stores the y as mapHeight minus player y, and setChara flips it
                    // back: mapHeight 20 and player y 17 give 3.0, which returns to 17.
                    this.setChara(this.chaserRow);
                    AssetManager.playSound(this.doorSoundId);
                }
            }

            // updateText compares this with the time the current line needs.
            if(textShowing) {
                this.textElapsed += delta;
            }

            // Fades step once per update in any non-zero state, not scaled by delta.
            if(this.fadingIn) {
                this.fadeInStep(delta);
            }

            if(this.fadingOut) {
                this.fadeOutStep(delta);
            }

            if(this.snowActive) {
                for(int flakeIndex = 0; flakeIndex < this.snowFlakes.size(); ++flakeIndex)
                {
                    ((jp.cysara.ghostlodge.entity.Drifter)this.snowFlakes.get(flakeIndex)).patrol(delta);
                }

                // A flake that has fallen below y -1 is removed and a fresh Drifter is appended,
                // so the count stays at what startsnow made.
                for(int flakeIndex = 0; flakeIndex < this.snowFlakes.size(); ++flakeIndex)
                {
                    if(((jp.cysara.ghostlodge.entity.Drifter)this.snowFlakes.get(flakeIndex)).position.y < -1.0F)
                    {
                        this.snowFlakes.remove(flakeIndex);
                        this.snowFlakes.add(new jp.cysara.ghostlodge.entity.Drifter(0.0F, 0.0F, 0.0F, 0.0F, false));
                    }
                }
            }

            if(this.avalancheActive) {
                for(int rockIndex = 0; rockIndex < this.avalancheRocks.size(); ++rockIndex)
                {
                    ((jp.cysara.ghostlodge.entity.Snowflake)this.avalancheRocks.get(rockIndex)).fall(delta);
                }
            }

            if(this.monologueFadingIn) {
                this.updateTipFade(delta);
            }

            if(this.monologueFadingOut) {
                this.updateTipRemove(delta);
            }

            // Checked before elapsedTime advances: a sound due at 12.5 plays on the first update
            // where elapsedTime is at least 12.5.
            if(this.delayedSoundPending && this.elapsedTime >= this.delayedSoundTime)
            {
                AssetManager.playSound(this.delayedSoundId);
                this.delayedSoundPending = false;
            }

            // Both clocks advance in every non-zero state, including 12 and 13.
            this.elapsedTime += delta;
            this.secondTimer += delta;
            // Subtracting 1 keeps the overshoot. With a steady delta of 0.4, the seconds count
            // rises at 1.2 s, 2 s, 3.2 s and 4 s.
            if(this.secondTimer >= 1.0F)
            {
                ++this.elapsedSeconds;
                this.secondTimer -= 1.0F;
            }
        }
    }

    /**
     * Steps every mover by the frame time.
     */
    private void updateFloorItems(float floorTime)
    {
        for(int itemIndex = 0; itemIndex < this.floorItems.size(); ++itemIndex) {
            ((jp.cysara.ghostlodge.entity.ScriptedMover)this.floorItems.get(itemIndex)).step(floorTime);
        }
    }

    /**
     * Rebuilds the grid from the current lists, in the constructor's order. Callers that replace
     * or edit those lists need this call for later queries to see the change.
     */
    private void createAllCollision()
    {
        this.collisionWorld = null;
        this.collisionWorld = new SpatialHashGrid(this.mapWidth, this.mapHeight, this.cellSize);

        int itemIndex;
        for(itemIndex = 0; itemIndex < this.nearItems.size(); ++itemIndex)
        {
            this.collisionWorld.insertStaticObject((GameObject)this.nearItems.get(itemIndex));
        }

        for(itemIndex = 0; itemIndex < this.floorItems.size(); ++itemIndex)
        {
            this.collisionWorld.insertDynamicObject((GameObject)this.floorItems.get(itemIndex));
        }

        for(itemIndex = 0; itemIndex < this.mapTips.size(); ++itemIndex)
        {
            this.collisionWorld.insertStaticObject((GameObject)this.mapTips.get(itemIndex));
        }

        for(itemIndex = 0; itemIndex < this.touchObjects.size(); ++itemIndex)
        {
            this.collisionWorld.insertStaticObject((GameObject)this.touchObjects.get(itemIndex));
        }

        for(itemIndex = 0; itemIndex < this.wallCells.size(); ++itemIndex)
        {
            this.collisionWorld.insertStaticObject((GameObject)this.wallCells.get(itemIndex));
        }

    }

    // 動くオブジェクトを衝突判定グリッドに入れ直す
    private void updateNearItems(float nearItemTime)
    {
        // Each update, floor items leave the grid and re-enter it, so their buckets follow the
        // positions that step gave them.
        for(int tempFloorItemCount = 0; tempFloorItemCount < this.floorItems.size(); ++tempFloorItemCount) {
            this.collisionWorld.removeObject((GameObject)this.floorItems.get(tempFloorItemCount));
        }

        for(int tempFloorItemCountAlt = 0; tempFloorItemCountAlt < this.floorItems.size(); ++tempFloorItemCountAlt) {
            this.collisionWorld.insertDynamicObject((GameObject)this.floorItems.get(tempFloorItemCountAlt));
        }
    }

    /**
     * For each actor in list order it updates the actor, collects nearby walk tips, and for the
     * player also collects touch objects and walls under the overlay, moves the camera and checks
     * walls and contact. It then checks the walk, examine and item triggers, plans the chaser's
     * path and fills drawList.
     */
    private void updatePlayerAndEvents(float delta)
    {
        this.drawList.clear();

        for (int actorIndex = 0; actorIndex < this.actors.size(); actorIndex++) {
            Actor actor = (Actor) this.actors.get(actorIndex);

            // 追跡者は追跡中にメッセージが出ている間だけ止まる
            if (actor.type == 11) {
                // The chaser pauses for messages only during a chase; at other times it keeps
                // updating.
                if (this.followingPlayer) {
                    if (!textShowing) {
                        actor.update(delta);
                    }
                } else {
                    actor.update(delta);
                }
            } else {
                actor.update(delta);
            }

            // One neighbourhood query per actor; other actors never see touch objects or walls,
            // because those come only from the player's overlay query.
            List colliders = this.collisionWorld.getPotentialColliders(actor);

            ArrayList nearbyList  = new ArrayList();
            ArrayList talkList  = new ArrayList();
            ArrayList notCollide   = new ArrayList();

            // Walk tips (-2) come from the actor's grid neighbourhood. Touch objects (-3) and
            // walls (-1) come only from the overlay query, and only for the player.
            for (int idx = 0; idx < colliders.size(); idx++) {
                if (((GameObject) colliders.get(idx)).type == -2) {
                    nearbyList.add((jp.cysara.ghostlodge.entity.LabelRect) colliders.get(idx));
                }
            }

            // One hits list, cleared before each trigger kind.
            ArrayList hits = new ArrayList();

            if (actor.type == 1) {
                // Reassigned on each update so player stays the live type-1 actor after setChara
                // replaces it.
                this.player = actor;
                // The overlay still holds the placement from the last move call.
                List probed = this.collisionWorld.getObjectsInRect(actor.overlay);

                for (int idx = 0; idx < probed.size(); idx++) {
                    switch (((GameObject) probed.get(idx)).type) {
                        case -3:
                            talkList.add((jp.cysara.ghostlodge.entity.LabelRect) probed.get(idx));
                            break;
                        case -1:
                            notCollide.add((jp.cysara.ghostlodge.entity.CenteredRect) probed.get(idx));
                            break;
                        default:
                            break;
                    }
                }

                if ((state == 1 || state == 9) && !this.outdoor) {
                    // With player x 10 and camera x 13, the offset 3 exceeds 2.5, so the camera
                    // moves to 12.5.
                    float offsetX = this.camera.position.x - actor.position.x;
                    if (offsetX > 2.5F) {
                        this.camera.position.x = actor.position.x + 2.5F;
                    } else if (offsetX < -2.5F) {
                        this.camera.position.x = actor.position.x - 2.5F;
                    }

                    float offsetY = this.camera.position.y - actor.position.y;
                    // The camera is never above the player and at most 1.40625 below: with player
                    // y 8, camera 9 becomes 8 and camera 6 becomes 6.59375.
                    if (offsetY >= 0.0F) {
                        this.camera.position.y = actor.position.y;
                    } else if (offsetY < -1.40625F) {
                        this.camera.position.y = actor.position.y - 1.40625F;
                    }
                }

                // Skipped while the player is mid-step and during state 10.
                if (!actor.stepping && state != 10) {
                    boolean blocked = false;

                    for (int idx2 = 0; idx2 < notCollide.size(); idx2++) {
                        if (Collision.overlapRectangles(actor.overlay, ((jp.cysara.ghostlodge.entity.CenteredRect) notCollide.get(idx2)).bounds)) {
                            blocked = true;
                            break;
                        }
                    }

                    if (blocked) {
                        // Directions 1 and 5 set climbing, 2 and 6 landed, 3 and 7 stopped, and 4
                        // and 8 blocked; the move method for that side then refuses steps until
                        // resetFlags runs.
                        switch (actor.direction) {
                            case 1:
                            case 5:
                                this.player.climbing = true;
                                break;
                            case 2:
                            case 6:
                                this.player.landed = true;
                                break;
                            case 3:
                            case 7:
                                this.player.stopped = true;
                                break;
                            case 4:
                            case 8:
                                this.player.blocked = true;
                                break;
                            default:
                                break;
                        }

                        // The flag stays set after this; moving clear of the wall or any
                        // runCommand row clears it through resetFlags.
                        this.player.snapToGrid();
                        this.cancelMovement();
                    }
                }

                // 追いかけ中に追跡者と接触したら死亡演出に入る
                if (this.followingPlayer && state != 10 && (state != 11 || this.unlockedFlag)) {
                    // With no type-11 actor in the room, there is no contact check.
                    Actor chaser = MapData.findCharacter(MapData.getCharacterName(11), this.actors);
                    if (chaser != null && Collision.overlapRectangles(actor.body, chaser.body)) {
                        // Steps of 0.004 up to 1 take 250 updates from alpha 0.
                        this.fadingOut     = true;
                        this.fadeStep      = 0.004F;
                        this.fadeLimit     = 1.0F;
                        this.filterIndex    = 1;
                        AssetManager.stopAllBgm();
                        this.controller.game.postVibratePattern(6);
                        AssetManager.playBgm(4, false);
                        // State 12 stops the camera, actors and triggers on the next update.
                        state = 12;
                    }
                }
            }

            if (state != 9) {
                // 踏んだだけで起きるイベント
                hits.clear();
                // Walk tips are tested against the actor's body rather than its overlay.
                for (int idx = 0; idx < nearbyList.size(); idx++) {
                    if (Collision.overlapRectangles(actor.body, ((jp.cysara.ghostlodge.entity.LabelRect) nearbyList.get(idx)).bounds)) {
                        hits.add((GameObject) nearbyList.get(idx));
                    }
                }

                if (hits.size() > 0) {
                    // Among overlapping tips, only the one nearest the actor fires.
                    jp.cysara.ghostlodge.entity.LabelRect nearest = (jp.cysara.ghostlodge.entity.LabelRect) MapData.nearestObject(actor, hits);
                    // In state 10 only tips whose name contains CHANGECOS fire.
                    if (state != 10 || state == 10 && nearest.text.indexOf("CHANGECOS") != -1) {
                        String eventName = nearest.text + "_" + SaveData.flags.get(nearest.text);
                        this.pendingEvents.clear();
                        this.pendingEvents.add(eventName);
                        // Other actors fire only CHANGECOS tips, run with that actor as
                        // eventActor, so the costume change applies to the actor that stepped on
                        // the tip.
                        if (actor.type == 1 || nearest.text.indexOf("CHANGECOS") != -1) {
                            this.runEventList(this.pendingEvents, actor, 1);
                        }
                    }
                }

                // 調べるボタン
                hits.clear();
                // The examine press, tested with the actor's effect sprite.
                if (actor.emoting) {
                    // talkList fills only for the player, so other actors find nothing here.
                    for (int idx = 0; idx < talkList.size(); idx++) {
                        if (Collision.overlapRectangles(actor.effectSprite, ((jp.cysara.ghostlodge.entity.LabelRect) talkList.get(idx)).bounds)) {
                            hits.add((GameObject) talkList.get(idx));
                        }
                    }
                    // The press is used up before any event runs, so one press gives at most one
                    // event.
                    actor.stopEmote();
                    if (hits.size() > 0) {
                        jp.cysara.ghostlodge.entity.LabelRect target = (jp.cysara.ghostlodge.entity.LabelRect) MapData.nearestObject(this.player, hits);
                        // Kept even when the text is null, so MOVE1CELLITEM always sees the latest
                        // examined object.
                        this.touchedObject = target;
                        // The text null means the object has no event.
                        if (!target.text.equals("null")) {
                            String eventText = target.text;
                            // Only the part before the first separator is examined: BOX||BOX[ITEM]
                            // becomes BOX.
                            if (eventText.indexOf("||") != -1) {
                                eventText = eventText.substring(0, target.text.indexOf("||"));
                            }
                            // Names containing [ITEM] are reserved for item use.
                            if (eventText.indexOf("[ITEM]") == -1) {
                                String eventName = eventText + "_" + SaveData.flags.get(eventText);
                                this.pendingEvents.clear();
                                this.pendingEvents.add(eventName);
                                this.runEventList(this.pendingEvents, this.player, 2);
                            }
                        }
                    }
                }

                // アイテム使用
                hits.clear();
                // Item use, tested with the same effect sprite and touch objects as examine.
                if (actor.talking) {
                    for (int idx = 0; idx < talkList.size(); idx++) {
                        if (Collision.overlapRectangles(actor.effectSprite, ((jp.cysara.ghostlodge.entity.LabelRect) talkList.get(idx)).bounds)) {
                            hits.add((GameObject) talkList.get(idx));
                        }
                    }
                    actor.stopTalk();
                    if (hits.size() > 0) {
                        jp.cysara.ghostlodge.entity.LabelRect target = (jp.cysara.ghostlodge.entity.LabelRect) MapData.nearestObject(this.player, hits);
                        // The text null ends item use with no event and no narration.
                        if (!target.text.equals("null")) {
                            String eventText = target.text;

                            this.pendingEvents.clear();

                            // "||" 区切りのうち [ITEM] を含むものだけが対象
                            if (eventText.indexOf("||") != -1) {
                                // A||B[ITEM]||C splits into A, B[ITEM] and C, and only B[ITEM] is
                                // kept. A trailing separator adds no empty part, because start
                                // then reaches the length.
                                int start = 0;
                                while (start < eventText.length()) {
                                    int end = eventText.indexOf("||", start);
                                    if (end == -1) {
                                        end = eventText.length();
                                    }
                                    String part = eventText.substring(start, end);
                                    start = end + 2;
                                    if (part.indexOf("[ITEM]") != -1) {
                                        this.pendingEvents.add(part + "_" + SaveData.flags.get(part));
                                    }
                                }
                            } else {
                                // A single name is kept even without [ITEM]; runEventList then
                                // matches it against actor.talkText.
                                this.pendingEvents.add(eventText + "_" + SaveData.flags.get(eventText));
                            }

                            // With no [ITEM] part, the narration is shown instead.
                            if (this.pendingEvents.size() > 0)
                                this.runEventList(this.pendingEvents, this.player, 3);
                            else
                                this.showNarration("旁白", 0, "并没有发生什么特别的事。");
                        }
                    } else {
                        // Nothing under the effect sprite gives the fallback narration.
                        this.showNarration("旁白", 0, "并没有发生什么特别的事。");
                    }
                }
            }

            // 追跡者は経路探索で主人公を追う
            if (actor.type == 11 && this.followingPlayer && !actor.moving && !this.pathFinder.searching) {
                // The cell comes from truncation: x 4.7 gives column 4, and with mapHeight 20, y
                // 17.4 gives row 2.
                int startX = (int) actor.position.x;
                int startY = (int) (this.mapHeight - actor.position.y);

                // 壁の中にいる場合は隣の空きセルから探索する
                try {
                    // If the chaser stands in a blocked cell, it starts from the first open
                    // neighbour, checking the row above, the row below, the right and the left. If
                    // all are blocked, the cell is kept.
                    if (((Integer)((ArrayList)this.collisionCells.get(startY)).get(startX)).intValue() != 0
                        && ((Integer)((ArrayList)this.collisionCells.get(startY)).get(startX)).intValue() != 10) {
                        if (((Integer)((ArrayList)this.collisionCells.get(startY - 1)).get(startX)).intValue() != 0
                            && ((Integer)((ArrayList)this.collisionCells.get(startY - 1)).get(startX)).intValue() != 10) {
                            if (((Integer)((ArrayList)this.collisionCells.get(startY + 1)).get(startX)).intValue() != 0
                                && ((Integer)((ArrayList)this.collisionCells.get(startY + 1)).get(startX)).intValue() != 10) {
                                if (((Integer)((ArrayList)this.collisionCells.get(startY)).get(startX + 1)).intValue() != 0
                                    && ((Integer)((ArrayList)this.collisionCells.get(startY)).get(startX + 1)).intValue() != 10) {
                                    if (((Integer)((ArrayList)this.collisionCells.get(startY)).get(startX - 1)).intValue() == 0
                                        || ((Integer)((ArrayList)this.collisionCells.get(startY)).get(startX - 1)).intValue() == 10) {
                                        startX--;
                                    }
                                } else {
                                    startX++;
                                }
                            } else {
                                startY++;
                            }
                        } else {
                            startY--;
                        }
                    }
                } catch (IndexOutOfBoundsException outOfMap) {
                    // An out-of-map read throws before any change, so the start cell stays as
                    // computed.
                    outOfMap.printStackTrace();
                }

                // The goal uses the same neighbour rule around the player's cell.
                int playerCol = (int) this.player.position.x;
                int playerRow = (int) (this.mapHeight - this.player.position.y);
                int goalX = playerCol;
                int goalY = playerRow;

                try {
                    if (((Integer)((ArrayList)this.collisionCells.get(playerRow)).get(playerCol)).intValue() != 0
                        && ((Integer)((ArrayList)this.collisionCells.get(playerRow)).get(playerCol)).intValue() != 10) {
                        if (((Integer)((ArrayList)this.collisionCells.get(playerRow - 1)).get(playerCol)).intValue() != 0
                            && ((Integer)((ArrayList)this.collisionCells.get(playerRow - 1)).get(playerCol)).intValue() != 10) {
                            if (((Integer)((ArrayList)this.collisionCells.get(playerRow + 1)).get(playerCol)).intValue() != 0
                                && ((Integer)((ArrayList)this.collisionCells.get(playerRow + 1)).get(playerCol)).intValue() != 10) {
                                if (((Integer)((ArrayList)this.collisionCells.get(playerRow)).get(playerCol + 1)).intValue() != 0
                                    && ((Integer)((ArrayList)this.collisionCells.get(playerRow)).get(playerCol + 1)).intValue() != 10) {
                                    if (((Integer)((ArrayList)this.collisionCells.get(playerRow)).get(playerCol - 1)).intValue() == 0
                                        || ((Integer)((ArrayList)this.collisionCells.get(playerRow)).get(playerCol - 1)).intValue() == 10) {
                                        goalX = playerCol - 1;
                                    }
                                } else {
                                    goalX = playerCol + 1;
                                }
                            } else {
                                goalY = playerRow + 1;
                            }
                        } else {
                            goalY = playerRow - 1;
                        }
                    }
                } catch (IndexOutOfBoundsException outOfMap) {
                    outOfMap.printStackTrace();
                    // The goal falls back to the player's own cell.
                    goalX = playerCol;
                    goalY = playerRow;
                }

                GridPoint startPoint = new GridPoint(startX, startY);
                GridPoint goalPoint = new GridPoint(goalX, goalY);
                // Searches the grid built from collisionCells, with start and goal in row terms.
                ArrayList path = this.pathFinder.findPath(this.pathGrid, startPoint, goalPoint);
                if (path != null) {
                    if (path.size() >= 2) {
                        // 経路の 2 番目が次の移動先セル
                        GridPoint nextCell = (GridPoint) path.get(1);
                        // The row is turned back into a world y: row 2 with mapHeight 20 gives 18.
                        GridPoint currentCell = new GridPoint(startX, (int) (this.mapHeight - startY));
                        actor.moveToTouch(this.mapHeight, currentCell, nextCell, this.player.position.x, this.player.position.y);
                    } else {
                        // A path shorter than two cells, or no path at all, sends the chaser
                        // straight at the player's position.
                        actor.moveTo(this.player.position.x, this.player.position.y);
                    }
                } else {
                    actor.moveTo(this.player.position.x, this.player.position.y);
                }
            }

            // Actors go in first; the sort below decides the final order.
            this.drawList.add(actor);

            for (int itemIndex = 0; itemIndex < this.nearItems.size(); itemIndex++) {
                jp.cysara.ghostlodge.entity.IndexedRect nearItem = (jp.cysara.ghostlodge.entity.IndexedRect) this.nearItems.get(itemIndex);
                // Near items inside a window 40 wide and 22.5 tall around the camera are drawn.
                // With the camera at (12, 8), x must lie in (-8, 32) and y in (-3.25, 19.25).
                if (nearItem.position.y > this.camera.position.y - 11.25F
                    && nearItem.position.y < this.camera.position.y + 11.25F
                    && nearItem.position.x > this.camera.position.x - 20.0F
                    && nearItem.position.x < this.camera.position.x + 20.0F
                    && !this.drawList.contains(nearItem)) {
                    this.drawList.add(nearItem);
                }
            }

            // Floor items are added whatever their position; the contains check prevents a repeat
            // on each actor pass.
            for (int itemIndex = 0; itemIndex < this.floorItems.size(); itemIndex++) {
                jp.cysara.ghostlodge.entity.ScriptedMover floorItem = (jp.cysara.ghostlodge.entity.ScriptedMover) this.floorItems.get(itemIndex);
                if (!this.drawList.contains(floorItem)) {
                    this.drawList.add(floorItem);
                }
            }
        }
        // The sort runs once after all actors.
        Collections.sort(this.drawList, this.depthComparator);
    }

    /**
     * eventTimer is checked before it grows. With start 0.5, end 1 and delta 0.25, the rows run on
     * the third call and the old phase returns on the fifth.
     */
    private void updateEventWait(float delta)
    {
        if (this.eventTimer >= this.eventStart) {
            for(int step = this.eventIndex; step < this.currentEvent.size(); ++step)
            {
                this.runCommand((String)((ArrayList)this.currentEvent.get(step)).get(0), (ArrayList)this.currentEvent.get(step));
            }

            // Marks every row done so later calls run nothing.
            this.eventIndex = this.currentEvent.size();
        }

        if (this.eventTimer >= this.eventEnd) {
            // The phase goes back to the value saved when the event began.
            state = this.returnState;
            this.resetState();
        }

        this.eventTimer += delta;
    }

    /**
     * Runs only while no text shows, so messages that queue rows start pause the queue clock.
     */
    private void updateTextWait(float delta)
    {
        if(!textShowing) {
            // Queues are served in order within one update.
            for(int queue = 0; queue < this.eventQueue.size(); ++queue)
            {
                // Every remaining step is tested, not only the next one, and each step that runs
                // advances the queue's index by one.
                for(int step = ((Integer)this.eventQueueIndex.get(queue)).intValue(); step < ((ArrayList)this.eventQueue.get(queue)).size(); ++step)
                {
                    // Start time sits at item 1 of the step's header.
                    float startTime = Float.parseFloat((String)((ArrayList)((ArrayList)((ArrayList)this.eventQueue.get(queue)).get(step)).get(0)).get(1));
                    if(this.textTimer >= startTime)
                    {
                        ArrayList event = (ArrayList)this.eventQueue.get(queue);
                        // Command rows start after the header at index 0.
                        for(int command = 1; command < ((ArrayList)((ArrayList)this.eventQueue.get(queue)).get(step)).size(); ++command)
                        {
                            this.runCommand((String)((ArrayList)((ArrayList)((ArrayList)this.eventQueue.get(queue)).get(step)).get(command)).get(0), (ArrayList)((ArrayList)((ArrayList)this.eventQueue.get(queue)).get(step)).get(command));
                        }
                        // A jump replaced the blocks; the new one starts from row 0 next update.
                        if(queue >= this.eventQueue.size() || this.eventQueue.get(queue) != event) return;
                        // Advanced only when the queue list still holds the same block.
                        this.eventQueueIndex.set(queue, ((Integer)this.eventQueueIndex.get(queue)).intValue() + 1);
                    }
                }
            }

            this.textTimer += delta;
        }
    }

    /**
     * Enters the queue phase without touching the queues, which the constructor has filled.
     */
    private void startWaitEvent()
    {
        this.player.snapToGrid();
        state = 10;
        this.textTimer = 0.0F;
    }

    /**
     * Drops every pending queue and replaces them with a single one loaded from this room.
     */
    private void startAutoEvent(String eventName)
    {
        this.player.snapToGrid();
        // The 0 is overwritten by the 10 below before the method returns.
        state = 0;
        this.textTimer = 0.0F;
        this.eventQueueIndex.clear();
        this.eventQueueIndex.add(Integer.valueOf(0));
        this.eventQueue.clear();
        this.eventQueue.add(MapData.loadAutoEvents(this.game, this.roomName, eventName));
        state = 10;
    }

    /**
     * Like startAutoEvent, but loads from the item table instead of the room's own.
     */
    private void startItemAutoEvent(String eventName)
    {
        this.player.snapToGrid();
        state = 10;
        this.textTimer = 0.0F;
        this.eventQueueIndex.clear();
        this.eventQueueIndex.add(Integer.valueOf(0));
        this.eventQueue.clear();
        this.eventQueue.add(MapData.loadAutoEvents(this.game, "item", eventName));
    }

    /**
     * Mode 1 is a walk tip, mode 2 is examine, SETEVENT or IFEVENT, and mode 3 is item use. The
     * first key found in eventMap runs, and the rest are ignored.
     */
    public void runEventList(ArrayList eventKeys, Actor actor, int mode)
    {
        // Only mode 3 misses set this, so modes 1 and 2 stay silent when no key matches.
        boolean notFound = false;
        for(int keyIndex = 0; keyIndex < eventKeys.size(); ++keyIndex)
        {
            String eventKey = (String)eventKeys.get(keyIndex);
            // アイテム使用時は選択中のアイテムに対応するイベントだけを実行する
            if(mode == 3) {
                // In mode 3, only the key equal to the actor's talkText may run.
                if(!eventKey.equals(actor.talkText)) {
                    notFound = true;
                    continue;
                }
                this.currentEvent = (ArrayList)this.eventMap.get(eventKey);
                if(this.currentEvent == null) {
                    notFound = true;
                    continue;
                }
            }
            if(this.eventMap.get(eventKey) != null) {
                switch(mode)
                {
                case 1:
                    this.currentEvent = (ArrayList)this.eventMap.get(eventKey);
                    break;
                case 2:
                    this.currentEvent = (ArrayList)this.eventMap.get(eventKey);
                    break;
                case 5:
                    this.currentEvent = (ArrayList)this.eventMap.get(eventKey);
                    break;
                default:
                    break;
                }
                // CHANGECOS later acts on this actor.
                this.eventActor = actor;
                this.returnState = state;
                // Row 0 has to carry the start and end times at items 1 and 2.
                this.eventStart = Float.parseFloat((String)((ArrayList)this.currentEvent.get(0)).get(1));
                this.eventEnd = Float.parseFloat((String)((ArrayList)this.currentEvent.get(0)).get(2));
                this.eventTimer = 0.0F;
                this.eventIndex = 0;
                if(this.eventStart == 0.0F && this.eventEnd == 0.0F) {
                    // Walk events in mode 1 do not stop the player, so walking goes on through
                    // instant walk events.
                    if(mode != 1) {
                        this.stopPlayer();
                    }
                    for(int step = 0; step < this.currentEvent.size(); ++step) {
                        this.runCommand((String)((ArrayList)this.currentEvent.get(step)).get(0), (ArrayList)this.currentEvent.get(step));
                    }
                } else {
                    state = 9;
                }
                // A later match clears earlier mode 3 misses, so the narration appears only when
                // every key missed.
                notFound = false;
                break;
            }
        }
        if(notFound) {
            this.showNarration("旁白", 0, "并没有发生什么特别的事。");
        }
    }

    /**
     * Dispatches on exact command names; an unknown name does nothing. Each row is then followed
     * by player.resetFlags, matched or not.
     */
    private void runCommand(String command, ArrayList args)
    {
        if(command.equals("SETFLAG")) {
            this.setFlag(args);
        } else if(command.equals("EFFECT")) {
            this.effect(args);
        } else if(command.equals("MONOLOGUE")) {
            this.showMonologue(args);
        } else if(command.equals("DELMONOLOGUE")) {
            this.deleteMonologue(args);
        } else if(command.equals("PLAYBGM")) {
            this.playBgm(args);
        } else if(command.equals("STOPBGM")) {
            this.stopBgm(args);
        } else if(command.equals("CAMERAMOVE")) {
            // Two speeds and two distances in table order go to camera.startMove.
            float speedX = Float.parseFloat((String)args.get(1));
            float speedY = Float.parseFloat((String)args.get(2));
            float distanceX = Float.parseFloat((String)args.get(3));
            float distanceY = Float.parseFloat((String)args.get(4));
            this.camera.startMove(speedX, speedY, distanceX, distanceY);
        } else if(command.equals("MESSAGE")) {
            // MESSAGE reads this room's table, while ITEMMESSAGE reads SaveData.itemMessages for
            // one message.
            this.messageType = 1;
            this.showText(Integer.parseInt((String)args.get(1)));
        } else if(command.equals("ITEMMESSAGE")) {
            this.messageType = 2;
            this.showText(Integer.parseInt((String)args.get(1)));
        } else if(command.equals("ACTION")) {
            this.action(args);
        } else if(command.equals("CHANGECOS")) {
            // The costume id is parsed as a float and truncated, so 2.0 gives 2.
            this.eventActor.changeCostume((int)Float.parseFloat((String)args.get(1)), Boolean.parseBoolean((String)args.get(2)));
        } else if(command.equals("PLAYSOUND")) {
            this.playSound(args);
        } else if(command.equals("DELAYSOUND")) {
            this.delaySound(args);
        } else if(command.equals("VIBRATION")) {
            // VIBRATION passes a pattern number and VIBTIME a duration to the game.
            this.controller.game.postVibratePattern(Integer.parseInt((String)args.get(1)));
        } else if(command.equals("VIBTIME")) {
            this.controller.game.postVibrateDuration(Integer.parseInt((String)args.get(1)));
        } else if(command.equals("SETMAPTIP")) {
            this.setMapTip(args);
        } else if(command.equals("SETCOLLISION")) {
            this.setCollision(args);
        } else if(command.equals("SETTOUCHEVENT")) {
            this.setTouchEvent(args);
        } else if(command.equals("SETCHARA")) {
            this.setChara(args);
        } else if(command.equals("DELCHARA")) {
            // DELCHARA turns the name into its type and removes the first actor with that type.
            this.removeChara(MapData.characterIndex((String)args.get(1)));
        } else if(command.equals("SETNEARIMG")) {
            this.addNearImage(args);
        } else if(command.equals("DELNEARIMG")) {
            // Removes by position in nearImages, after parsing the index as a float.
            this.nearImages.remove((int)Float.parseFloat((String)args.get(1)));
        } else if(command.equals("NEARIMGFADE")) {
            this.fadeNearImage(args);
        } else if(command.equals("NEARIMGZOOM")) {
            this.zoomNearImage(args);
        } else if(command.equals("CHANGEMAP")) {
            this.changeMap(args);
        } else if(command.equals("STATE")) {
            // STATE writes the shared phase directly, so a row can jump to any phase, including 0.
            state = Integer.parseInt((String)args.get(1));
        } else if(command.equals("AUTOEVENT")) {
            // AUTOEVENT replaces every queue; updateTextWait notices the replacement and stops its
            // current pass.
            this.startAutoEvent((String)args.get(1));
        } else if(command.equals("ITEMAUTOEVENT")) {
            this.startItemAutoEvent((String)args.get(1));
        } else if(command.equals("ADDITEM")) {
            this.addItem(args);
        } else if(command.equals("REMOVEITEM")) {
            this.removeItem(args);
        } else if(command.equals("REWRITEITEMFLAG")) {
            this.rewriteItemFlag(args);
        } else if(command.equals("OBJACTION")) {
            this.objectAction(args);
        } else if(command.equals("CHASE")) {
            this.chase(args);
        } else if(command.equals("SELECT")) {
            this.select(args);
        } else if(command.equals("SETEVENT")) {
            this.setEvent(args);
        } else if(command.equals("IFEVENT")) {
            this.ifEvent(args);
        } else if(command.equals("DETAILSCREEN")) {
            this.showDetailScreen(args);
        } else if(command.equals("MOVE1CELLITEM")) {
            this.moveOneCellItem(args);
        } else if(command.equals("SETDEAD")) {
            this.setDead(args);
        } else if(command.equals("ENDROLL")) {
            this.showEndRoll();
        }
        // Clears the player's blocked-direction flags after every row.
        this.player.resetFlags();
    }

    private void setFlag(ArrayList args)
    {
        String flagName = (String)args.get(1);
        // The flag has to exist already, since its current value is unboxed even for a plain
        // assignment.
        int current = ((Integer)SaveData.flags.get(flagName)).intValue();
        // With flag 3, ++ gives 4, -- gives 2 and 5 gives 5.
        int value = ((String)args.get(2)).indexOf("++") != -1 ? current + 1
                : ((String)args.get(2)).indexOf("--") != -1 ? current - 1 : Integer.parseInt((String)args.get(2));
        SaveData.flags.put(flagName, Integer.valueOf(value));
    }

    /**
     * fadein and fadeout take filter index, per-frame step and limit. The alpha moves by the step
     * every frame, not scaled by delta, and is clamped at the limit: from 1 with step 0.25 and
     * limit 0.5, fadein takes 2 frames. startsnow makes 300 flakes and startavalanche 400 rocks,
     * and the stop commands drop the lists. Unknown kinds do nothing.
     */
    private void effect(ArrayList args)
    {
        String kind = (String)args.get(1);
        // fadein and fadeout share the argument layout read in the else branch.
        if(!kind.equals("fadein") && !kind.equals("fadeout")) {
            if(kind.equals("density")) {
                this.fadeAlpha = Float.parseFloat((String)args.get(2));
            } else if(kind.equals("startsnow")) {
                // A new start replaces any running snow with 300 fresh flakes.
                this.snowFlakes = new ArrayList();
                for(int flakeIndex = 0; flakeIndex < 300; ++flakeIndex) {
                    this.snowFlakes.add(new jp.cysara.ghostlodge.entity.Drifter(0.0F, 0.0F, 0.0F, 0.0F, true));
                }
                this.snowActive = true;
            } else if(kind.equals("stopsnow")) {
                this.snowActive = false;
                this.snowFlakes = null;
            } else if(kind.equals("startavalanche")) {
                this.avalancheRocks = new ArrayList();
                for(int rockIndex = 0; rockIndex < 400; ++rockIndex) {
                    this.avalancheRocks.add(new jp.cysara.ghostlodge.entity.Snowflake(0.0F, 0.0F, 0.0F, 0.0F, rockIndex));
                }
                this.avalancheActive = true;
            } else if(kind.equals("stopavalanche")) {
                this.avalancheActive = false;
                this.avalancheRocks = null;
            }
        } else {
            // Filter index, per-update step and limit, in that order.
            this.filterIndex = Integer.parseInt((String)args.get(2));
            this.fadeStep = Float.parseFloat((String)args.get(3));
            this.fadeLimit = Float.parseFloat((String)args.get(4));
            if(kind.equals("fadein")) {
                this.fadingIn = true;
            } else {
                this.fadingOut = true;
            }
        }
    }

    private void fadeInStep(float delta)
    {
        // From alpha 1 with step 0.4 and limit 0, the alpha goes 0.6, then 0.2, then is clamped to
        // 0 on the third update.
        this.fadeAlpha -= this.fadeStep;
        if(this.fadeAlpha <= this.fadeLimit) {
            this.fadeAlpha = this.fadeLimit;
            this.fadingIn = false;
        }
    }

    private void fadeOutStep(float delta)
    {
        this.fadeAlpha += this.fadeStep;
        // From 0 with step 0.3 and limit 1, the alpha goes 0.3, 0.6, 0.9, then is clamped to 1 on
        // the fourth update.
        if(this.fadeAlpha >= this.fadeLimit) {
            this.fadeAlpha = this.fadeLimit;
            this.fadingOut = false;
        }
    }

    private void playBgm(ArrayList args)
    {
        // Track id and a boolean flag, both passed to AssetManager.playBgm.
        AssetManager.playBgm(Integer.parseInt((String)args.get(1)), Boolean.parseBoolean((String)args.get(2)));
    }

    private void stopBgm(ArrayList args)
    {
        AssetManager.stopBgm(Integer.parseInt((String)args.get(1)));
    }

    /**
     * Adds a floating text from monologueNames at height args 2, fading in from 0 by args 3 a frame.
     * tipTexts, tipY, tipFadeStep and tipAlpha are parallel lists and must keep the same length.
     */
    private void showMonologue(ArrayList args)
    {
        // Index into monologueNames; the table must have that row.
        int monologueIndex = Integer.parseInt((String)args.get(1));
        this.tipTexts.add((String)this.monologueNames.get(monologueIndex));
        this.tipY.add(Float.valueOf(Float.parseFloat((String)args.get(2))));
        this.tipFadeStep.add(Float.valueOf(Float.parseFloat((String)args.get(3))));
        this.tipAlpha.add(Float.valueOf(0.0F));
        // Stays true until DELMONOLOGUE, so later monologues fade in as well.
        this.monologueFadingIn = true;
    }

    private void updateTipFade(float delta)
    {
        for(int tipIndex = 0; tipIndex < this.tipTexts.size(); ++tipIndex)
        {
            float alpha = ((Float)this.tipAlpha.get(tipIndex)).floatValue();
            float step = ((Float)this.tipFadeStep.get(tipIndex)).floatValue();
            // Alpha can pass 1: with step 0.3 it goes 0, 0.3, 0.6, 0.9, 1.2 and then stops.
            if(alpha < 1.0F) {
                this.tipAlpha.set(tipIndex, Float.valueOf(step + alpha));
            }
        }
    }

    private void deleteMonologue(ArrayList args)
    {
        // The same fade speed applies to every shown tip.
        this.tipFadeSpeed = Float.parseFloat((String)args.get(1));
        this.monologueFadingIn = false;
        this.monologueFadingOut = true;
    }

    private void updateTipRemove(float delta)
    {
        int tipIndex = 0;
        // Each tip loses tipFadeSpeed while its alpha is positive. The test uses the value read
        // before subtracting, so a tip that reaches 0 triggers the clear one update later.
        while(tipIndex < this.tipTexts.size())
        {
            float alpha = ((Float)this.tipAlpha.get(tipIndex)).floatValue();
            if(alpha > 0.0F) {
                this.tipAlpha.set(tipIndex, Float.valueOf(alpha - this.tipFadeSpeed));
            }
            // With alphas 1 and 0.5 and speed 0.5, the first update leaves 0.5 and 0. On the
            // second update the first tip drops to 0 and the second, already at 0, clears all four
            // lists.
            if(!(alpha <= 0.0F)) {
                tipIndex++;
                continue;
            }
            // どれか一つが消えきったら全部片付ける
            this.tipTexts.clear();
            this.tipY.clear();
            this.tipFadeStep.clear();
            this.tipAlpha.clear();
            this.monologueFadingOut = false;
            break;
        }
    }

    /**
     * A message row holds speaker name, voice id, text, a "true"/"false" chain flag and, when
     * chained, the next message index. messageType picks this room's table (1) or
     * SaveData.itemMessages (2) and is set back to 1, so ITEMMESSAGE affects one message only.
     * layoutMessage must return at least one line.
     */
    private void showText(int messageIndex)
    {
        // The table row has to exist for messageIndex.
        this.currentText = new ArrayList();
        switch(this.messageType)
        {
        case 1:
            this.currentText = (ArrayList)this.textTable.get(messageIndex);
            break;
        case 2:
            this.currentText = (ArrayList)SaveData.itemMessages.get(messageIndex);
            break;
        default:
            break;
        }
        // Reset here, so a chained message always comes from the room table.
        this.messageType = 1;
        this.textElapsed = 0.0F;
        // The speaker id comes from the raw table name before the substitution below.
        this.speakerId = MapData.characterIndex((String)this.currentText.get(0));
        this.speakerName = (String)this.currentText.get(0);
        // One fixed speaker name is shown as SaveData.userFirstName instead.
        if(this.speakerName.equals("手塚")) {
            this.speakerName = SaveData.userFirstName;
        }

        String messageText = (String)this.currentText.get(2);
        this.textLines.clear();
        this.textX = 6.0F;
        // Speaker 12 uses 2.25 instead of 6 as the value handed to layoutMessage through
        // screenX.
        if(this.speakerId == 12) {
            this.textX = 2.25F;
        }

        // With the camera at x 12 and textX 6, layoutMessage gets 8 and a left edge of 2.
        this.textLines = MapData.layoutMessage(messageText, this.screenX(this.textX), this.camera.position.x - 10.0F);
        // The first line shows now; updateText works through the rest.
        this.currentLine = (String)this.textLines.get(0);
        textShowing = true;
    }

    public void showNarration(String speaker, int voiceId, String message)
    {
        // The chain flag is false, so updateText closes the narration after its last line.
        this.currentText = new ArrayList();
        this.currentText.add(speaker);
        this.currentText.add(Integer.toString(voiceId));
        this.currentText.add(message);
        this.currentText.add(Boolean.toString(false));
        this.textElapsed = 0.0F;
        this.speakerId = MapData.characterIndex((String)this.currentText.get(0));
        this.speakerName = (String)this.currentText.get(0);
        if(this.speakerName.equals("手塚")) {
            this.speakerName = SaveData.userFirstName;
        }

        String messageText = (String)this.currentText.get(2);
        this.textLines.clear();
        this.textX = 6.0F;
        if(this.speakerId == 12) {
            this.textX = 2.25F;
        }

        // Uses the same layout rule and text offset as showText.
        this.textLines = MapData.layoutMessage(messageText, this.screenX(this.textX), this.camera.position.x - 10.0F);
        this.currentLine = (String)this.textLines.get(0);
        textShowing = true;
    }

    // 表示し終えたら次の行へ、続きのメッセージへ、または終了
    public void updateText()
    {
        // A line stays until textElapsed reaches charSpeed times its length: with charSpeed 0.05,
        // a 10-character line stays 0.5 s.
        if (this.textElapsed >= SaveData.charSpeed * this.currentLine.length()) {
            // More lines remain, so the next one starts with the timer reset.
            if (this.textLines.size() >= 2) {
                this.textElapsed = 0.0F;
                this.textLines.remove(0);
                this.currentLine = (String)this.textLines.get(0);
            } else if (this.textLines.size() > 0 && Boolean.parseBoolean((String)this.currentText.get(3))) {
                // A chained row shows the message at item 4 right away.
                this.textElapsed = 0.0F;
                this.showText(Integer.parseInt((String)this.currentText.get(4)));
            } else if (!this.waitingChoice) {
                // During a timed event, the player is left as the event placed it.
                if (state != 9) {
                    this.stopPlayer();
                }
                this.textElapsed = 0.0F;
                this.textLines.clear();
                // With waitingChoice set, this branch is skipped and the last line stays up.
                textShowing = false;
            }
        }
    }

    private void action(ArrayList actionCommand)
    {
        // Item 1 names the actor; item 2 is either maindir or a value passed on as it stands.
        Actor target = MapData.findCharacter((String)actionCommand.get(1), this.actors);

        try
        {
            // maindir は対象から見た主人公の方向に置き換える
            if (((String)actionCommand.get(2)).equals("maindir"))
            {
                float diffX = this.player.position.x - target.position.x;
                float diffY = this.player.position.y - target.position.y;
                int direction;
                // The larger absolute offset picks the axis, and a tie picks y. A player at (5, 3)
                // and a target at (2, 4) give x offset 3 against y offset -1, so the direction is
                // 4.
                if ((diffX < 0.0F ? diffX * -1.0F : diffX) > (diffY < 0.0F ? diffY * -1.0F : diffY)) {
                    direction = diffX > 0.0F ? 4 : 3;
                } else {
                    direction = diffY > 0.0F ? 1 : 2;
                }
                // The event row is changed in place in its cached list; item 2 keeps maindir, so
                // every run computes the direction again.
                if (actionCommand.size() > 3) {
                    actionCommand.remove(3);
                }
                actionCommand.add(Integer.toString(direction));
            }
            // The actor receives the whole row and reads its own items.
            target.runCommand(actionCommand);
        }
        catch (NullPointerException missingActor)
        {
            // Any NullPointerException, including one from an absent actor, ends the command with
            // no effect.
            ;
        }
    }

    private void playSound(ArrayList soundCommand)
    {
        AssetManager.playSound(Integer.parseInt((String)soundCommand.get(1)));
    }

    private void delaySound(ArrayList soundCommand)
    {
        this.delayedSoundId = Integer.parseInt((String)soundCommand.get(1));
        float now = this.elapsedTime;
        // Due time is the current clock plus the delay: at elapsedTime 10, a delay of 2.5 is due
        // at 12.5.
        this.delayedSoundTime = Float.parseFloat((String)soundCommand.get(2)) + now;
        this.delayedSoundPending = true;
    }

    // 書式: layer~x~y=tile
    private void setMapTip(ArrayList args)
    {
        // Each argument edits one cell: 0~3~2=1005 means layer 0, col 3, row 2 and tile 1005.
        for(int argIndex = 1; argIndex < args.size(); ++argIndex)
        {
            String entry = (String)args.get(argIndex);
            int firstSep = entry.indexOf("~");
            int layer = Integer.parseInt(entry.substring(0, firstSep));
            int colStart = firstSep + 1;
            int secondSep = entry.indexOf("~", colStart);
            int col = Integer.parseInt(entry.substring(colStart, secondSep));
            int rowStart = secondSep + 1;
            int equalsSep = entry.indexOf("=", rowStart);
            int row = Integer.parseInt(entry.substring(rowStart, equalsSep));
            int newTile = Integer.parseInt(entry.substring(equalsSep + 1));
            int oldTile;
            // Any layer other than -1 keeps its old tile so the matching item or mover can be
            // removed.
            if(layer != -1)
            {
                oldTile = ((Integer)((ArrayList)((ArrayList)this.layers.get(layer)).get(row)).get(col)).intValue();
                ((ArrayList)((ArrayList)this.layers.get(layer)).get(row)).set(col, Integer.valueOf(newTile));
            } else {
                ((ArrayList)this.throughLayers.get(row)).set(col, Integer.valueOf(newTile));
                // Through-layer tiles from 1001 to 1999 restart the clock only when their item id
                // is listed as looping or playing once.
                if(newTile > 1000 && newTile < 2000) {
                    newTile -= 1000;
                    if(GameScreenRenderer.loopTileIds.contains(Integer.valueOf(newTile)) || GameScreenRenderer.onceTileIds.contains(Integer.valueOf(newTile))) {
                        this.elapsedTime = 0.0F;
                    }
                }
                // The through layer adds and removes no objects.
                oldTile = 0;
            }

            if(layer != -1)
            {
                // Writing 0 removes whatever object the old tile made.
                if(newTile == 0)
                {
                    if(oldTile > 2000) {
                        jp.cysara.ghostlodge.entity.ScriptedMover removed = new jp.cysara.ghostlodge.entity.ScriptedMover((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 0.0F, 0.0F, oldTile - 2000);

                        for(int itemIndex = 0; itemIndex < this.floorItems.size(); ++itemIndex)
                        {
                            // Movers are matched by kind alone, not by position.
                            if(removed.kind == ((jp.cysara.ghostlodge.entity.ScriptedMover)this.floorItems.get(itemIndex)).kind) {
                                this.floorItems.remove(itemIndex);
                            }
                        }
                    } else if(oldTile > 1000 && oldTile < 2000) {
                        int oldItemId = oldTile - 1000;
                        jp.cysara.ghostlodge.entity.IndexedRect removed;

                        try
                        {
                            Sprite region = (Sprite)AssetManager.itemTipsRegions.get(oldItemId);
                            removed = new jp.cysara.ghostlodge.entity.IndexedRect((float)col + region.offsetX, this.mapHeight - (float)row - region.offsetY, region.width, region.height, oldItemId, -4);
                        }
                        catch (ClassCastException animated)
                        {
                            Sprite region = ((Animation)AssetManager.itemTipsRegions.get(oldItemId)).getKeyFrame(0.0F, 1);
                            removed = new jp.cysara.ghostlodge.entity.IndexedRect((float)col + region.offsetX, this.mapHeight - (float)row - region.offsetY, region.width, region.height, oldItemId, -4);
                        }

                        for(int itemIndex = 0; itemIndex < this.nearItems.size(); ++itemIndex)
                        {
                            jp.cysara.ghostlodge.entity.IndexedRect nearItem = (jp.cysara.ghostlodge.entity.IndexedRect)this.nearItems.get(itemIndex);
                            // Items are matched by id and by the exact position rebuilt from the
                            // same sprite offsets.
                            if(removed.index == nearItem.index
                                && removed.position.x == nearItem.position.x
                                && removed.position.y == nearItem.position.y) {
                                this.nearItems.remove(itemIndex);
                            }
                        }
                    }
                }

                // Ids above 2000 add a mover; ids from 1001 to 1999 add an item.
                if(newTile > 2000) {
                    this.floorItems.add(new jp.cysara.ghostlodge.entity.ScriptedMover((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 0.0F, 0.0F, newTile - 2000));
                } else if(newTile > 1000 && newTile < 2000) {
                    int newItemId = newTile - 1000;
                    Sprite region;
                    boolean animated;
                    try
                    {
                        region = (Sprite)AssetManager.itemTipsRegions.get(newItemId);
                        animated = false;
                    }
                    catch (ClassCastException notStill)
                    {
                        // Looping ids take the key frame with second argument 0, and others take
                        // 1.
                        int frame = GameScreenRenderer.loopTileIds.contains(Integer.valueOf(newItemId)) ? 0 : 1;
                        region = ((Animation)AssetManager.itemTipsRegions.get(newItemId)).getKeyFrame(0.0F, frame);
                        animated = true;
                    }

                    this.nearItems.add(new jp.cysara.ghostlodge.entity.IndexedRect((float)col + region.offsetX, this.mapHeight - (float)row - region.offsetY, region.width, region.height, newItemId, -4));
                    // Placing an animated item restarts elapsedTime at 0.
                    if(animated) {
                        this.elapsedTime = 0.0F;
                    }
                }
            }
        }
    }

    // 書式: x~y=value
    private void setCollision(ArrayList args)
    {
        // Each argument edits one cell: 4~6=1 sets column 4, row 6 to code 1.
        for(int argIndex = 1; argIndex < args.size(); ++argIndex)
        {
            int firstSep = ((String)args.get(argIndex)).indexOf("~", 0);
            int col = Integer.parseInt(((String)args.get(argIndex)).substring(0, firstSep));
            int rowStart = firstSep + 1;
            int equalsSep = ((String)args.get(argIndex)).indexOf("=", rowStart);
            int row = Integer.parseInt(((String)args.get(argIndex)).substring(rowStart, equalsSep));
            int value = Integer.parseInt(((String)args.get(argIndex)).substring(equalsSep + 1));
            ((ArrayList)this.collisionCells.get(row)).set(col, Integer.valueOf(value));
        }

        // Walls are rebuilt from the whole table after all edits.
        this.wallCells = new ArrayList();

        int row;
        int col;
        for(row = 0; row < this.collisionCells.size(); ++row)
        {
            for(col = 0; col < ((ArrayList)this.collisionCells.get(row)).size(); ++col)
            {
                switch((Integer)((ArrayList)this.collisionCells.get(row)).get(col))
                {
                case 1:
                case 10:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, -1));
                    break;
                case 2:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.75F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, -1));
                    break;
                case 3:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.25F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, -1));
                    break;
                case 4:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.5F, this.mapHeight - (float)row - 0.25F, 1.0F, 0.5F, -1));
                    break;
                case 5:
                case 11:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.5F, this.mapHeight - (float)row - 0.75F, 1.0F, 0.5F, -1));
                    break;
                case 6:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.25F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, -1));
                    break;
                case 7:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.25F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, -1));
                    break;
                case 8:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.75F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, -1));
                    break;
                case 9:
                    this.wallCells.add(new jp.cysara.ghostlodge.entity.CenteredRect((float)col + 0.75F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, -1));
                    break;
                default:
                    break;
                }
            }
        }

        // Touch objects are rebuilt too, because their shapes follow the collision codes.
        this.touchObjects = new ArrayList();

        for(row = 0; row < this.touchCells.size(); ++row)
        {
            for(col = 0; col < ((ArrayList)this.touchCells.get(row)).size(); ++col)
            {
                try
                {
                    Integer.parseInt((String)((ArrayList)this.touchCells.get(row)).get(col));
                }
                catch (NumberFormatException notNumber)
                {
                    if(!((String)((ArrayList)this.touchCells.get(row)).get(col)).equals("")) {
                        switch((Integer)((ArrayList)this.collisionCells.get(row)).get(col))
                        {
                        case 1:
                        case 10:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 2:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 3:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 4:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.25F, 1.0F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 5:
                        case 11:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.75F, 1.0F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 6:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 7:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 8:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 9:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        default:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        }
                    }
                }
            }
        }

        // The path grid is rebuilt so the chaser routes around the new codes.
        this.pathWidth = ((ArrayList)this.collisionCells.get(0)).size();
        this.pathHeight = this.collisionCells.size();
        this.pathCellCount = this.pathWidth * this.pathHeight;
        String[] tempMap = new String[this.pathCellCount];
        int cellIndex = 0;

        for(int gridRow = 0; gridRow < this.collisionCells.size(); ++gridRow)
        {
            for(int gridCol = 0; gridCol < ((ArrayList)this.collisionCells.get(gridRow)).size(); ++gridCol)
            {
                int cell = ((Integer)((ArrayList)this.collisionCells.get(gridRow)).get(gridCol)).intValue();
                if(cell != 0 && cell != 10) {
                    tempMap[cellIndex] = "#";
                } else {
                    tempMap[cellIndex] = " ";
                }

                ++cellIndex;
            }
        }

        this.pathGrid = new PathGrid(tempMap, this.pathWidth);

        // Puts the rebuilt lists into a fresh grid.
        this.createAllCollision();
    }

    // 書式: x~y=eventName ("null" で削除)
    private void setTouchEvent(ArrayList args)
    {
        // Each argument edits one cell: 4~6=BOX names it, and 4~6=null empties it.
        for(int argIndex = 1; argIndex < args.size(); ++argIndex)
        {
            int firstSep = ((String)args.get(argIndex)).indexOf("~", 0);
            int col = Integer.parseInt(((String)args.get(argIndex)).substring(0, firstSep));
            int rowStart = firstSep + 1;
            int equalsSep = ((String)args.get(argIndex)).indexOf("=", rowStart);
            int row = Integer.parseInt(((String)args.get(argIndex)).substring(rowStart, equalsSep));
            String eventName = ((String)args.get(argIndex)).substring(equalsSep + 1);
            // The text null is stored as empty, which the rebuild below skips, so the touch object
            // is removed.
            String cellValue = eventName.equals("null") ? "" : eventName;

            ((ArrayList)this.touchCells.get(row)).set(col, cellValue);
        }

        this.touchObjects = new ArrayList();

        for(int row = 0; row < this.touchCells.size(); ++row)
        {
            for(int col = 0; col < ((ArrayList)this.touchCells.get(row)).size(); ++col)
            {
                try
                {
                    Integer.parseInt((String)((ArrayList)this.touchCells.get(row)).get(col));
                }
                catch (NumberFormatException notNumber)
                {
                    if(!((String)((ArrayList)this.touchCells.get(row)).get(col)).equals("")) {
                        switch((Integer)((ArrayList)this.collisionCells.get(row)).get(col))
                        {
                        case 1:
                        case 10:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 2:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 3:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.5F, 0.5F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 4:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.25F, 1.0F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 5:
                        case 11:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.75F, 1.0F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 6:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 7:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.25F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 8:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.25F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        case 9:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.75F, this.mapHeight - (float)row - 0.75F, 0.5F, 0.5F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        default:
                            this.touchObjects.add(new jp.cysara.ghostlodge.entity.LabelRect((float)col + 0.5F, this.mapHeight - (float)row - 0.5F, 1.0F, 1.0F, (String)((ArrayList)this.touchCells.get(row)).get(col), -3));
                            break;
                        }
                    }
                }
            }
        }

        // Only touch objects changed, but the whole grid is rebuilt.
        this.createAllCollision();
    }

    private void setChara(ArrayList actorHolder)
    {
        // The row holds name, x, table y, direction and appearance at items 1 to 5.
        int actorSlot = MapData.characterIndex((String)actorHolder.get(1));

        // 同じキャラクターがいれば置き換える
        for(int j = 0; j < this.actors.size(); ++j)
        {
            // Only the first actor of that type is replaced.
            if(((Actor)this.actors.get(j)).type == actorSlot) {
                this.actors.remove(j);
                break;
            }
        }

        // x is used as given, and y is flipped from table rows to world y.
        float xPos = Float.parseFloat((String)actorHolder.get(2));
        float yPos = this.mapHeight - Float.parseFloat((String)actorHolder.get(3));
        // New actors take the same sprite size as those built in the constructor.
        float spriteWidth = ((Animation)AssetManager.charaTipsRegions.get(1)).getKeyFrame(0.0F, 1).width;
        float spriteHeight = ((Animation)AssetManager.charaTipsRegions.get(1)).getKeyFrame(0.0F, 1).height;
        int actorDirection = Integer.parseInt((String)actorHolder.get(4));
        int actorAppearance = Integer.parseInt((String)actorHolder.get(5));

        Actor newActor = new Actor(xPos, yPos, spriteWidth, spriteHeight, actorSlot, actorDirection, actorAppearance);
        this.actors.add(newActor);
        // A type-11 actor starts in run mode.
        if(newActor.type == 11) {
            newActor.running = true;
        }

    }

    private void removeChara(int i)
    {
        // Removes only the first actor with that type; with none, the list is unchanged.
        for(int j = 0; j < this.actors.size(); ++j)
        {
            if(((Actor)this.actors.get(j)).type == i) {
                this.actors.remove(j);
                break;
            }
        }

    }

    private void addNearImage(ArrayList imageData)
    {
        int imageIndex = Integer.parseInt((String)imageData.get(1));
        float x = Float.parseFloat((String)imageData.get(2));
        float y = Float.parseFloat((String)imageData.get(3));
        float width = Float.parseFloat((String)imageData.get(4));
        float height = Float.parseFloat((String)imageData.get(5));
        float alpha = Float.parseFloat((String)imageData.get(6));
        // Image index, x, y, width, height and alpha from items 1 to 6.
        this.nearImages.add(new jp.cysara.ghostlodge.entity.Tweener(imageIndex, x, y, width, height, alpha));
    }

    private void fadeNearImage(ArrayList fadeData)
    {
        int imageIndex = Integer.parseInt((String)fadeData.get(1));
        // NEARIMGFADE passes its target and speed to startRotation.
        float target = Float.parseFloat((String)fadeData.get(2));
        float speed = Float.parseFloat((String)fadeData.get(3));
        ((jp.cysara.ghostlodge.entity.Tweener)this.nearImages.get(imageIndex)).startRotation(target, speed);
    }

    private void zoomNearImage(ArrayList zoomData)
    {
        // NEARIMGZOOM passes its target and speed to startScaling.
        int imageIndex = Integer.parseInt((String)zoomData.get(1));
        float target = Float.parseFloat((String)zoomData.get(2));
        float speed = Float.parseFloat((String)zoomData.get(3));
        ((jp.cysara.ghostlodge.entity.Tweener)this.nearImages.get(imageIndex)).startScaling(target, speed);
    }

    private void changeMap(ArrayList mapData)
    {
        // Item 1 names the target room and item 2 picks its positions entry.
        String mapName = (String)mapData.get(1);
        int mapIndex = Integer.parseInt((String)mapData.get(2));
        ArrayList mapInfo = MapDataCache.loadPositions(this.game, mapName, mapIndex);
        // A chaser still waiting at the door follows into the next room.
        if(!this.followingPlayer) {
            this.followingPlayer = this.chaserComing;
        }

        // 追跡中なら、追跡者との距離から次の部屋に現れるまでの時間を決める
        if(this.followingPlayer) {
            // Both positions are truncated to whole world units.
            Actor hero = MapData.findCharacter(MapData.getCharacterName(1), this.actors);
            Actor chaser = MapData.findCharacter(MapData.getCharacterName(11), this.actors);
            int heroX = (int)hero.position.x;
            int heroY = (int)hero.position.y;
            int chaserX;
            int chaserY;
            if(chaser != null) {
                chaserX = (int)chaser.position.x;
                chaserY = (int)chaser.position.y;
            } else {
                // Without a chaser actor, the distance is measured from this room's exitPoint.
                chaserX = this.exitPoint.x;
                chaserY = this.exitPoint.y;
            }

            // The delay comes from the hero-to-chaser offsets: a hero at (10, 5) and a chaser at
            // (7, 9) pass 3 and -4.
            this.doorDuration = MapData.clampRatio(heroX - chaserX, heroY - chaserY);
            // 32 is the default; one floor pair uses 4 and the listed room pairs use 3.
            this.doorSoundId = 32;
            if(this.roomName.equals("lodge1f1") && mapName.equals("lodge2f1")
                || this.roomName.equals("lodge2f1") && mapName.equals("lodge1f1")) {
                this.doorSoundId = 4;
            } else if(this.roomName.equals("lodge2f1") && mapName.equals("room201") || this.roomName.equals("lodge2f1") && mapName.equals("room202") || this.roomName.equals("lodge2f1") && mapName.equals("room203") || this.roomName.equals("room201") && mapName.equals("lodge2f1") || this.roomName.equals("room202") && mapName.equals("lodge2f1") || this.roomName.equals("room203") && mapName.equals("lodge2f1")) {
                this.doorSoundId = 3;
            }
        }

        // The new scene gets the play time, positions, chase state, door delay, sound and run
        // mode.
        this.game.setScreen(new GhostStage(this.game, mapName, this.elapsedSeconds, mapInfo, this.followingPlayer, this.doorDuration, this.doorSoundId, this.player.running));
    }

    private void addItem(ArrayList itemData)
    {
        // The name has to map to an id in SaveData.nameToId.
        int itemId = ((Integer)SaveData.nameToId.get(itemData.get(1))).intValue();
        SaveRecord saveRecord = (SaveRecord)SaveData.items.get(itemId);
        // ADDITEM sets completed and REMOVEITEM clears it, on the same record.
        saveRecord.completed = true;
        SaveData.items.set(itemId, saveRecord);
    }

    private void removeItem(ArrayList itemData)
    {
        int itemId = ((Integer)SaveData.nameToId.get(itemData.get(1))).intValue();
        SaveRecord saveRecord = (SaveRecord)SaveData.items.get(itemId);
        saveRecord.completed = false;
        SaveData.items.set(itemId, saveRecord);
    }

    private void rewriteItemFlag(ArrayList flagData)
    {
        int itemId = ((Integer)SaveData.nameToId.get(flagData.get(1))).intValue();
        SaveRecord saveRecord = (SaveRecord)SaveData.items.get(itemId);
        // The summary becomes item 2 plus underscore plus item 3: EV and 2 give EV_2.
        saveRecord.summary = (String)flagData.get(2);
        String flagName = (String)flagData.get(3);
        String eventName = saveRecord.summary;
        saveRecord.summary = eventName + "_" + flagName;
        SaveData.items.set(itemId, saveRecord);
    }

    private void objectAction(ArrayList actionData)
    {
        // Item 2 is the mover kind; the first mover of that kind gets the whole row.
        int objectId = Integer.parseInt((String)actionData.get(2));

        for(int itemIndex = 0; itemIndex < this.floorItems.size(); ++itemIndex)
        {
            if(((jp.cysara.ghostlodge.entity.ScriptedMover)this.floorItems.get(itemIndex)).kind == objectId) {
                ((jp.cysara.ghostlodge.entity.ScriptedMover)this.floorItems.get(itemIndex)).parseCommand(actionData);
                break;
            }
        }

    }

    /**
     * Starting a chase needs a type-11 actor already present. Stopping also clears chaserComing,
     * which cancels a chaser still waiting to come through the door. doorTimer restarts either
     * way.
     */
    private void chase(ArrayList chaseData)
    {
        // A true value starts a chase at once.
        if(Boolean.parseBoolean((String)chaseData.get(1)))
        {
            this.doorTimer = 0.0F;
            this.followingPlayer = true;
            // The type-11 actor has to be in the room already; its run mode is switched on.
            MapData.findCharacter(MapData.getCharacterName(11), this.actors).running = true;
            inChase = true;
        } else {
            this.doorTimer = 0.0F;
            this.followingPlayer = false;
            this.chaserComing = false;
            inChase = false;
        }
    }

    private void select(ArrayList selectData)
    {
        // Holds the message open until the choice is handled elsewhere.
        this.waitingChoice = true;
        this.choiceOptions = new ArrayList();

        for(int optionIndex = 2; optionIndex < selectData.size(); ++optionIndex)
        {
            this.choiceOptions.add((String)selectData.get(optionIndex));
        }

        // Item 1 is the prompt's message index in the room table.
        int messageIndex = Integer.parseInt((String)selectData.get(1));
        this.messageType = 1;
        this.showText(messageIndex);
    }

    private void setEvent(ArrayList eventList)
    {
        String eventName = (String)eventList.get(1);
        // Builds the key from the named event and its current flag value, then runs it in mode 2.
        String eventKey = eventName + "_" + SaveData.flags.get(eventName);
        this.pendingEvents.clear();
        this.pendingEvents.add(eventKey);
        this.runEventList(this.pendingEvents, this.player, 2);
    }

    private void ifEvent(ArrayList argList)
    {
        String standardEvent = (String)argList.get(1);
        int standardEventStatus = Integer.parseInt((String)argList.get(2));
        String result = (String)argList.get(3);
        // The result event runs only when the flag named in item 1 equals item 2: flag EV at 1
        // against 1 runs item 3's event.
        if(((Integer)SaveData.flags.get(standardEvent)).intValue() == standardEventStatus)
        {
            String resultKey = result + "_" + SaveData.flags.get(result);
            this.pendingEvents.clear();
            this.pendingEvents.add(resultKey);
            this.runEventList(this.pendingEvents, this.player, 2);
        }

    }

    private void showDetailScreen(ArrayList detailData)
    {
        // 追跡中は詳細画面に入れない
        if (this.chaserComing || this.followingPlayer) return;
        // Builds the constructor's positions layout so the detail scene can rebuild this room
        // later.
        ArrayList positions = new ArrayList();
        ArrayList cameraData = new ArrayList();
        cameraData.add(Float.valueOf(this.camera.position.x));
        // Camera y is turned back to table terms, as in the header row.
        cameraData.add(Float.valueOf(this.mapHeight - this.camera.position.y));
        cameraData.add(Float.valueOf((float)this.filterIndex));
        cameraData.add(Float.valueOf(this.fadeAlpha));
        positions.add(cameraData);
        ArrayList playerData = new ArrayList();
        // Only the player is written, as type 1 with appearance 1.
        playerData.add(Float.valueOf(1.0F));
        playerData.add(Float.valueOf(this.player.position.x));
        playerData.add(Float.valueOf(this.mapHeight - this.player.position.y));
        playerData.add(Float.valueOf((float)this.player.direction));
        playerData.add(Float.valueOf(1.0F));
        positions.add(playerData);

        // Item 1 picks the detail scene; an unknown name leaves the screen unchanged.
        if (((String)detailData.get(1)).equals("bookshelf")) {
            this.game.setScreen(new jp.cysara.event.BookshelfScene(this.game, this.roomName, this.elapsedSeconds, positions, this.player.running));

        } else if (((String)detailData.get(1)).equals("room106painting")) {
            this.game.setScreen(new jp.cysara.ghostlodge.painting.logic.PaintingScene(this.game, this.roomName, this.elapsedSeconds, positions, this.player.running));

        } else if (((String)detailData.get(1)).equals("officedesk")) {
            this.game.setScreen(new jp.cysara.scene.GameScene(this.game, this.roomName, this.elapsedSeconds, positions, this.player.running));

        } else if (((String)detailData.get(1)).equals("room104chest")) {
            this.game.setScreen(new jp.cysara.ghostlodge.painting.view.ChestPuzzleScene(this.game, this.roomName, this.elapsedSeconds, positions, this.player.running));

        } else if (((String)detailData.get(1)).equals("room203bonsaileft")) {
            this.game.setScreen(new jp.cysara.detail.render.BonsaiScene(this.game, this.roomName, this.elapsedSeconds, positions, this.player.running));

        } else if (((String)detailData.get(1)).equals("room203bonsairight")) {
            this.game.setScreen(new jp.cysara.detail.screen.DetailScreen(this.game, this.roomName, this.elapsedSeconds, positions, this.player.running));

        } else if (((String)detailData.get(1)).equals("room206safe")) {
            this.game.setScreen(new jp.cysara.game.render.SafeScene(this.game, this.roomName, this.elapsedSeconds, positions, this.player.running));
        }

    }

    private void setDead(ArrayList deadData)
    {
        // Code 0 starts the same fade as chaser contact, without stopping the music or vibrating.
        switch(Integer.parseInt((String)deadData.get(1)))
        {
        case 0:
            this.fadingOut = true;
            this.fadeStep = 0.004F;
            this.fadeLimit = 1.0F;
            this.filterIndex = 1;
            state = 12;
            break;
        default:
            break;
        }
    }

    // 調べたアイテムを主人公の向きに 1 マス押す
    private void moveOneCellItem(ArrayList pushData)
    {
        // Works from the last examined touch object.
        int itemCol = (int)this.touchedObject.position.x;
        // Turns the object's centre back into a table row: mapHeight 20 and y 17.5 give 20 - 17 -
        // 1 = 2.
        int itemRow = (int)this.mapHeight - (int)this.touchedObject.position.y - 1;
        int nextRow;
        int nextCol;
        int oldItemId;
        int itemIndex;

        try {
            switch(this.player.direction)
            {
            case 1:
            case 5:
                // Only a destination code of exactly 0 allows the push; 10 and walls refuse it.
                if(((Integer)((ArrayList)this.collisionCells.get(itemRow - 1)).get(itemCol)).intValue() == 0) {
                    nextRow = itemRow - 1;
                    nextCol = itemCol;
                    break;
                }
                return;
            case 2:
            case 6:
                if(((Integer)((ArrayList)this.collisionCells.get(itemRow + 1)).get(itemCol)).intValue() == 0) {
                    nextRow = itemRow + 1;
                    nextCol = itemCol;
                    break;
                }
                return;
            case 3:
            case 7:
                if(((Integer)((ArrayList)this.collisionCells.get(itemRow)).get(itemCol - 1)).intValue() == 0) {
                    nextRow = itemRow;
                    nextCol = itemCol - 1;
                    break;
                }
                return;
            case 4:
            case 8:
                if(((Integer)((ArrayList)this.collisionCells.get(itemRow)).get(itemCol + 1)).intValue() == 0) {
                    nextRow = itemRow;
                    nextCol = itemCol + 1;
                    break;
                }
                return;
            // Other directions leave the item where it is.
            default:
                nextRow = itemRow;
                nextCol = itemCol;
                break;
            }
            oldItemId = 0;
            itemIndex = 0;
        } catch (IndexOutOfBoundsException outOfMap) {
            // A destination off the map ends the push with nothing changed.
            return;
        }

        Sprite oldItemTexture;
        while(true)
        {
            if(itemIndex >= this.nearItems.size()) {
                oldItemTexture = null;
                itemIndex = 0;
                break;
            }
            jp.cysara.ghostlodge.entity.IndexedRect nearItem = (jp.cysara.ghostlodge.entity.IndexedRect)this.nearItems.get(itemIndex);
            // Looks for the item whose x equals the object's x and whose y is the object's row
            // centre, 17.5 in the example above.
            if(nearItem.position.x != this.touchedObject.position.x || nearItem.position.y != 0.5F + (int)this.touchedObject.position.y) {
                itemIndex++;
                continue;
            }
            // The item id is kept so the moved copy uses the same sprite.
            oldItemId = nearItem.index;

            try
            {
                oldItemTexture = (Sprite)AssetManager.itemTipsRegions.get(nearItem.index);
            }
            catch (ClassCastException animated)
            {
                oldItemTexture = ((Animation)AssetManager.itemTipsRegions.get(nearItem.index)).getKeyFrame(0.0F, 1);
            }
            break;
        }

        // The item is replaced by a copy placed in the destination cell.
        this.nearItems.remove(itemIndex);
        this.nearItems.add(new jp.cysara.ghostlodge.entity.IndexedRect((float)nextCol + oldItemTexture.offsetX, this.mapHeight - (float)nextRow - oldItemTexture.offsetY, oldItemTexture.width, oldItemTexture.height, oldItemId, -4));
        // The source cell's code moves with the item, and the source becomes open.
        int collisionValue = ((Integer)((ArrayList)this.collisionCells.get(itemRow)).get(itemCol)).intValue();
        ArrayList collisionCommand = new ArrayList();
        collisionCommand.add("SETCOLLISION");
        collisionCommand.add(itemCol + "~" + itemRow + "=0");
        collisionCommand.add(nextCol + "~" + nextRow + "=" + collisionValue);
        this.setCollision(collisionCommand);
        ArrayList touchCommand = new ArrayList();
        String eventName = (String)pushData.get(1);
        touchCommand.add("SETTOUCHEVENT");
        touchCommand.add(itemCol + "~" + itemRow + "=null");
        // Item 1 names the touch event put on the destination.
        touchCommand.add(nextCol + "~" + nextRow + "=" + eventName);
        this.setTouchEvent(touchCommand);
        // Sound 20 plays after the cells are updated.
        AssetManager.playSound(20);
        this.player.resetFlags();

        // room202 では 3 つの置物が正しい位置に揃うと鍵が落ちる
        if(this.roomName.equals("room202")) {
            boolean firstPlaced = false;
            boolean secondPlaced = false;
            boolean thirdPlaced = false;

            for(int i = 0; i < this.nearItems.size(); i++) {
                jp.cysara.ghostlodge.entity.IndexedRect item = (jp.cysara.ghostlodge.entity.IndexedRect)this.nearItems.get(i);
                // Each check needs one item id at one exact position.
                if (item.position.x == 2.5F && item.position.y == this.mapHeight - 5.0F && item.index == 161) {
                    firstPlaced = true;
                }
                if (item.position.x == 5.5F && item.position.y == this.mapHeight - 3.5F && item.index == 147) {
                    secondPlaced = true;
                }
                if (item.position.x == 5.5F && item.position.y == this.mapHeight - 7.5F && item.index == 17) {
                    thirdPlaced = true;
                }
                // Once all three are in place, the DROPKEY auto event replaces the queues.
                if (firstPlaced && secondPlaced && thirdPlaced) {
                    this.startAutoEvent("DROPKEY");
                    break;
                }
            }
        }
    }

    private void showEndRoll()
    {
        state = 13;
        // The end roll uses a fixed camera position.
        this.camera.position.x = 10.0F;
        this.camera.position.y = 5.625F;
        // Formats the total play time for the end roll.
        this.endRollText = MapData.formatClearTime(this.elapsedSeconds);
    }

    private float screenX(float offset)
    {
        // Shifts an offset by the camera's x minus 10: camera 12 with offset 2.25 gives 4.25.
        return this.camera.position.x + offset - 10.0F;
    }

}
