/*
 * A dedicated thread created in startThread repeats processInput, updateGame, repaint and
 * serviceRepaints until active turns false, then calls ARPGmidlet.quit, so input, simulation and
 * drawing for one frame run in that order. The static bytes scene and phase, together with page
 * bytes such as titlePage, gameMenuPage, itemMode and shopStage, choose the branch each of those
 * steps takes; switchScene, setPhase and the key handlers are where they change. Entering the
 * world always passes through the loading scene, which lasts until the renderer reports
 * threadState 2, and loadScene fills the entity pools from map layers handed one at a time through
 * GameScreen.mapLayer. Quest progress is kept in GameState.taskStates as 0, 1 or 2 and is moved by
 * the taskRows lookups that NPC talks, marker refreshes and stage loads run.
 */
package zenrevio;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Checksums;

/**
 * A Nokia full-screen canvas. titlePage drives the title screens, gameMenuPage the in-game menus,
 * and itemMode the item sub-modes. Key codes follow FullCanvas: -1 up, -2 down, -3 left, -4 right,
 * -5 centre select, -6 left soft key, -7 right soft key.
 * <p>
 * It runs the game loop: it keeps the fixed entity pools, steps them per phase and paints them in
 * depth order. It also draws the menu pages and routes key input; each entry point does nothing
 * when its check value differs from the matching Checksums.values entry.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Created on first use by startThread and started there; run() on this thread drives every
     * frame. A Thread can be started only once, so startThread must not be called again after the
     * constructor has called it.
     */
    Thread gameThread;
    /**
     * Shared generator for randomBetween, randomIndex and the flickering caption colour in
     * paintFrame. The two helpers shift the raw int right without sign before taking a remainder,
     * so their results run from 0 up to the bound minus one.
     */
    static Random random = new Random();
    /**
     * Small proportional font that paint sets on the Graphics at the start of every frame. The
     * story and ending layouts derive their line spacing from its height, so a different font
     * changes how long the scrolling text takes to finish.
     */
    static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
    /**
     * Scene codes held in scene. processInput, updateGame and paint switch on them, partly through
     * the literal numbers 0 to 7, so renumbering one means editing those switches as well. None of
     * the three has a branch for sceneExtra (4).
     */
    static final byte sceneSplash = 0;
    static final byte sceneTitleMenu = 1;
    static final byte sceneWorld = 2;
    static final byte sceneLoading = 3;
    static final byte sceneExtra = 4;
    static final byte sceneEnd = 5;
    static final byte sceneHeroSelect = 6;
    static final byte sceneStory = 7;
    /**
     * Phase codes within the world scene, held in phase; 9 has no constant. dispatchKey routes
     * keys, updateWorld steps the world and paintFrame draws by phase, and paintFrame draws the
     * map for every phase other than 4, 5, 7, 8 and 10. Phase 6 has no key branch in dispatchKey.
     */
    static final byte phaseIntro = 0;
    static final byte phaseDialog = 1;
    static final byte phasePlay = 2;
    static final byte phaseCutsceneDialog = 3;
    static final byte phaseGameMenu = 4;
    static final byte phaseShopBuy = 5;
    static final byte phaseHelp = 6;
    static final byte phaseShop = 7;
    static final byte phaseShopSell = 8;
    static final byte phaseTeleport = 10;
    static final byte flagOff = 0;
    static final byte flagOn = 1;
    /**
     * Current scene. Besides switchScene, handleHeroSelectKey and enterEndScreen write it
     * directly, which skips startScene, so whatever those scenes need is set up by the writing
     * method itself.
     */
    static byte scene;
    /**
     * Destination of a pending world switch. switchScene stores sceneWorld here and shows the
     * loading scene; updateGame passes it back to switchScene when loading completes, and because
     * scene is then sceneLoading that second call only initialises the map buffer and sets the
     * scene.
     */
    static byte sceneAfterLoad;
    static byte phase;
    static byte pageType;
    /**
     * Index into GameState.hints of the random loading tip, or -1 while none is chosen. updateGame
     * sets it back to -1 after each completed load, so every load picks a fresh tip but keeps it
     * steady for its own duration instead of changing it on every repaint.
     */
    static byte loadingHint;
    static byte splashStep;
    /**
     * Number of valid rows in drawOrder, written at the end of buildDrawOrder. drawSortedEntries
     * and queueTilesOverActors read only rows below it, so rows left over from an earlier, longer
     * frame are never painted.
     */
    static int frameCount;
    static int bgColor = 14217464;
    /**
     * Start value shared by cursorSlot, baseOffset and scrollOffset. The bag and shop captions are
     * drawn at copy position minus scrollOffset, so putting scrollOffset back to baseOffset (-155)
     * places the first copy at x 155, from where it slides left 3 px per frame.
     */
    static int savedSlot = -155;
    /**
     * This copies the value once at class load, so later changes to savedSlot are not followed.
     * scrollOffset behaves the same way.
     */
    static int cursorSlot = savedSlot;
    /**
     * Fill width of the loading bar in pixels. drawProgressBar adds 10 per painted frame while it
     * is below 130, giving 0, 10 and so on up to 130 over fourteen frames, and updateGame sets it
     * back to 0 when the load ends so the next load starts empty.
     */
    static int loadBarWidth;
    static int lineHeight = font.getHeight() + 2;
    static int coinSpinTick;
    /**
     * Divides coinSpinTick when drawMenu picks the coin frame. With the value 1, coinSpinTick runs
     * 0 to 3 and the coinFrames index steps 0, 2, 4, 6, one (x, width) pair per call.
     */
    static int frameDivisor = 1;
    /**
     * Four-step animation counter (0 to 3) for blinking cursors. The hero-select update, the bag
     * grid in drawGameMenu and the shop grid in paintShop each advance it, so whichever screen is
     * active drives it.
     */
    static int blinkIndex;
    /**
     * run() loops only while this is true. Choosing the last entry of the title menu clears it;
     * the loop then finishes its current frame, leaves, and calls ARPGmidlet.quit.
     */
    static boolean active;
    /**
     * Cleared by hideNotify. While it is false processInput drops all keys, paint shows the resume
     * notice instead of the scene, and updateGame only watches keyState[1] for the 5 key that sets
     * it again.
     */
    static boolean keysForwarded;
    /**
     * Dialog flags: showDialogLine sets paused, and setStopped, run by updateWorld in phases 1 and
     * 3, sets worldStopped. While either is true handleKey sends every key to handleDialogKey and
     * paintFrame draws the dialog text instead of the status bar; endDialog clears both.
     */
    static boolean paused;
    static boolean worldStopped;
    /**
     * Set by startGame. While it is true drawFlashEffect scatters random bars over start-level
     * frames for 110 painted frames and then clears it together with its frame counter.
     */
    static boolean flashing;
    /**
     * True only when hideNotify found music playing and stopped it. A hide while music was already
     * off leaves it false, so resuming does not switch on music that the player had turned off.
     */
    static boolean wasHidden;
    /**
     * Fixed entity pools. initObjects creates the objects; scenes then claim slots through
     * per-pool markers (reserved, expired, onGround, isActive, type -1, kind 0, enemyType 0)
     * instead of allocating, so each array length is the most of that kind that can exist at once.
     */
    static final Sprite[] effectSprites = new Sprite[9];
    static final Enemy3[] sceneLinks = new Enemy3[8];
    static final Enemy2[] pushUnits = new Enemy2[2];
    static final Enemy2[] mapObjects = new Enemy2[20];
    static final Gate[] dropPool = new Gate[4];
    static final Gate[] skillParticles = new Gate[10];
    static final Bullet[] projectiles = new Bullet[11];
    static final Creature[] npcs = new Creature[7];
    static final Enemy[] foes = new Enemy[11];
    /**
     * The player. GameState's taskStates, slotTable, equipment and the other tables reached
     * through the class name are static, so this instance and companion read and write the same
     * copies of them.
     */
    GameState gameState = new GameState(this);
    /**
     * The partner. loadPartner configures it per scene, and while inScene is true updateWorld
     * makes it chase the player and buildDrawOrder adds it as draw type 12.
     */
    GameState companion = new GameState(this);
    GameScreen renderer = new GameScreen(this);
    /**
     * Drawn right after the map, before drops, particles and actors, but only while it is active.
     */
    static Sprite boss = new Sprite();
    /**
     * Input slots: [3] held key, [2] press latched until read, [1] the press for this frame, [0]
     * the held key for this frame. Handlers read only [1] and [0], which processInput refreshes
     * once per frame, so [1] carries a given press for one frame.
     */
    static byte[] keyState = new byte[4];
    static final byte[] levelTable = {80, 83, 83, 84, 85, 92, 87, 87, 90, 91, 92, 93, 93, 94, 96};
    static final byte[] coinFrames = {0, 13, 13, 8, 21, 5, 13, 8};
    static byte[] doorUnlocked = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Row offsets for the wavy bag-full picture. checkGateHit copies this shape into waveOffsets
     * when a pickup meets a full bag, and paintScrollingImage then moves the pattern down the
     * picture one row per frame.
     */
    static byte[] waveShape = {0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0};
    /**
     * The length is taken from waveShape at class load (15 entries).
     */
    static byte[] waveOffsets = new byte[waveShape.length];
    byte[] matchedRows = new byte[3];
    /**
     * One-shot flags. counters[3] records that scene 3's first-visit line has been shown;
     * initObjects and resetGame zero every entry, so that line comes back after either of them.
     */
    static byte[] counters = new byte[6];
    /**
     * Per-frame paint list of {draw type, pool index, sort key} rows. Types: 1 player, 2 npc, 3
     * foe, 4, 6, 9 and 10 map objects, 5 push unit, 11 projectile, 12 companion. buildDrawOrder
     * fills and sorts it; drawSortedEntries and queueTilesOverActors read it by type.
     */
    static int[][] drawOrder = new int[30][3];
    /**
     * Highlight colours for the selected title menu row, picked by focusIndex % 6. paintScreen
     * keeps focusIndex between 0 and 4 on that page, so the colour cycles through the first five
     * entries, one per painted frame.
     */
    static int[] palette = {16777215, 13814727, 9999496, 5853772, 9999504, 13814727};
    static final byte tileOne = 1;
    static final byte tileTwo = 2;
    static final byte tileThree = 3;
    static final byte tileFour = 4;
    static final byte tileFive = 5;
    static final byte tileSix = 6;
    static final byte tileSeven = 7;
    static final byte tileEight = 8;
    static final byte tileNine = 9;
    static final byte tileTen = 10;
    static final byte ROW_LIMIT = 11;
    static final byte modeOff = 0;
    static final byte modeOn = 1;
    /**
     * Shared animation counter. The game menu lists cycle it 0 to 2, the title paragraph pages 0
     * to 5, and paintMinimap overwrites it with 5 or 3 in turn as the player dot size, so
     * whichever screen is drawn last decides its value.
     */
    static byte animFrame;
    /**
     * Title-scene page: 1 intro, 2 main menu, 4 and 5 paragraph pages, 8 failed-load notice, 9
     * record list, 11 music setting. handleScreenKey, updateScroll and paintScreen switch on it;
     * drawSplash uses 0 and 1 to pick its image.
     */
    static byte titlePage;
    /**
     * Y of the first line of the story and ending text. Both screens reset it to 270, the bottom
     * edge of their 50..270 clip, so the text enters from just below the visible band and moves up
     * 2 px per frame.
     */
    short textScrollY = 270;
    static int frameCounter;
    /**
     * Dialog kind: 1 is an NPC talk that may finish or start tasks, 3 shows the line it is given.
     * openDialog and paintDialogText act only for these two values.
     */
    static int dialogMode = 1;
    /**
     * npcs index and facing of the NPC being talked to. endDialog hands them to that NPC's
     * setStatus when the dialog closes, except in phases 0 and 3.
     */
    static int talkNpc;
    static int talkNpcFacing;
    /**
     * dialogLines index of the open dialog, or -1 when none is open. openDialog starts an NPC talk
     * only at -1, handleDialogKey measures the reveal against this line, and endDialog sets it
     * back to -1.
     */
    static int dialogLineIndex = -1;
    static int flashFrames;
    /**
     * Height of the black bars at top and bottom on start levels. paintFrame moves it 3 px per
     * frame toward 30..35, so from 160 it takes 42 frames to settle at 34. Play phases set it to
     * 0; resetGame and resetBeforeStage restore 160 so the bars close in again.
     */
    static int letterboxHeight = 160;
    /**
     * Whether drawParagraph left text unshown on the current page. The down key advances
     * selectedIndex as a paragraph offset only while it is true, and the pointer arrow is drawn on
     * the same condition.
     */
    static boolean moreText;
    static final byte[] titleMenuTextIds = {19, 20, 21, 22, 12, 13};
    static final byte[] shotDamage = {5, 6, 7, 8, 9, 5, 5, 5, 5, 5, 5, 5, 5};
    static final int[] textBounds = new int[4];
    /**
     * Object codes of the current scene. Outside phase 0 the loaders compare them with column 0 of
     * each map layer row; codes 110 to 239 become scene links and 300 and up map objects.
     * unloadScene sets it to null.
     */
    static short[] sceneObjectIds;
    static final byte slotOne = 1;
    static final byte slotTwo = 2;
    static final byte slotThree = 3;
    static final byte slotFour = 4;
    static final byte slotFive = 5;
    static final byte slotSix = 6;
    static final byte slotSeven = 7;
    static final byte slotEight = 8;
    static final byte slotNine = 9;
    static final byte PAGE_SAVED = 10;
    static final byte slotTwelve = 12;
    static final byte slotEleven = 11;
    static final byte slotFourteen = 14;
    /**
     * Shop sub-state shared by handleShopKey and paintShop: 0 browsing, 3 after addSlot refused
     * the item, 4 price above money, 5 item not usable by this hero, 6 two-button confirm. Stages
     * 3 to 5 only show a message, and any key returns to 0.
     */
    static byte shopStage;
    static byte itemMode = 5;
    static byte moveDir;
    static byte bubbleFrame;
    /**
     * General cursor reused by many screens: hero-select choice 0 to 2, end panel and teleport
     * buttons 0 to 1, the title intro timer, the title highlight colour counter and the minimap
     * blink. Scene and page changes reset it, so its meaning depends on the screen shown.
     */
    static volatile int focusIndex;
    static int baseOffset = -155;
    static int scrollOffset = baseOffset;
    /**
     * itemCell is the bag cell the item menu works on; focusRow is the option row for that cell: 0
     * use or equip, 1 discard through a confirm step, 2 back to the grid.
     */
    static int itemCell;
    static int focusRow;
    /**
     * Paragraph shown on game menu page 8 through drawParagraph; enterTitle sets it to
     * dialogLines[0].
     */
    static String message;
    static final byte[] systemMenuTextIds = {10, 12, 4, 13};
    /**
     * uiTexts indices of the four record names. Loading and saving pass uiTexts[selectedIndex +
     * 36], which is the same string as uiTexts[recordTextIds[selectedIndex]] because these ids run
     * 36 to 39.
     */
    static final byte[] recordTextIds = {36, 37, 38, 39};
    /**
     * uiTexts indices of the five game menu rows. handleGameMenuKey maps row 0 to the bag (page
     * 7), 1 to stats (14), 2 to the task page (2), 3 to the system page (3) and 4 back to play.
     */
    static final byte[] gameMenuTextIds = {2, 57, 3, 5, 49};
    static final byte optionZero = 0;
    static final byte optionOne = 1;
    static final byte optionThree = 3;
    static final byte optionFour = 4;
    static final byte optionFive = 5;
    static final byte optionSix = 6;
    /**
     * Game menu page while phase is 4: 1 main list, 2 current task, 3 system options, 7 bag, 8
     * paragraph, 10 saved notice, 12 record list, 14 stats. handleGameMenuKey and drawGameMenu
     * both switch on it.
     */
    static byte gameMenuPage;
    /**
     * Counter reused by two screens: the hero-select update counts frames with it, and in the shop
     * updateShopItem sets it each frame to the renderer's selected entry, the index handleShopKey
     * and paintShop act on.
     */
    static int bootCount;
    /**
     * Also reused: in the shop confirm stage it is the focused button, 0 confirm and 1 cancel; in
     * paintScrollingImage it carries one row's old offset on to the next row.
     */
    static int byteCounter;
    /**
     * Also reused: in the shop updateShopItem sets it to the bag length for the cursor limits;
     * while bagFullShown is set paintScrollingImage counts frames in it, and checkEndCondition
     * hides the picture once it reaches 50.
     */
    static int fadeAmount;
    /**
     * Hero class 0 to 2 copied from the hero-select focus. startGame gives starting weapon code 40
     * + 4 * heroClass (40, 44 or 48), which paintStatusBar maps back to icon frame heroClass; the
     * stats page and item buttons also pick the classTexts block and usable weapon codes from it.
     */
    static int heroClass;
    static int listOffset;
    static int listCount;
    static int listCursor;
    static int retryCount;
    static volatile int regenTicks;
    /**
     * Shop usability flags set every frame by updateShopItem, partly through checkItemOwner.
     * Buying needs both true; paintShop shows the item description when both hold and one of two
     * refusal texts otherwise.
     */
    static boolean classMatches = true;
    static boolean strongEnough = true;
    /**
     * True for the sell list, which shows bag cells, false for the buy list, which shows
     * shopItemRows[shopId]. The shop menu sets it when it opens phase 5 or 8.
     */
    static boolean shopSelling = true;
    /**
     * When false, paintFrame draws the rounded frame behind the dialog text. paintFrame clears it
     * while a dialog is open and endDialog sets it again.
     */
    static boolean dialogBoxHidden = true;
    static boolean miniMapShown;
    static final int maxEntries = 10;
    /**
     * Return buffer reused by toCellCoords. Each call overwrites it and returns the same array, so
     * a caller must use the values before calling again, as paintMinimap does for each dot.
     */
    static int[] cellBuffer = new int[2];
    static final byte[] splashFrames = {27, 28};
    static byte[] dataBuffer = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * x, y pairs per hero class. drawHeroSelect draws each class name at x - 5 and y + 50, so
     * class 0 sits at (38, 73) and class 2 at (105, 73).
     */
    static final short[] classLabelPositions = {43, 23, 177, 23, 110, 23};
    static final short[] cursorPositions = {36, 38, 167, 38, 101, 38};
    /**
     * Four-colour sets for drawRoundedBox, outermost ring first; each later colour fills a rounded
     * rectangle one pixel smaller on every side.
     */
    static int[] barColors = {5917250, 7562066, 8680291, 3617326};
    static int[] frameColors = {4860938, 13414790, 7556634, 3809796};
    /**
     * Start-level table indexed by GameState.activeStage. Columns read here: 0 scene id, 1 task to
     * start, 3 value for startSequence, 6 and 7 start x and y, 10 task to finish, and from 11 the
     * ids matched against the demo enemy and NPC rows. Row 0 starts task 17 in scene 1 at (100,
     * 326) with entity 21.
     */
    static final short[][] stageRows = {{1, 17, 1, 0, 0, 0, 100, 326, 35, 1, -1, 21}, {1, -1, 1, 2, 0, 0, 52, 315, 0, 1, -1, 31, 32},
            {1, -1, 1, 3, 0, 0, 80, 332, 1, 1, -1}};
    static final byte[][] frameGroups = {{0}, {1, 2}, {3, 4}, {5, 6}, {7, 8, 9, 10}, {11, 12, 13, 14, 15, 16},
            {17, 18, 19, 20, 21, 22, 23, 24, 25, 26}, {27}, {31, 32, 33, 34, 35, 36, 37}, {38}, {39, 40, 41, 42},
            {43, 44, 45}, {46, 47}, {48, 49}, {50}, {51, 52}, {53, 54, 55, 56}, {57, 58, 59, 60, 61}, {62, 63, 64},
            {65, 66, 67, 68}, {69, 70}, {71, 72}, {73, 74, 75, 76, 77}, {78}, {79}, {80}, {81, 82, 83}, {84, 85},
            {86, 87}, {88}, {89, 90, 91, 92, 93, 94, 95, 96, 97, 98}, {99}, {105}, {106, 107}, {108, 109, 110, 111},
            {112}, {113, 114}, {115, 116, 117}, {118, 119}, {120}, {121, 122}, {123, 124}, {125}, {-127}, {-126},
            {-125}, {100}, {101}, {102}, {103}, {104}, {126, 127}};
    /**
     * Six source rectangles of four values each (x, y, width, height) for the NPC head marker.
     * markerParts and markerFrames go with it to initSprite; refreshNpcMarker uses markerFrames[0]
     * for a task in state 0 and markerFrames[1] for one in state 1.
     */
    static final byte[] markerClips = {32, 0, 16, 16, 48, 0, 16, 16, 64, 0, 10, 16, 74, 0, 10, 16, 84, 0, 10, 16, 94, 0, 10, 16};
    static final byte[][] markerParts = {{1, 0, 0, 0}, {2, 0, 0, 0}, {3, 0, 0, 0}, {4, 0, 0, 0}, {5, 0, 0, 0}, {6, 0, 0, 0}};
    static final byte[][] markerFrames = {{3, 3, 5, 5}, {4, 4, 6, 6}, {1, 1, 2, 2}};
    /**
     * Story lines drawn by drawStory. Their count also decides when scrollStory and the type 4 end
     * page consider the scrolling text finished.
     */
    String[] messageLines = {"\u8700\u4e2d\u80dc\u5730\uff0c\u4ed9\u5ba2\u4e91\u6e38",
            "\u8fd9\u91cc\u81ea\u53e4\u5c31\u6709\u8bb8\u591a\u4ed9\u4eba\u4f73\u8bdd", "\u53e4\u4eca\u6d41\u4f20",
            "\u7136\u800c\u5374\u5f88\u5c11\u6709\u4eba\u4f1a\u53bb",
            "\u63a2\u7d22\u4ed6\u4eec\u7684\u5347\u4ed9\u5386\u7a0b",
            "\u5c0f\u4ed9\u5ba2\u68a6\u5b87\u51e1\u81ea\u5e7c\u5165",
            "\u6781\u4e50\u771f\u4eba\u95e8\u4e0b\u81f3\u4eca\u5df2\u6709\u6570\u8f7d",
            "\u6b64\u6b21\u5347\u4ed9\u5386\u7a0b\u4e2d\u5145\u6ee1\u4e86\u865a\u5e7b",
            "\u79bb\u5947\u7684\u795e\u5947\u6545\u4e8b", "\u5c0f\u4ed9\u5ba2\u7684\u8c6a\u653e\u6d12\u8131",
            "\u73cd\u517d\u7684\u5fe0\u8bda\u5b88\u62a4", "\u604b\u4eba\u7684\u751f\u6b7b\u60c5\u7f18",
            "\u5c06\u5e26\u4f60\u8fdb\u5165\u4e00\u4e2a\u5e7d\u5947\u7684", "\u5347\u4ed9\u65c5\u7a0b"};
    /**
     * Grows by 2 per frame on the story and ending screens. The black band opens by this much each
     * way from y 160, and the text starts scrolling once it passes 110.
     */
    static int rollOffset;
    /**
     * Lines of the type 4 end page, drawn two font heights apart by drawEndScreen.
     */
    String[] endingLines = {"\u606d\u559c\u4f60\uff01", "\u4f60\u7684\u5347\u4ed9\u5386\u7a0b\u5df2\u7ecf\u7ed3\u675f",
            "\u4f60\u76ee\u524d\u7684\u9053\u884c\u5df2\u4e3a\u62a4\u5929\u4f7f\u8005",
            "\u4ece\u6b64\u4f60\u5c31\u662f\u4e00\u540d\u771f\u6b63\u7684\u4ed9\u5ba2\u4e86",
            "\u6bcf\u5929\u5e26\u7740\u82b7\u742a\u59b9\u59b9\u548c\u5578\u5929\u864e",
            "\u4e91\u6e38\u56db\u6d77\uff0c\u7ef4\u62a4\u5b89\u5b81\u2026\u2026"};
    /**
     * Title menu scroll in pixels and the slide state updateScroll uses to move it; while
     * menuSettled is false handleScreenKey ignores menu keys.
     */
    static int menuScrollY;
    static boolean menuSlidingDown;
    static boolean menuSlidingUp;
    static boolean menuSettled = true;
    /**
     * Title menu labels. paintScreen draws all six through a scrolling window, paintIntro only the
     * first three.
     */
    String[] menuLabels = {"\u65b0\u7684\u65c5\u9014", "\u65e7\u7684\u56de\u5fc6", "\u6e38\u620f\u8bbe\u7f6e",
            "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u4fe1\u606f", "\u7ed3\u675f\u6e38\u620f"};
    /**
     * Teleport destinations in four groups of three. The group starts at index (checkpoints[3] -
     * 1) * 3, and each group lists the three towns other than one of 3, 14, 21 and 30.
     */
    static byte[] mapLinks = {14, 21, 30, 3, 21, 30, 3, 14, 30, 3, 14, 21};
    /**
     * Unlock flags for towns 3, 14, 21 and 30 in that order. checkUnlock reads them and, when
     * asked to mark, sets them.
     */
    static byte[] townUnlocked = {0, 0, 0, 0};
    static int teleportRow;
    /**
     * Per-scene cap on foes that loadEnemies places. initObjects and refillEnemyCaps reset every
     * entry to 7.
     */
    static byte[] foesLeft = new byte[35];
    /**
     * Twelve task rows, indexed like GameState.taskStates (0 not taken, 1 taken, 2 done). Columns:
     * 1 prerequisite for tryUnlock, 2 trigger for tryTrigger, 3 NPC kind giving the task (-1 any),
     * 4 NPC kind ending it, 5 line on accepting, 6 line on finishing, 7 line while in progress; -1
     * means none.
     */
    private final byte[][] taskRows = {{0, -1, 0, 7, 29, 3, 4, 4, -1, -1}, {1, 1, 1, 3, 3, 5, 7, 6, -1, -1},
            {2, 2, 2, -1, -1, 7, 9, 8, -1, -1}, {3, 3, 3, 7, 29, 9, 10, 10, -1, -1},
            {4, 4, 4, 7, 6, 12, 13, 10, -1, -1}, {5, 5, 5, 6, 6, 14, 15, 14, -1, -1},
            {6, 6, 6, 7, 5, 16, 18, 17, -1, -1}, {7, 7, 7, 7, 29, 20, 21, 21, -1, -1},
            {8, 8, 8, 26, 29, 22, 23, 23, -1, -1}, {9, 9, 9, 2, 29, 24, 25, 25, -1, -1},
            {10, 10, 10, 26, 29, 27, 28, 28, -1, -1}, {11, 11, 11, 1, 29, 29, 30, 30, -1, -1}};
    static boolean loaded;
    static boolean grantRewards;
    /**
     * Shake state: per-axis offset and remaining steps. setMotion fills them, and updateMovement
     * applies the offset to camera and player and flips its sign each step.
     */
    int camX;
    int camY;
    int shakeStepsX;
    int shakeStepsY;
    /**
     * Set by checkGateHit when the player touches a pickup with no free bag slot. While set,
     * paintFrame draws the wavy picture and updateWorld runs checkEndCondition, which clears it
     * after 50 frames.
     */
    static boolean bagFullShown;
    // 校验值，与 Checksums.expected 不一致时方法直接返回
    public static int guardKey0 = 64257;
    public static int guardKey1 = 22385;
    public static int guardKey2 = 56730;
    public static int guardKey3 = 13331;
    public static int guardKey4 = 35468;
    public static int guardKey5 = 29212;
    public static int guardKey6 = 60677;
    public static int guardKey7 = 32733;

    public GameCanvas() {
        // The screen size must be set before switchScene, because the title scene starts drawing
        // setup through enterSplash.
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        // Both flags must be true before the thread starts: run() stops at once when active is
        // false, and updateGame and paint stay in the resume state while keysForwarded is false.
        active = true;
        keysForwarded = true;
        switchScene(sceneSplash);
        // The thread starts last, after the splash scene has loaded its images and built the pools
        // through enterSplash, so the first frame finds them ready.
        startThread();
    }

    void initObjects() {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        // The loop runs foesLeft.length (35) times. That must be at least the length of every
        // pool filled here (the largest is mapObjects at 20), or later slots stay null. All other
        // pools are rebuilt on every call.
        for (int i = 0; i < foesLeft.length; i++) {
            foesLeft[i] = 7;
            if (i < npcs.length) {
                npcs[i] = new Creature(this);
            }
            if (i < foes.length) {
                foes[i] = new Enemy(this);
            }
            if (i < dropPool.length) {
                dropPool[i] = new Gate(this);
                dropPool[i].onGround = false;
            }
            if (i < sceneLinks.length) {
                sceneLinks[i] = new Enemy3();
            }
            // Projectiles, mapObjects and pushUnits are created only when the slot is null, so existing
            // objects survive a repeat call.
            if (i < projectiles.length && projectiles[i] == null) {
                projectiles[i] = new Bullet(this);
                projectiles[i].expired = true;
            }
            if (i < effectSprites.length) {
                effectSprites[i] = new Sprite();
                effectSprites[i].reserved = false;
            }
            if (i < mapObjects.length && mapObjects[i] == null) {
                mapObjects[i] = new Enemy2(-1);
            }
            if (i < pushUnits.length && pushUnits[i] == null) {
                pushUnits[i] = new Enemy2(-1);
            }
            if (i < skillParticles.length) {
                skillParticles[i] = new Gate(this);
                skillParticles[i].setActive(false);
            }
            // Zeroing stageVisited forgets the partner unlock in scene 7, and zeroing counters
            // lets scene 3's first-visit line show again.
            if (i < GameState.stageVisited.length) {
                GameState.stageVisited[i] = 0;
            }
            if (i < counters.length) {
                counters[i] = 0;
            }
        }
    }

    void enterState(byte state) {
        if (guardKey4 != unnamed.Checksums.expected[4]) {
            return;
        }
        // switchScene sets phase to 2 for the world scene, and setPhase then overwrites it with the
        // requested state.
        switchScene(sceneWorld);
        setPhase(state);
    }

    void setPhase(byte value) {
        if (guardKey4 != unnamed.Checksums.expected[4]) {
            return;
        }
        // The phase is stored before startPhase runs, so the action sees the new phase. Only
        // phases 4, 5, 7, 8 and 10 trigger an action.
        phase = value;
        switch (value) {
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
                startPhase(value);
                break;
            default:
                break;
        }
    }

    void switchScene(byte target) {
        if (guardKey0 != unnamed.Checksums.expected[0]) {
            return;
        }
        // While loading, any target is taken directly after the map buffer is initialised, and
        // startScene is not run. The deferred world switch from updateGame finishes through
        // this branch.
        if (scene == sceneLoading) {
            GameScreen.initMapBuffer();
            scene = target;
        } else {
            switch (target) {
                case sceneSplash: 
                case sceneTitleMenu: 
                case sceneEnd: 
                case sceneHeroSelect: { //0 1 5 6
                        scene = target;
                        startScene(scene); //不同界面转到不同的启动逻辑
                        break;
                }
                case sceneWorld: { //2
                        // The destination scene is kept in sceneAfterLoad, and the scene becomes
                        // loading. updateGame later calls switchScene(sceneAfterLoad) once the
                        // renderer reports threadState 2.
                        sceneAfterLoad = target;
                        scene = sceneLoading;
                        phase = 2;
                        // threadState must be reset before cleanUp and startScene. Otherwise a
                        // leftover 2 from an earlier load would let updateGame leave the loading
                        // scene at once.
                        renderer.threadState = 0;
                        cleanUp();
                        startScene(target);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public void startPhase(int newPhase) {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        // Phase 4 opens the main game menu, 5 and 8 load the buy and sell images, 7 calls
        // renderer.startTask(7) for the shop list, and 10 puts the teleport button and row cursors
        // on their first entry.
        switch (newPhase) {
            case 4:
                enterGameMenu();
                break;
            case 5:
            case 8:
                renderer.loadGameMenuImages(newPhase);
                break;
            case 7:
                renderer.startTask(7);
                break;
            case 10:
                focusIndex = 0;
                teleportRow = 0;
                break;
            default:
                break;
        }
    }

    public void startScene(int newScene) {
        if (guardKey5 != unnamed.Checksums.expected[5]) {
            return;
        }
        switch (newScene) {
            case sceneSplash: //重新开始
                enterSplash();
                break;
            case sceneTitleMenu:
                enterTitle();
                break;
            // switchScene sets phase to 2 before calling this, so updateViewport always centres
            // the camera here; a requested phase such as 0 is applied afterwards by enterState.
            case sceneWorld:
                updateViewport(GameScreen.sceneId);
                break;
            case sceneEnd:
                focusIndex = 0;
                break;
            case sceneHeroSelect:
                enterHeroSelect();
                break;
            default:
                break;
        }
    }

    void enterHeroSelect() {
        if (guardKey0 != unnamed.Checksums.expected[0]) {
            return;
        }
        // Loads the art that drawHeroSelect and drawBackground read, and puts the choice back on
        // class 0.
        GameScreen.loadMainMenuImages();
        focusIndex = 0;
    }

    void cleanUp() // 清理所有东西，包括系统的
    {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        unloadScene();
        // This is only a request for collection after unloadScene drops references, made before the
        // next scene loads.
        System.gc();
    }

    void startThread() {
        if (guardKey0 != unnamed.Checksums.expected[0]) {
            return;
        }
        // The field is reused if already set, but Thread.start throws when called twice on the
        // same thread, so this may run once per canvas.
        if (gameThread == null) {
            gameThread = new Thread(this);
        }
        gameThread.start();
    }

    // 切到后台时停止音乐并清空按键状态
    public void hideNotify() {
        if (guardKey4 != unnamed.Checksums.expected[4]) {
            return;
        }
        if (renderer.musicEnabled) {
            renderer.stopMusic();
            titleMenuTextIds[4] = 11;
            systemMenuTextIds[1] = 11;
            renderer.musicEnabled = false;
            wasHidden = true;
        }
        // These four writes clear every input slot, so no stale
        // press or held key survives the trip to the background.
        keyState[3] = 0;
        keyState[2] = 0;
        keyState[1] = 0;
        keyState[0] = 0;
        keysForwarded = false;
    }

    public void keyPressed(int key) {
        if (guardKey6 != unnamed.Checksums.expected[6]) {
            return;
        }
        // A press is latched in two places: keyState[3] holds the key while it is down and
        // keyReleased clears it, while keyState[2] keeps the press until processInput consumes
        // it. A press and release between two frames is therefore still seen once.
        synchronized (keyState) {
            keyState[2] = keyState[3] = (byte) key;
        }
    }

    public void keyReleased(int key) {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        // Only the held slot is cleared; a press still latched in keyState[2] stays, so
        // processInput reports it on the next frame even after the key is up. This write is made
        // outside the keyState lock.
        keyState[3] = 0;
    }

    public void processInput() {
        if (guardKey3 != unnamed.Checksums.expected[3]) {
            return;
        }
        try {
            synchronized (keyState) {
                keyState[1] = keyState[2];
                keyState[0] = keyState[3];
                keyState[2] = 0;
            }
            // Only scenes 1, 2, 6 and 7 take keys here. The end scene reads keyState[1] itself in
            // updateEndScreen, and the splash and loading scenes ignore input.
            if (keysForwarded) {
                switch (scene) {
                    case 1:
                        handleScreenKey(keyState[1]);
                        break;
                    case 2:
                        dispatchKey(keyState[0], keyState[1]);
                        break;
                    case 6:
                        handleHeroSelectKey(keyState[1]);
                        break;
                    case 7:
                        handleConfirmKey(keyState[1]);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" input err : ").append(ex).toString());
        }
    }

    public void dispatchKey(int heldKey, int key) {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        // Play, dialog, intro and teleport phases share handleKey, which separates them itself;
        // the game menu and shop stages have their own handlers, and the shop list (phase 7) is
        // handled inline below.
        switch (phase) {
            case phaseIntro:
            case phaseDialog:
            case phasePlay:
            case phaseCutsceneDialog:
            case phaseTeleport:
                handleKey(heldKey, key);
                break;
            case phaseGameMenu:
                handleGameMenuKey(key);
                break;
            case phaseShopBuy:
            case phaseShopSell:
                handleShopKey(key);
                break;
            case phaseShop:
                switch (key) {
                    case -7:
                        // Leaving the shop: resetShop drops dialogLines, so loadDialog(1) reloads
                        // them, and loadScreenImages restores the play set before phase 2 resumes.
                        resetShop();
                        renderer.loadScreenImages(GameScreen.loadedImageSet, 2);
                        if (renderer.dialogLines == null) {
                            renderer.loadDialog(1);
                        }
                        setPhase(phasePlay);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Choice 0 opens phase 5 with shopSelling off, and choice 1 opens phase 8 with
                        // shopSelling on. Both reach loadGameMenuImages through setPhase. Choice 2
                        // does the same as the right soft key.
                        switch (GameScreen.selectedIndex) {
                            case 0:
                                setPhase(phaseShopBuy);
                                shopSelling = false;
                                break;
                            case 1:
                                setPhase(phaseShopSell);
                                shopSelling = true;
                                break;
                            case 2:
                                resetShop();
                                renderer.loadScreenImages(GameScreen.loadedImageSet, 2);
                                if (renderer.dialogLines == null) {
                                    renderer.loadDialog(1);
                                }
                                setPhase(phasePlay);
                                break;
                            default:
                                break;
                        }
                        GameScreen.selectedIndex = 0;
                        break;
                    case -2:
                        renderer.moveCursorUp(2, 0);
                        break;
                    case -1:
                        renderer.moveCursorDown(0, 2);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // 文字向上滚动，滚完后复位并进入游戏
    public void scrollStory() {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        if (rollOffset > 110) {
            // Each line takes font height plus a quarter. For the 14 story lines at font height 16
            // that is 280 px, so the story ends once textScrollY drops below -230, about 250
            // frames after scrolling starts from 270.
            if (textScrollY < -(messageLines.length * (font.getHeight() + font.getHeight() / 4) - 50)) {
                // textScrollY is reset before startGame so the next showing starts from the bottom
                // again. rollOffset is not reset here.
                textScrollY = 270;
                startGame(heroClass);
            } else {
                textScrollY -= 2;
            }
        }
        rollOffset += 2;
    }

    public void updateGame() {
        if (guardKey6 != unnamed.Checksums.expected[6]) {
            return;
        }
        try {
            if (keysForwarded) {
                switch (scene) {
                    case sceneSplash:
                        updateTimer();
                        break;
                    case sceneTitleMenu:
                        updateScroll();
                        break;
                    case sceneWorld:
                        updateWorld();
                        break;
                    case sceneLoading: {
                            // Loading ends only when loadBarWidth is 0 or has reached 130. Any value
                            // from 1 to 129 keeps the loading scene up.
                            if (renderer.threadState == 2 && (loadBarWidth == 0 || loadBarWidth >= 130)) {
                                loadBarWidth = 0;
                                switchScene(sceneAfterLoad);
                                loadingHint = -1;
                            }
                            break;
                        }
                    case sceneEnd:
                        updateEndScreen();
                        break;
                    case sceneHeroSelect: {
                            blinkIndex = blinkIndex == 3 ? 0 : blinkIndex + 1;
                            bootCount++;
                            // bootCount is reset as soon as it reaches 1, so bubbleFrame and moveDir
                            // step every frame. bubbleFrame cycles 0 to 3 and moveDir cycles -1, 0,
                            // 1. blinkIndex cycles 0 to 3.
                            if (bootCount == 1) {
                                bubbleFrame = (byte) (bubbleFrame >= 3 ? 0 : bubbleFrame + 1);
                                moveDir = (byte) (moveDir >= 1 ? -1 : moveDir + 1);
                                bootCount = 0;
                            }
                            break;
                        }
                    case sceneStory:
                        scrollStory();
                        break;
                    default:
                        break;
                }
                
            } else if (keyState[1] == KEY_NUM5) {
                keysForwarded = true;
                // If the game was hidden in phase 4, resuming resets the selection and goes back
                // through the world/loading path into phase 2.
                if (phase == 4) {
                    resetSelection();
                    enterState(phasePlay);
                }
                // Music and the two table entries are restored only if hideNotify changed them, so
                // the 11/12 values in titleMenuTextIds[4] and systemMenuTextIds[1] always toggle as a pair.
                if (wasHidden) {
                    renderer.musicEnabled = true;
                    renderer.startMusic();
                    titleMenuTextIds[4] = 12;
                    systemMenuTextIds[1] = 12;
                    wasHidden = false;
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("update :").append(ex).toString());
        }
    }
    // Integrity values; each method returns early unless its value matches Checksums.values.
    public static int guard0 = 64257;
    public static int guard1 = 22385;
    public static int guard2 = 56730;
    public static int guard3 = 13331;
    public static int guard4 = 35468;
    public static int guard5 = 29212;
    public static int guard6 = 60677;
    public static int guard7 = 32733;

    /**
     * Key handling for the three-entry selection screen. Codes follow the FullCanvas and Canvas
     * constants: -6, -7 and -5 are the soft keys, -3 and -4 are left and right, and KEY_NUM5 is
     * the 5 key. focusIndex stays within 0..2 and wraps at both ends. Other keys are ignored.
     */
    void handleHeroSelectKey(int keyCode) {
        if (guard6 != Checksums.values[6]) {
            return;
        }
        try {
            switch (keyCode) {
                // Back to the title: switchScene runs enterTitle, which sets titlePage to 1, so
                // titlePage is set to 2 afterwards to land on the main menu instead of the intro.
                case -7:
                    bubbleFrame = 0;
                    moveDir = 0;
                    switchScene(sceneTitleMenu);
                    phase = 1;
                    titlePage = 2;
                    fadeAmount = 0;
                    byteCounter = 0;
                    GameScreen.selectedIndex = 0;
                    blinkIndex = 0;
                    bootCount = 0;
                    focusIndex = 0;
                    break;
                case -6:
                case -5:
                case KEY_NUM5:
                    bubbleFrame = 0;
                    moveDir = 0;
                    // Must be saved before focusIndex is zeroed below. startGame later derives the
                    // panel image id from heroClass.
                    heroClass = focusIndex;
                    // Every main-menu image, and the screen images at the same indices except
                    // screenImages[1], are released before the story scene starts.
                    for (int i = 0; i < GameScreen.mainMenuImages.length; i++) {
                        GameScreen.mainMenuImages[i] = null;
                        if (i < GameScreen.screenImages.length && i != 1) {
                            GameScreen.screenImages[i] = null;
                        }
                    }
                    System.gc();
                    fadeAmount = 0;
                    byteCounter = 0;
                    GameScreen.selectedIndex = 0;
                    blinkIndex = 0;
                    bootCount = 0;
                    focusIndex = 0;
                    // scene is written directly, so switchScene and startScene do not run; the
                    // story scene uses only textScrollY and rollOffset, which it advances itself.
                    scene = sceneStory;
                    break;
                case -4:
                    if (focusIndex > 0) {
                        focusIndex--;
                    } else {
                        focusIndex = 2;
                    }
                    bubbleFrame = 0;
                    moveDir = 0;
                    break;
                case -3:
                    if (focusIndex < 2) {
                        focusIndex++;
                    } else {
                        focusIndex = 0;
                    }
                    bubbleFrame = 0;
                    moveDir = 0;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println(" input mainselect err :" + e);
        }
    }

    /**
     * Confirm acts only on the first entry. textScrollY goes back to its start so the next text
     * scroll begins below the clip.
     */
    void handleConfirmKey(int keyCode) {
        if (guard5 != Checksums.values[5]) {
            return;
        }
        switch (keyCode) {
            case -6:
            case -5:
            case KEY_NUM5:
                if (focusIndex == 0) {
                    startGame(heroClass);
                    this.textScrollY = 270;
                }
                break;
            default:
                break;
        }
    }

    void startGame(int classChoice) {
        if (guard1 != Checksums.values[1]) {
            return;
        }
        // flashing starts the 110-frame bar effect on the first start level.
        flashing = true;
        GameScreen.musicStarted = true;
        GameState.introReady = true;
        this.gameState.resetStats();
        // Built from heroClass, not from classChoice; every caller shown passes heroClass. For example,
        // heroClass 2 gives imgID 28 and equipment[0] 48, well inside a byte for focus values 0..2.
        byte imgID = (byte) (20 + (heroClass * 4));
        GameState.equipment[0] = (byte) (imgID + 20);
        AnimatedActor.chosenClass = classChoice;
        GameScreen.loadActorImages(1, classChoice);
        // Builds the player with its starting values at (230, 170); loadStage(1) then moves it to
        // stageRows[1] columns 6 and 7, that is (52, 315), and starts sequence 2.
        this.gameState.initActor(GameScreen.uiTexts[23], 230, 170, 1, 1, 500, 1, 10, 0, 0, 0, 50, 100, 0, true);
        cleanUp();
        loadStage(1);
    }

    private void drawStory(Graphics graphics) {
        if (guard4 != Checksums.values[4]) {
            return;
        }
        // The band opens rollOffset each way from y 160 and is clamped to the 50..270 clip;
        // rollOffset 40 gives 120 and 200, widened by one pixel to 119 and 201.
        int bandTop = 160 - rollOffset;
        int bandBottom = 160 + rollOffset;
        if (bandTop > 50) {
            bandTop--;
        } else {
            bandTop = 50;
        }
        if (bandBottom < 270) {
            bandBottom++;
        } else {
            bandBottom = 270;
        }
        graphics.setColor(5917250);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.setClip(0, 50, 240, 220);
        graphics.fillRect(0, bandTop, 240, bandBottom - bandTop);
        graphics.setColor(0, 255, 255);
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each line is centred on the screen
        // width at its own y.
        for (int i = 0; i < messageLines.length; i++) {
            graphics.drawString(messageLines[i], getWidth() / 2, this.textScrollY + (i * (font.getHeight() + (font.getHeight() / 4))), 17);
        }
    }

    protected void paint(Graphics graphics) {
        if (guard6 != Checksums.values[6]) {
            return;
        }
        try {
            graphics.setFont(font);
            // While keys are not forwarded, every scene is replaced by a plain backdrop with the
            // two resume lines uiTexts[40] and uiTexts[41], centred horizontally around
            // mid-height.
            if (keysForwarded) {
                switch (scene) {
                    case 0:
                        drawSplash(graphics);
                        break;
                    case 1:
                        paintScreen(graphics);
                        // The title paragraph pages read dialogLines[0] and dialogLines[1], so the
                        // title scene reloads set 4 whenever something has dropped them.
                        if (GameScreen.dialogLines == null) {
                            GameScreen.loadDialog(4);
                        }
                        break;
                    case 2:
                        paintFrame(graphics);
                        break;
                    case 3:
                        drawLoading(graphics);
                        break;
                    case 5:
                        drawEndScreen(graphics);
                        break;
                    case 6:
                        drawHeroSelect(graphics);
                        break;
                    case 7:
                        drawStory(graphics);
                        break;
                    default:
                        break;
                }
            } else {
                graphics.setColor(14217464);
                graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                GameScreen.drawOutlinedText(graphics, GameScreen.uiTexts[40], (GameScreen.screenWidth - font.stringWidth(GameScreen.uiTexts[40])) / 2, (GameScreen.screenHeight / 2) - 10, 20, GameScreen.textColor, GameScreen.textShadowColor);
                GameScreen.drawOutlinedText(graphics, GameScreen.uiTexts[41], (GameScreen.screenWidth - font.stringWidth(GameScreen.uiTexts[41])) / 2, (GameScreen.screenHeight / 2) + 5, 20, GameScreen.textColor, GameScreen.textShadowColor);
            }
        } catch (Exception e) {
            System.out.println("paint err :" + e);
        }
    }

    /**
     * Per-focus tables: cursorPositions holds 2 values per entry, classButtonClips 8 (two frames of 4, picked
     * by |moveDir|), animOffsets 16 (four frames of 4, picked by bubbleFrame), spriteOffsets 8
     * (four x/y pairs) and classTexts 4. So moveDir must stay within -1..1 and bubbleFrame within
     * 0..3. For example, focus 1 and frame 2 read spriteOffsets[12] and [13] and
     * animOffsets[24..27].
     */
    void drawHeroSelect(Graphics graphics) {
        if (guard3 != Checksums.values[3]) {
            return;
        }
        // progress marker reported when drawing fails
        int drawStep = 0;
        try {
            drawBackground(graphics);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.drawImage(GameScreen.mainMenuImages[2], 30, 20, 20);
            this.renderer.drawImageRegion(graphics, 0, 0, 91, 240, 120, 20, GameScreen.mainMenuImages[2]);
            // The selection frame is drawn at the cursorPositions pair for focusIndex, so focus 1
            // puts it at (167, 38).
            this.renderer.drawTiledImageClipped(graphics, cursorPositions[focusIndex * 2], cursorPositions[(focusIndex * 2) + 1], 37, 34, 0, GameScreen.screenImages[1]);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            for (int heroIndex = 0; heroIndex < 3; heroIndex++) {
                this.renderer.drawOutlinedText(graphics, GameState.classTexts[heroIndex * 4], classLabelPositions[heroIndex * 2] - 5, (classLabelPositions[(heroIndex * 2) + 1] - 20) + 70, 20, 4460800, 16568132);
            }
            for (int heroIndex = 0; heroIndex < 3; heroIndex++) {
                int[] heroRegion = new int[6];
                byte heroMoveDir = 0;
                if (heroIndex == focusIndex) {
                    heroMoveDir = moveDir;
                }
                for (int regionPart = 0; regionPart < 4; regionPart++) {
                    heroRegion[regionPart] = GameState.classButtonClips[(Math.abs(heroMoveDir) * 4) + (heroIndex * 8) + regionPart];
                }
                heroRegion[4] = GameState.classButtonXY[heroIndex * 2];
                heroRegion[5] = GameState.classButtonXY[(heroIndex * 2) + 1];
                if (moveDir < 0 && heroIndex == focusIndex) {
                    this.renderer.drawImageRegion(graphics, heroRegion[0], heroRegion[1], heroRegion[2], heroRegion[3], heroRegion[4], heroRegion[5], GameScreen.mainMenuImages[1]);
                } else {
                    this.renderer.drawImageRegion(graphics, heroRegion[0], heroRegion[1], heroRegion[2], heroRegion[3], heroRegion[4], heroRegion[5], GameScreen.mainMenuImages[1]);
                }
            }
            // The large pose of the focused class comes from mainMenuImages[3]: its position from
            // spriteOffsets and its clip rectangle from animOffsets, both stepped by bubbleFrame.
            // drawStep records progress for the error message.
            int[] poseRegion = new int[6];
            byte frame = bubbleFrame;
            drawStep = frame;
            poseRegion[4] = GameState.spriteOffsets[(focusIndex * 8) + (frame * 2)];
            drawStep = 10;
            poseRegion[5] = GameState.spriteOffsets[(focusIndex * 8) + 1 + (frame * 2)];
            drawStep = 11;
            for (int posePart = 0; posePart < 4; posePart++) {
                poseRegion[posePart] = GameState.animOffsets[(Math.abs(frame) * 4) + (focusIndex * 16) + posePart];
            }
            this.renderer.drawImageRegion(graphics, poseRegion[0], poseRegion[1], poseRegion[2], poseRegion[3], poseRegion[4], poseRegion[5], GameScreen.mainMenuImages[3]);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[26], 57, 111, 20, 6513507, 16777215);
            this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[27], 57, 130, 20, 6513507, 16777215);
            this.renderer.drawOutlinedText(graphics, GameState.classTexts[(focusIndex * 4) + 1], 97, 112, 20, 6513507, 16777215);
            this.renderer.drawOutlinedText(graphics, GameState.classTexts[(focusIndex * 4) + 2], 97, 129, 20, 6513507, 16777215);
            String description = GameState.classTexts[(focusIndex * 4) + 3];
            this.renderer.drawWrappedText(graphics, description, 71, 184, 20, 6513507, 16777215, GameScreen.screenWidth - 100);
        } catch (Exception e) {
            System.out.println("draw main select err: " + e + " point : " + focusIndex + "  Helpflash:" + bubbleFrame + " l :" + drawStep);
        }
    }

    void drawBackground(Graphics graphics) {
        if (guard3 != Checksums.values[3]) {
            return;
        }
        // One 120 x 160 quarter image fills the 240 x 320 screen: drawn as is top-left, then with
        // Sprite transform 2 (mirror) top-right, 1 (mirror with 180 rotation, a vertical flip)
        // bottom-left and 3 (180 rotation) bottom-right, giving a symmetric backdrop.
        graphics.drawImage(GameScreen.mainMenuImages[0], 0, 0, 20);
        graphics.drawRegion(GameScreen.mainMenuImages[0], 0, 0, 120, 160, 2, 120, 0, 20);
        graphics.drawRegion(GameScreen.mainMenuImages[0], 0, 0, 120, 160, 1, 0, 160, 20);
        graphics.drawRegion(GameScreen.mainMenuImages[0], 0, 0, 120, 160, 3, 120, 160, 20);
    }

    /**
     * Sets up scene 5. drawEndScreen and updateEndScreen act only on page types 4 and 6.
     */
    void enterEndScreen(byte type) {
        if (guard2 != Checksums.values[2]) {
            return;
        }
        GameScreen.dialogLines = null;
        GameScreen.loadDialog(1);
        focusIndex = 0;
        scene = sceneEnd;
        pageType = type;
    }

    /**
     * Scene 5 logic, chosen by pageType. Type 4 is the closing text and type 6 is a two-option
     * panel that slides open. keyState[1] is compared against key codes, so it holds the key read
     * this frame.
     */
    void updateEndScreen() {
        if (guard2 != Checksums.values[2]) {
            return;
        }
        switch (pageType) {
            case 4:
                // Scrolling starts only once the band in drawEndScreen is fully open: at rollOffset
                // 110 the band edges reach 160-110 = 50 and 160+110 = 270, the clip limits.
                // rollOffset is not reset here.
                if (rollOffset > 110) {
                    // The text is done when its last line has scrolled above the top. For example,
                    // 10 lines at font height 16 take 10*20 = 200 px, so the wrap point is
                    // textScrollY < -150.
                    if (this.textScrollY < (-((messageLines.length * (font.getHeight() + (font.getHeight() / 4))) - 50))) {
                        this.textScrollY = 270;
                        GameScreen.gameOver = true;
                    } else {
                        this.textScrollY -= 2;
                    }
                }
                rollOffset += 2;
                if ((keyState[1] == KEY_NUM5 || keyState[1] == -6) && GameScreen.gameOver) {
                    GameScreen.gameOver = false;
                    this.textScrollY = 270;
                    // phase and titlePage are set after switchScene because enterTitle sets
                    // titlePage to 1; writing 2 afterwards shows the main menu rather than the
                    // intro.
                    switchScene(sceneTitleMenu);
                    phase = 1;
                    titlePage = 2;
                    resetGame();
                }
                break;
            case 6:
                // The panel grows 10 px per call and is pinned at screenHeight-6 once within 11 px
                // of the bottom. For example, with height 320 it goes 0, 10 ... 310, then 314.
                // drawEndScreen shows the options only at exactly screenHeight-6, and confirm acts
                // only then too.
                if (GameScreen.scrollOffset >= GameScreen.screenHeight - 11) {
                    GameScreen.scrollOffset = GameScreen.screenHeight - 6;
                } else {
                    GameScreen.scrollOffset += 10;
                }
                switch (keyState[1]) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        if (GameScreen.scrollOffset >= GameScreen.screenHeight - 6) {
                            if (focusIndex == 0) {
                                GameScreen.loadActorImages(1, AnimatedActor.chosenClass);
                                // Continue: actor images are reloaded, then the player is rebuilt
                                // in place with its current stats, attack passed minus the
                                // equipped weapon's column 6 amount, before cleanUp and a world
                                // switch into phase 2.
                                this.gameState.initActor(GameScreen.uiTexts[23], this.gameState.getX(), this.gameState.getY(), this.gameState.direction, this.gameState.level, this.gameState.maxHp, this.gameState.defense, this.gameState.attack - GameScreen.itemTable[GameScreen.findItemIndex(GameState.equipment[0])][6], 0, 0, 0, this.gameState.maxMp, this.gameState.money, 0, true);
                                GameScreen.scrollOffset = 0;
                                cleanUp();
                                enterState((byte) 2);
                            } else if (focusIndex == 1) {
                                GameScreen.scrollOffset = 0;
                                switchScene(sceneTitleMenu);
                                phase = 1;
                                titlePage = 2;
                                resetGame();
                            }
                            focusIndex = 0;
                            GameScreen.selectedIndex = 0;
                        }
                        return;
                    case -2:
                    case -1:
                        if (GameScreen.scrollOffset < GameScreen.screenHeight - 6) {
                            GameScreen.scrollOffset = GameScreen.screenHeight - 6;
                            return;
                        }
                        if (focusIndex == 0) {
                            focusIndex = 1;
                        } else {
                            focusIndex = 0;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public void drawGradientBands(Graphics graphics) {
        if (guard7 != Checksums.values[7]) {
            return;
        }
        // Twenty bands of screenHeight / 20 px, 16 px at 320. Each fillRect is taller than one
        // band and the next band paints over the extra, so the result is twenty even stripes.
        int bandHeight = GameScreen.screenHeight / 20;
        int[] bandColors = {7589631, 7063295, 7060991, 6534647, 5942775, 5940719, 5414127, 4887783, 4885735, 4359399, 3767262, 3765214, 3238870, 2712534, 2710230, 2183886, 1592014, 1589958, 1063366, 537021};
        for (int bandIndex = 0; bandIndex < bandColors.length; bandIndex++) {
            graphics.setColor(bandColors[bandIndex]);
            graphics.fillRect(0, bandIndex * bandHeight, GameScreen.screenWidth, (bandIndex * bandHeight) + bandHeight);
        }
    }

    void drawLoading(Graphics graphics) {
        if (guard4 != Checksums.values[4]) {
            return;
        }
        // progress marker reported when drawing fails
        int step = 0;
        try {
            // On start levels (phase 0) only a black screen with two centred lines is shown; other
            // phases show the destination name, a hint and the progress bar.
            if (phase == 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                GameScreen.drawOutlinedText(graphics, GameScreen.uiTexts[45], GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 20, 17, GameScreen.textShadowColor, GameScreen.textColor);
                this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[42], GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 17, 16777215, 0);
            } else {
                step = 1;
                drawGradientBands(graphics);
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                boolean oneLine = false;
                // Town scenes and ids above 34 show uiTexts[47] and the place name on one line;
                // others put uiTexts[75] on the first line and the place name below. placeNames is
                // indexed by sceneId - 1.
                if (GameScreen.sceneId == 3 || GameScreen.sceneId == 14 || GameScreen.sceneId == 21 || GameScreen.sceneId == 30 || GameScreen.sceneId > 34) {
                    oneLine = true;
                }
                if (oneLine) {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[47] + Creature.placeNames[GameScreen.sceneId - 1], 115, 45, 17, 16777215, 0);
                } else {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[47] + GameScreen.uiTexts[75], 115, 30, 17, 16777215, 0);
                    this.renderer.drawOutlinedText(graphics, Creature.placeNames[GameScreen.sceneId - 1], 115, 51, 17, 16777215, 0);
                }
                // The hint of the first active task is shown under uiTexts[44]; with no active
                // task, line stays 0 and a random tip is shown instead.
                int activeTask = findActiveTask();
                int line = 0;
                if (activeTask > -1) {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[44], 115, (line * 15) + 79, 17, 16777215, 0);
                    this.renderer.drawOutlinedText(graphics, GameState.hints[activeTask], 115, (line * 15) + 99, 17, 16777215, 0);
                    line++;
                }
                step = 2;
                if (line == 0) {
                    // -1 means no tip chosen yet. A tip is picked once from randomBetween(54,
                    // 57) and kept across frames so it does not change every repaint.
                    if (loadingHint == -1) {
                        loadingHint = (byte) GameScreen.randomBetween(54, 57);
                    }
                    this.renderer.drawOutlinedText(graphics, GameState.hints[loadingHint], 115, 99, 17, 16777215, 0);
                }
                this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[42], GameScreen.screenWidth >> 1, (GameScreen.screenHeight - 55) - 15, 17, 16777215, 0);
                step = 3;
                drawProgressBar(graphics);
            }
        } catch (Exception e) {
            System.out.println("draw_loading err  = " + e + "  bug :" + step);
        }
    }

    public void drawProgressBar(Graphics graphics) {
        if (guard3 != Checksums.values[3]) {
            return;
        }
        // The bar is clipped to 130 x 30 at y screenHeight - 44 (276 at 320). The fill is drawn
        // before it grows, so the first loading frame shows an empty bar.
        graphics.setClip(57, GameScreen.screenHeight - 18 - 15 - 11, 130, 30);
        graphics.setColor(45056);
        graphics.fillRect(57, GameScreen.screenHeight - 18 - 15 - 11, loadBarWidth, 25);
        if (loadBarWidth < 130) {
            loadBarWidth += 10;
        }
        graphics.setClip(0, 0, 240, 320);
        if (GameScreen.scrollImage != null) {
            graphics.drawImage(GameScreen.scrollImage, 47, GameScreen.screenHeight - 35 - 11, 20);
        }
    }

    void drawEndScreen(Graphics graphics) {
        if (guard0 != Checksums.values[0]) {
            return;
        }
        try {
            // Type 6: the panel height follows GameScreen.scrollOffset, and the two options appear
            // only at its final height screenHeight - 6; the focused one is drawn again in
            // highlight colours over its plain copy.
            if (pageType == 6) {
                int boxWidth = GameScreen.screenWidth - 4;
                drawRoundedBox(graphics, 2, 3, boxWidth, GameScreen.scrollOffset, barColors);
                if (GameScreen.scrollOffset == GameScreen.screenHeight - 6) {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[48], GameScreen.screenWidth >> 1, 40, 17, 16773020, 12400681);
                    graphics.setColor(16760369);
                    graphics.drawString(GameScreen.uiTexts[49], GameScreen.screenWidth >> 1, 110, 17);
                    graphics.drawString(GameScreen.uiTexts[35], GameScreen.screenWidth >> 1, 130, 17);
                    if (focusIndex == 0) {
                        this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[49], GameScreen.screenWidth >> 1, 110, 17, 15705682, 12400681);
                    } else if (focusIndex == 1) {
                        this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[35], GameScreen.screenWidth >> 1, 130, 17, 15705682, 12400681);
                    }
                }
            } else if (pageType == 4) {
                int bandTop = 160 - rollOffset;
                int bandBottom = 160 + rollOffset;
                if (bandTop > 50) {
                    bandTop--;
                } else {
                    bandTop = 50;
                }
                if (bandBottom < 270) {
                    bandBottom++;
                } else {
                    bandBottom = 270;
                }
                graphics.setColor(5917250);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.setClip(0, 50, 240, 220);
                graphics.fillRect(0, bandTop, 240, bandBottom - bandTop);
                graphics.setColor(0, 255, 255);
                for (int lineIndex = 0; lineIndex < endingLines.length; lineIndex++) {
                    // Ending lines are two font heights apart, wider than the story's one and a
                    // quarter.
                    graphics.drawString(endingLines[lineIndex], getWidth() / 2, this.textScrollY + (lineIndex * font.getHeight() * 2), 17);
                }
                if (GameScreen.gameOver) {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[51], GameScreen.screenWidth >> 1, GameScreen.screenHeight - 160, 17, 16777215, 6436877);
                }
            }
        } catch (Exception e) {
            System.out.println(" draw game over err : " + e);
        }
    }

    public void run() {
        if (guard6 != Checksums.values[6]) {
            return;
        }
        try {
            // One frame: read input, update, then paint; serviceRepaints waits until paint
            // returns, so updates and painting in this loop never overlap.
            while (active) {
                long frameStart = System.currentTimeMillis();
                processInput();
                updateGame();
                repaint();
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - frameStart;
                // keep a frame period of about 60 ms
                if (elapsed < 60L) {
                    Thread.yield();
                    Thread.sleep(60L - elapsed);
                    continue;
                }
                // A frame that took 60 ms or more still sleeps 2 ms so other threads get time.
                Thread.sleep(2L);
            }
            // Reached after active turns false, that is after the quit entry of the title menu.
            ARPGmidlet.quit();
        } catch (Exception e) {
            System.err.println("run error:" + e);
        }
    }

    void enterSplash() {
        if (guard1 != Checksums.values[1]) {
            return;
        }
        // Loads the splash images, builds all entity pools through initObjects and starts music;
        // splashStep and frameCounter restart the timer that updateTimer counts.
        GameScreen.loadScreenImages(-1, 0);
        splashStep = 0;
        frameCounter = 0;
        initObjects();
        GameScreen.playMusic();
    }

    /**
     * Each tick is 10 calls. The scene switches on the second tick, when splashStep is 1: the 21st
     * call after enterSplash, about 1.2 s at 60 ms per frame.
     */
    void updateTimer() {
        if (guard2 != Checksums.values[2]) {
            return;
        }
        if (frameCounter == 10) {
            if (splashStep == 1) {
                switchScene(sceneTitleMenu);
                phase = 1;
            }
            splashStep++;
            frameCounter = 0;
        }
        frameCounter++;
    }

    void drawSplash(Graphics graphics) {
        if (guard7 != Checksums.values[7]) {
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // titlePage 0 or 1 picks the image; each is centred by halving the free space, (240 -
        // width) >> 1.
        if (titlePage == 0) {
            graphics.drawImage(GameScreen.screenImages[0], (GameScreen.screenWidth - GameScreen.screenImages[0].getWidth()) >> 1, (GameScreen.screenHeight - GameScreen.screenImages[0].getHeight()) >> 1, 20);
        } else if (titlePage == 1) {
            graphics.drawImage(GameScreen.screenImages[1], (GameScreen.screenWidth - GameScreen.screenImages[1].getWidth()) >> 1, (GameScreen.screenHeight - GameScreen.screenImages[1].getHeight()) >> 1, 20);
        }
    }

    void enterTitle() {
        if (guard2 != Checksums.values[2]) {
            return;
        }
        GameScreen.loadScreenImages(0, 1);
        titlePage = 1;
        // Requires dialogLines to be loaded already.
        message = GameScreen.dialogLines[0];
        // focusIndex doubles as the intro timer: updateScroll counts it from 10 to 60 on page 1,
        // so the intro lasts 50 frames, about 3 s at 60 ms, unless a key skips it. paintIntro
        // widens its menu window from the same value.
        focusIndex = 10;
        frameCounter = 0;
        GameScreen.selectedIndex = 0;
        // textBounds holds a rectangle here: x and y 8, with width and height shortened by two glyph
        // widths and two font heights.
        textBounds[0] = 8;
        textBounds[1] = 8;
        textBounds[2] = GameScreen.screenWidth - (2 * font.stringWidth("\u5b59"));
        textBounds[3] = GameScreen.screenHeight - (2 * font.getHeight());
    }
    void handleScreenKey(int key) {
        if (guardKey5 != Checksums.keys[5]) {
            return;
        }
        // Page 2 is the six-entry main menu: new game (hero select), records (page 9), settings
        // (11), two paragraph pages (5 and 4) and quit. The other pages handle back, scroll and
        // confirm keys for themselves.
        switch(titlePage) {
            case 1:
                if (key != 0) {
                    titlePage = 2;
                    focusIndex = 0;
                }
                break;
            case 2:
                // Menu keys are ignored while menuSettled is false, that is while updateScroll is still
                // sliding the list toward the new selection.
                if (menuSettled) {
                    switch(key) {
                        case KEY_NUM5:
                        case -5:
                        case -6:
                            animFrame = 0;
                            focusIndex = 0;
                            switch(GameScreen.selectedIndex) {
                                case 0:
                                    // cleanUp releases title resources before the hero-select
                                    // scene loads its own images; the record list also cleans up,
                                    // since loading a record builds a new scene.
                                    cleanUp();
                                    switchScene(sceneHeroSelect);
                                    break;
                                case 1:
                                    cleanUp();
                                    titlePage = 9;
                                    GameScreen.selectedIndex = 0;
                                    break;
                                case 2:
                                    titlePage = 11;
                                    GameScreen.selectedIndex = 0;
                                    break;
                                case 3:
                                    titlePage = 5;
                                    GameScreen.selectedIndex = 0;
                                    break;
                                case 4:
                                    titlePage = 4;
                                    GameScreen.selectedIndex = 0;
                                    break;
                                case 5:
                                    {
                                        // run() sees active false after this frame and quits;
                                        // music is stopped first if it was playing.
                                        active = false;
                                        if (GameScreen.musicEnabled) {
                                            GameScreen.stopMusic();
                                            GameScreen.musicEnabled = false;
                                            // titleMenuTextIds[4] and systemMenuTextIds[1] hold the uiTexts index
                                            // of the music label, 12 while music plays and 11
                                            // otherwise, matching the label paintSettings picks.
                                            // Every toggle must update both arrays together with
                                            // GameScreen.musicEnabled.
                                            titleMenuTextIds[4] = 11;
                                            systemMenuTextIds[1] = 11;
                                        }
                                    }
                                    break;
                            }
                            break;
                        case -2:
                            GameScreen.clampCursorUp(5);
                            menuSlidingDown = true;
                            menuSlidingUp = false;
                            break;
                        case -1:
                            GameScreen.clampCursorDown(0);
                            menuSlidingDown = false;
                            menuSlidingUp = true;
                            break;
                    }
                }
                break;
            case 4:
            case 5:
                {
                    switch(key) {
                        // Back from a paragraph page returns the menu cursor to the entry that
                        // opened it: 3 for page 5 and 4 for page 4.
                        case -7:
                            {
                                animFrame = 0;
                                if (titlePage == 5) {
                                    GameScreen.selectedIndex = 3;
                                } else {
                                    GameScreen.selectedIndex = 4;
                                }
                                titlePage = 2;
                            }
                            break;
                        case -2:
                            // selectedIndex is the paragraph offset here; it rises only while
                            // moreText is true and does not fall below 0.
                            GameScreen.selectedIndex = moreText ? ++GameScreen.selectedIndex : GameScreen.selectedIndex;
                            break;
                        case -1:
                            GameScreen.selectedIndex = GameScreen.selectedIndex > 0 ? --GameScreen.selectedIndex : 0;
                            break;
                    }
                }
                break;
            // Failed-load notice: only the right soft key leaves it, back to the menu with the
            // records entry (1) selected.
            case 8:
                {
                    if (key == -7) {
                        titlePage = 2;
                        GameScreen.selectedIndex = 1;
                    }
                }
                break;
            case 9:
                switch(key) {
                    case -2:
                        GameScreen.moveCursorUp(recordTextIds.length - 1, 0);
                        break;
                    case -1:
                        GameScreen.moveCursorDown(0, recordTextIds.length - 1);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // The list of entries maps cursor position i to uiTexts[i + 36]; since the
                        // cursor runs up to recordTextIds.length - 1, uiTexts must hold at least 36 +
                        // recordTextIds.length strings.
                        loadFromRecord(GameScreen.uiTexts[GameScreen.selectedIndex + 36]);
                        break;
                    case -7:
                        titlePage = 2;
                        GameScreen.selectedIndex = 1;
                        break;
                }
                break;
            case 11:
                switch(key) {
                    case -5:
                    case -6:
                    case KEY_NUM5:
                        {
                            // Confirm flips the music state; paintSettings redraws the label from
                            // musicEnabled on the next frame.
                            if (GameScreen.musicEnabled) {
                                GameScreen.stopMusic();
                                GameScreen.musicEnabled = false;
                                titleMenuTextIds[4] = 11;
                                systemMenuTextIds[1] = 11;
                            } else {
                                GameScreen.musicEnabled = true;
                                GameScreen.startMusic();
                                titleMenuTextIds[4] = 12;
                                systemMenuTextIds[1] = 12;
                            }
                        }
                        break;
                    case -7:
                        {
                            titlePage = 2;
                            GameScreen.selectedIndex = 0;
                        }
                        break;
                }
                break;
        }
    }

    void updateScroll() {
        if (guardKey7 != Checksums.keys[7]) {
            return;
        }
        switch(titlePage) {
            case 1:
                {
                    focusIndex++;
                    if (focusIndex >= 60) {
                        titlePage = 2;
                        focusIndex = 0;
                    }
                }
                break;
            case 2:
                {
                    if (menuSlidingDown && GameScreen.selectedIndex > 2) {
                        menuScrollY = menuScrollY + 3;
                        // menuScrollY steps by 3 toward 18 * (selectedIndex - 2), the pixel offset
                        // that keeps the selected row inside the 52-pixel menu clip, because rows
                        // are 18 pixels apart in paintScreen. For example, selectedIndex 4 targets
                        // 36, reached in 12 ticks from 0. menuSettled turns true only once the target is
                        // reached.
                        if (menuScrollY >= 18 * (GameScreen.selectedIndex - 2)) {
                            menuScrollY = 18 * (GameScreen.selectedIndex - 2);
                            menuSlidingDown = false;
                            menuSettled = true;
                        } else {
                            menuSettled = false;
                        }
                    }
                    // Moving up slides menuScrollY back 3 px per frame until it reaches 18 *
                    // (selectedIndex - 2), the offset that keeps the new row inside the window.
                    if (menuSlidingUp && GameScreen.selectedIndex >= 2) {
                        menuScrollY = menuScrollY - 3;
                        if (menuScrollY <= 18 * (GameScreen.selectedIndex - 2)) {
                            if (GameScreen.selectedIndex == 0) {
                                menuScrollY = 0;
                            }
                            menuSlidingUp = false;
                            menuSettled = true;
                        } else {
                            menuSettled = false;
                        }
                    }
                }
                break;
        }
    }

    public void paintIntro(Graphics graphics) {
        if (guardKey6 != Checksums.keys[6]) {
            return;
        }
        graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
        // The backdrop is drawn at the origin and again through drawImageRegion at x 120, using
        // a 120 by 320 region.
        graphics.drawImage(GameScreen.screenImages[0], 0, 0, 20);
        GameScreen.drawImageRegion(graphics, 0, 0, 120, 320, 120, 0, GameScreen.screenImages[0]);
        graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
        graphics.drawImage(GameScreen.screenImages[2], 53, 40, 20);
        // The window opens from the centre by focusIndex on each side, clamped to x 70..157: at
        // focusIndex 10 it spans 103 to 125, and from 43 on it is fully open.
        int left = 113 - focusIndex;
        int right = 115 + focusIndex;
        int clipRight = right < 157 ? right : 157;
        int clipLeft = left > 70 ? left : 70;
        graphics.setClip(clipLeft, 191, clipRight - clipLeft, 68);
        graphics.setColor(3686);
        graphics.fillRect(85, 203, 73, 49);
        graphics.drawImage(GameScreen.screenImages[3], 85, 191, 20);
        graphics.drawImage(GameScreen.screenImages[3], 85, 253, 20);
        for (int row = 0; row < 3; row++) {
            GameScreen.drawOutlinedText(graphics, menuLabels[row], 89, 108 + (row * 17) + 90, 20, 6436877, 16777215);
        }
        graphics.drawImage(GameScreen.screenImages[1], clipLeft, 193, 20);
        GameScreen.drawImageRegion(graphics, 0, 0, 15, 66, clipRight, 193, GameScreen.screenImages[1]);
    }

    public void paintSettings(Graphics graphics) {
        if (guardKey5 != Checksums.keys[5]) {
            return;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        String[] actions = { "\u8bbe\u7f6e", "\u8fd4\u56de" };
        graphics.setFont(mediumFont);
        // Only the music label matching musicEnabled is drawn, uiTexts[12] when on and uiTexts[11]
        // when off, plus two captions in the bottom corners; the page has no cursor.
        if (GameScreen.musicEnabled) {
            GameScreen.drawOutlinedText(graphics, GameScreen.uiTexts[12], renderer.screenWidth / 2 - (font.getHeight() * 2), 60, 20, 16777215, 6436877);
        } else {
            GameScreen.drawOutlinedText(graphics, GameScreen.uiTexts[11], renderer.screenWidth / 2 - (font.getHeight() * 2), 60, 20, 16777215, 6436877);
        }
        GameScreen.drawOutlinedText(graphics, actions[0], 20, renderer.screenHeight - 20, 20, 16777215, 6436877);
        GameScreen.drawOutlinedText(graphics, actions[1], renderer.screenWidth - 40, renderer.screenHeight - 20, 20, 16777215, 6436877);
    }

    void paintScreen(Graphics graphics) {
        if (guardKey1 != Checksums.keys[1]) {
            return;
        }
        graphics.setFont(font);
        switch(titlePage) {
            case 1:
                paintIntro(graphics);
                break;
            case 2:
                // On the main menu focusIndex is a colour counter cycling 0 to 4, one step per
                // painted frame.
                focusIndex = focusIndex == 4 ? 0 : focusIndex + 1;
                if (focusIndex > 4) {
                    focusIndex = 0;
                }
                graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
                graphics.drawImage(GameScreen.screenImages[0], 0, 0, 20);
                GameScreen.drawImageRegion(graphics, 0, 0, 120, 320, 120, 0, GameScreen.screenImages[0]);
                graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
                graphics.drawImage(GameScreen.screenImages[2], 53, 40, 20);
                graphics.setColor(3686);
                graphics.fillRect(85, 203, 73, 49);
                graphics.drawImage(GameScreen.screenImages[3], 85, 191, 20);
                graphics.drawImage(GameScreen.screenImages[3], 85, 253, 20);
                graphics.drawImage(GameScreen.screenImages[1], 70, 193, 20);
                GameScreen.drawImageRegion(graphics, 0, 0, 15, 66, 157, 193, GameScreen.screenImages[1]);
                for (int row = 0; row < 6; row++) {
                    // The clip is set for every row so rows scrolled outside the 52-pixel window
                    // at y 200 are cut off.
                    graphics.setClip(85, 200, 74, 52);
                    graphics.setColor(palette[focusIndex % 6]);
                    if (row == GameScreen.selectedIndex) {
                        // Row y is 197 + 18 * row minus the scroll offset; for example, row 4 with
                        // menuScrollY 36 lands at y 233, inside the clip from 200 to 252.
                        GameScreen.drawOutlinedText(graphics, menuLabels[row], 89, 107 + (row * 18) - menuScrollY + 90, 20, palette[focusIndex % 6], 16777215);
                    } else {
                        GameScreen.drawOutlinedText(graphics, menuLabels[row], 89, 107 + (row * 18) - menuScrollY + 90, 20, 6436877, 16777215);
                    }
                }
                break;
            case 4:
            case 5:
                {
                    String text = null;
                    if (titlePage == 5) {
                        text = GameScreen.dialogLines[0];
                    } else if (titlePage == 4) {
                        text = GameScreen.dialogLines[1];
                    }
                    GameScreen.drawPanel(graphics, 0, 0, renderer.screenWidth, renderer.screenHeight, 14217464);
                    // drawParagraph lays out the text inside textBounds from offset selectedIndex
                    // and returns whether more remains; then a pointer is drawn, otherwise the
                    // back caption uiTexts[9]. Page 5 shows dialogLines[0] and page 4
                    // dialogLines[1].
                    moreText = GameScreen.drawParagraph(graphics, textBounds, text, GameScreen.selectedIndex);
                    if (moreText) {
                        GameScreen.drawPointer(graphics, renderer.screenWidth / 2 - 5, renderer.screenHeight - 8, 20592);
                        animFrame = animFrame != 5 ? ++animFrame : 0;
                    } else {
                        GameScreen.drawOutlinedText(graphics, GameScreen.uiTexts[9], renderer.screenWidth - 45, renderer.screenHeight - 30, 20, GameScreen.textColor, GameScreen.textShadowColor);
                    }
                }
                break;
            case 8:
                {
                    GameScreen.drawPanel(graphics, 0, 0, renderer.screenWidth, renderer.screenHeight, 14217464);
                    GameScreen.drawOutlinedText(graphics, GameScreen.uiTexts[25], renderer.screenWidth / 2, renderer.screenHeight / 2, 17, GameScreen.textColor, GameScreen.textShadowColor);
                    GameScreen.drawOutlinedText(graphics, GameScreen.uiTexts[9], renderer.screenWidth - 45, renderer.screenHeight - 35, 20, GameScreen.textColor, GameScreen.textShadowColor);
                }
                break;
            case 9:
                {
                    GameScreen.drawPanel(graphics, 0, 0, renderer.screenWidth, renderer.screenHeight, 14217464);
                    for (int row = 0; row < recordTextIds.length; row++) {
                        graphics.setColor(0);
                        // Each record name is drawn twice, black and then one pixel right and down
                        // in the highlight or plain colour, giving a shadow. Rows are 25 px apart,
                        // starting 50 px below the top of a centred screenImages[0].
                        graphics.drawString(GameScreen.uiTexts[recordTextIds[row]], 115, (row * 25) + ((renderer.screenHeight - GameScreen.screenImages[0].getHeight()) >> 1) + 50, 17);
                        if (GameScreen.selectedIndex == row) {
                            graphics.setColor(16568132);
                        } else {
                            graphics.setColor(13873798);
                        }
                        graphics.drawString(GameScreen.uiTexts[recordTextIds[row]], 116, (row * 25) + ((renderer.screenHeight - GameScreen.screenImages[0].getHeight()) >> 1) + 51, 17);
                    }
                }
                break;
            case 11:
                {
                    paintSettings(graphics);
                }
                break;
        }
    }

    void enterGameMenu() {
        if (guardKey0 != Checksums.keys[0]) {
            return;
        }
        // Loads the images for phase 4 and resets every menu cursor; the music label is resynced
        // because music may have been toggled from the title or on resume.
        renderer.loadGameMenuImages(4);
        GameScreen.selectedIndex = 0;
        GameScreen.currentPage = 0;
        focusRow = 0;
        GameScreen.pageTotal = 0;
        itemCell = 0;
        gameMenuPage = 1;
        if (GameScreen.musicEnabled) {
            systemMenuTextIds[1] = 12;
        } else {
            systemMenuTextIds[1] = 11;
        }
    }

    void resetSelection() {
        if (guardKey6 != Checksums.keys[6]) {
            return;
        }
        // Drops dialogLines, so each caller that returns to play reloads them with loadDialog(1)
        // right after.
        GameScreen.dialogLines = null;
        GameScreen.currentPage = 0;
        GameScreen.pageTotal = 0;
        scrollOffset = baseOffset;
        GameScreen.selectedIndex = 0;
        itemCell = 0;
        focusRow = 0;
        cursorSlot = savedSlot;
    }

    /**
     * statType 0 adds the flat bonus to defense and 1 (the weapon of equipment[0]) to attack; any other
     * value only scales attack and defense.
     */
    void applyStatBonus(int statType, int index, int prevIndex) {
        if (guardKey3 != Checksums.keys[3]) {
            return;
        }
        int baseValue = 0;
        if (statType == 0) {
            baseValue = gameState.defense;
        } else if (statType == 1) {
            baseValue = gameState.attack;
        }
        if (prevIndex != -1) {
            // With a previously equipped item only the difference between the two rows is applied,
            // so swapping items never stacks bonuses. Column 6 is a flat amount; columns 7 and 8
            // are scaled by a percentage with integer division. For example, old column 7 = 10,
            // new = 25 and attack = 80 give attack += 15 * 80 / 100 = 12; a negative difference
            // truncates toward zero.
            baseValue += GameScreen.itemTable[index][6] - GameScreen.itemTable[prevIndex][6];
            gameState.attack += (GameScreen.itemTable[index][7] - GameScreen.itemTable[prevIndex][7]) * gameState.attack / 100;
            gameState.defense += (GameScreen.itemTable[index][8] - GameScreen.itemTable[prevIndex][8]) * gameState.defense / 100;
        } else {
            baseValue += GameScreen.itemTable[index][6];
            gameState.attack += GameScreen.itemTable[index][7] * gameState.attack / 100;
            gameState.defense += GameScreen.itemTable[index][8] * gameState.defense / 100;
        }
        if (statType == 0) {
            gameState.defense = baseValue;
        } else if (statType == 1) {
            gameState.attack = baseValue;
        }
    }

    /**
     * itemMode holds the sub-mode read by handleBagKey (4 for the option list, 5 for the bag
     * grid, 6 for the confirm step), and index becomes the cursor position for that mode.
     */
    void setMode(int index, byte code) {
        if (guardKey1 != Checksums.keys[1]) {
            return;
        }
        itemMode = code;
        GameScreen.selectedIndex = index;
    }

    void handleGameMenuKey(int key) {
        if (guardKey5 != Checksums.keys[5]) {
            return;
        }
        switch(gameMenuPage) {
            case 1:
                switch(key) {
                    case -2:
                        // Up and down move the cursor through the GameScreen helpers, limited to
                        // the five rows.
                        GameScreen.moveCursorUp(gameMenuTextIds.length - 1, 0);
                        break;
                    case -1:
                        GameScreen.moveCursorDown(0, gameMenuTextIds.length - 1);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        switch(GameScreen.selectedIndex) {
                            case 0:
                                resetSelection();
                                gameMenuPage = 7;
                                renderer.loadSubMenuImages(0);
                                break;
                            case 2:
                                gameMenuPage = 2;
                                renderer.loadSubMenuImages(1);
                                break;
                            case 3:
                                gameMenuPage = 3;
                                break;
                            case 1:
                                gameMenuPage = 14;
                                break;
                            case 4:
                                resetSelection();
                                renderer.loadScreenImages(GameScreen.loadedImageSet, 2);
                                if (GameScreen.dialogLines == null) {
                                    GameScreen.loadDialog(1);
                                }
                                setPhase((byte) 2);
                                break;
                        }
                        GameScreen.selectedIndex = 0;
                        break;
                    case -7:
                        resetSelection();
                        // The right soft key closes the menu: menu images are released, the play
                        // images and dialog reloaded, and phase 2 entered.
                        for (int i = 0; i < GameScreen.gameMenuImages.length; i++) {
                            GameScreen.gameMenuImages[i] = null;
                        }
                        System.gc();
                        renderer.loadScreenImages(GameScreen.loadedImageSet, 2);
                        if (GameScreen.dialogLines == null) {
                            GameScreen.loadDialog(1);
                        }
                        setPhase((byte) 2);
                        break;
                }
                break;
            case 2:
                if (key == -7) {
                    resetSelection();
                    // Leaving the task page releases screenImages[0], which that page draws from.
                    GameScreen.screenImages[0] = null;
                    System.gc();
                    gameMenuPage = 1;
                    GameScreen.selectedIndex = 0;
                }
                break;
            case 3:
                switch(key) {
                    case -2:
                        GameScreen.moveCursorUp(systemMenuTextIds.length - 1, 0);
                        break;
                    case -1:
                        GameScreen.moveCursorDown(0, systemMenuTextIds.length - 1);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        switch(GameScreen.selectedIndex) {
                            case 0:
                                gameMenuPage = 12;
                                break;
                            case 3:
                                {
                                    // Quit to title: progress is reset first; phase and titlePage
                                    // are set after switchScene because enterTitle sets titlePage
                                    // to 1, so the main menu shows rather than the intro.
                                    resetGame();
                                    switchScene(sceneTitleMenu);
                                    phase = 1;
                                    titlePage = 2;
                                }
                                break;
                            case 1:
                                if (GameScreen.musicEnabled) {
                                    systemMenuTextIds[1] = 11;
                                    titleMenuTextIds[4] = 11;
                                    GameScreen.stopMusic();
                                    GameScreen.musicEnabled = false;
                                } else {
                                    systemMenuTextIds[1] = 12;
                                    titleMenuTextIds[4] = 12;
                                    GameScreen.musicEnabled = true;
                                    GameScreen.startMusic();
                                }
                                break;
                            case 2:
                                gameMenuPage = 8;
                                break;
                        }
                        break;
                    case -7:
                        resetSelection();
                        gameMenuPage = 1;
                        GameScreen.selectedIndex = 0;
                        break;
                }
                break;
            case 8:
                switch(key) {
                    case -7:
                        resetSelection();
                        gameMenuPage = 3;
                        GameScreen.selectedIndex = 0;
                        break;
                    case -2:
                        GameScreen.selectedIndex = moreText ? ++GameScreen.selectedIndex : GameScreen.selectedIndex;
                        break;
                    case -1:
                        GameScreen.selectedIndex = GameScreen.selectedIndex > 0 ? --GameScreen.selectedIndex : 0;
                        break;
                }
                break;
            case 12:
                switch(key) {
                    case -2:
                        GameScreen.moveCursorUp(recordTextIds.length - 1, 0);
                        break;
                    case -1:
                        GameScreen.moveCursorDown(0, recordTextIds.length - 1);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Saves under the highlighted record name; on success saveToRecord
                        // switches to page 10, whose any-key handler returns to the system page.
                        saveToRecord(GameScreen.uiTexts[GameScreen.selectedIndex + 36]);
                        break;
                    case -7:
                        resetSelection();
                        gameMenuPage = 3;
                        GameScreen.selectedIndex = 0;
                        break;
                }
                break;
            case 10:
                if (key != 0) {
                    gameMenuPage = 3;
                }
                break;
            case 14:
                if (key == -7) {
                    gameMenuPage = 1;
                }
                break;
            case 7:
                handleBagKey(key);
                break;
        }
    }

    void handleBagKey(int key) {
        if (guardKey1 != Checksums.keys[1]) {
            return;
        }
        switch(itemMode) {
            case 6:
                {
                    switch(key) {
                        case -6:
                            // The left soft key discards the item only if it is not equipped;
                            // both soft keys return to the bag grid with itemCell still
                            // selected.
                            if (!isAssigned(itemCell)) {
                                gameState.clearSlot(itemCell);
                            }
                            setMode(itemCell, (byte) 5);
                            break;
                        case -7:
                            {
                                setMode(itemCell, (byte) 5);
                            }
                            break;
                    }
                }
                break;
            case 4:
                handleItemOptionKey(key);
                break;
            case 5:
                {
                    int count = GameState.slotTable.length;
                    switch(key) {
                        case -2:
                            // The bag grid is six columns wide: up and down move by 6 and stay in
                            // range, and left and right step by one. For example, with 20 cells a
                            // down press from 13 moves to 19, but from 14 it stays. Every move
                            // copies the selection into itemCell and restores scrollOffset to
                            // baseOffset.
                            if (GameScreen.selectedIndex < count - 6) {
                                GameScreen.selectedIndex += 6;
                            }
                            itemCell = GameScreen.selectedIndex;
                            scrollOffset = baseOffset;
                            break;
                        case -1:
                            if (GameScreen.selectedIndex >= 6) {
                                GameScreen.selectedIndex -= 6;
                            }
                            itemCell = GameScreen.selectedIndex;
                            scrollOffset = baseOffset;
                            break;
                        // Right and left step one cell through the GameScreen cursor helpers,
                        // limited to count - 1; every move also restarts the caption scroll.
                        case -4:
                            GameScreen.moveCursorUp(count - 1, 0);
                            itemCell = GameScreen.selectedIndex;
                            scrollOffset = baseOffset;
                            break;
                        case -3:
                            GameScreen.moveCursorDown(0, count - 1);
                            itemCell = GameScreen.selectedIndex;
                            scrollOffset = baseOffset;
                            break;
                        case -6:
                        case -5:
                        case KEY_NUM5:
                            // Bag cells whose column 0 is -1 cannot be opened. A valid entry
                            // switches to the three-option mode with its cursor at focusRow.
                            if (GameState.slotTable[itemCell][0] != -1) {
                                itemCell = GameScreen.selectedIndex;
                                setMode(focusRow, (byte) 4);
                            }
                            break;
                        case -7:
                            gameMenuPage = 1;
                            GameScreen.selectedIndex = 0;
                            break;
                    }
                }
                break;
        }
    }

    void handleItemOptionKey(int key) {
        if (guardKey2 != Checksums.keys[2]) {
            return;
        }
        int optionCount = 3;
        switch(key) {
            case -4:
                GameScreen.moveCursorUp(optionCount - 1, 0);
                focusRow = GameScreen.selectedIndex;
                break;
            case -3:
                GameScreen.moveCursorDown(0, optionCount - 1);
                focusRow = GameScreen.selectedIndex;
                break;
            case -5:
            case -6:
            case KEY_NUM5:
                {
                    // itemIndex is the item row of the chosen cell, and item code column 0 picks
                    // the action: below 10 a consumable used up at once, 10 to 39 gear that needs
                    // the level in column 4, 40 to 69 a weapon, 70 and up nothing.
                    int itemIndex = GameState.slotTable[itemCell][0];
                    switch(focusRow) {
                        case 0:
                            if (GameScreen.itemTable[itemIndex][0] >= 0 && GameScreen.itemTable[itemIndex][0] < 10) {
                                // slotTable column 1 selects the effect: 1 restores MP (column 4),
                                // 2 restores HP (column 5), 3 both; any other value restores
                                // nothing but still uses up the item.
                                switch(GameState.slotTable[itemCell][1]) {
                                    case 1:
                                        gameState.healMp(GameScreen.itemTable[itemIndex][4]);
                                        break;
                                    case 2:
                                        gameState.healHp(GameScreen.itemTable[itemIndex][5]);
                                        break;
                                    case 3:
                                        gameState.healMp(GameScreen.itemTable[itemIndex][4]);
                                        gameState.healHp(GameScreen.itemTable[itemIndex][5]);
                                        break;
                                }
                                gameState.clearSlot(itemCell);
                                setMode(itemCell, (byte) 5);
                            } else if (GameScreen.itemTable[itemIndex][0] < 40) {
                                if (gameState.level >= GameScreen.itemTable[itemIndex][4]) {
                                    short slot = GameScreen.itemTable[itemIndex][1];
                                    // The current occupant is looked up before equipment[slot] is
                                    // overwritten, so applyStatBonus receives the outgoing item
                                    // and can subtract its bonus. A prevIndex of -1 means the slot
                                    // was empty.
                                    int prevIndex = GameScreen.findItemIndex(GameState.equipment[slot]);
                                    // equipment keeps the item id at [slot] and the owning bag cell
                                    // index at [slot + 5], so slot values must stay below 5.
                                    GameState.equipment[slot + 5] = (byte) itemCell;
                                    applyStatBonus(0, itemIndex, prevIndex);
                                    GameState.equipment[slot] = (byte) GameScreen.itemTable[itemIndex][0];
                                    setMode(itemCell, (byte) 5);
                                }
                            } else if (GameScreen.itemTable[itemIndex][0] < 70) {
                                // Weapons skip the level check and always go in equipment[0], with
                                // their bag cell in equipment[5]; their bonus is applied through
                                // the attack path of applyStatBonus.
                                int index = GameScreen.findItemIndex(GameState.equipment[0]);
                                applyStatBonus(1, itemIndex, index);
                                GameState.equipment[5] = (byte) itemCell;
                                GameState.equipment[0] = (byte) GameScreen.itemTable[itemIndex][0];
                                setMode(itemCell, (byte) 5);
                            }
                            break;
                        case 1:
                            {
                                itemMode = 6;
                            }
                            break;
                        case 2:
                            setMode(itemCell, (byte) 5);
                            break;
                    }
                }
                break;
            case -7:
                setMode(itemCell, (byte) 5);
                break;
            default:
                break;
        }
    }
	static byte pointerFrame;
	static int aimDirection;
	static boolean scrollDone;

	// Compared against Checksums.values; on a mismatch drawing and input are skipped.
	public static int check0 = 64257;
	public static int check1 = 22385;
	public static int check2 = 56730;
	public static int check3 = 13331;
	public static int check4 = 35468;

	void drawMenu(Graphics g) {
		if (check2 != Checksums.values[2]) {
			return;
		}
		try {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			g.drawImage(GameScreen.screenImages[2], 36, 16, 20);
			renderer.drawImageRegion(g, 0, 0, 86, 239, 120, 16, GameScreen.screenImages[2]);

			// coinSpinTick runs 0..3*frameDivisor, so coinSpinTick*2/frameDivisor stays within 0..6 and the +1 read
			// reaches coinFrames[7]; coinFrames needs at least 8 entries and frameDivisor must not be zero.
			coinSpinTick = (coinSpinTick == 3 * frameDivisor) ? 0 : coinSpinTick + 1;
			// coinFrames is read as an (x, width) pair; the y offset 128 - w/2 - 60 + 36 = 104 - w/2
			// centres each frame on 104, e.g. w=20 gives 94.
			renderer.drawImageRegion(g, coinFrames[coinSpinTick * 2 / frameDivisor], 0,
					coinFrames[coinSpinTick * 2 / frameDivisor + 1], 13, 128
							- coinFrames[coinSpinTick * 2 / frameDivisor + 1] / 2 - 60 + 36, 18,
					GameScreen.mainMenuImages[4]);
			// The money amount is drawn with digit images from screenImages[0] at (116, 21).
			renderer.drawNumber(g, gameState.money, 116, 21, 5, 7, GameScreen.screenImages[0]);
		} catch (Exception e) {
			System.out.println("drawMenu err :" + e);
		}
	}

	void drawSlots(Graphics g) {
		if (check0 != Checksums.values[0]) {
			return;
		}
		drawMenu(g);
		// Bag grid: cell i sits at column i % 6 and row i / 6, 27 px apart, so cell 8 is at x 95.
		// A cell whose index appears in equipment[5..9] gets a filled square behind its icon; the
		// icon frame is slotTable column 2 minus 1.
		for (int i = 0; i < GameState.slotTable.length; i++) {

			if (GameState.slotTable[i][0] == -1)
				continue;

			for (int j = 5; j < 10; j++) {

				if (GameState.equipment[j] == -1)
					continue;

				if (GameState.equipment[j] == i) {
					g.setClip((i % 6 * 27) + 41, (i / 6 * 27) + 41 - 4, 24, 24);
					g.setColor(0xceff);
					g.fillRect((i % 6 * 27) + 41, (i / 6 * 27) + 41 - 4, 24, 24);
				}
			}
			renderer.drawTiledImageClipped(g, (i % 6 * 27) + 41,
					(i / 6 * 26) + 38, 24, 24, GameState.slotTable[i][2] - 1, GameScreen.screenImages[1]);
		}
	}

	void drawGameMenu(Graphics g) {
		if (check4 != Checksums.values[4]) {
			return;
		}
		// progress marker reported by the error message below
		int x = 0;
		drawBackground(g);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		try {

			switch (gameMenuPage) {

			case 1:
				// Main list: five rows 22 px apart from y 78; the selected one gets the animated
				// cursor 17 px left of its label.
				for (int i = 0; i < gameMenuTextIds.length; i++) {
					if (GameScreen.selectedIndex == i) {
						// animFrame cycles 0,1,2 and is shared by pages 1, 3 and 12, so the cursor
						// animation continues across page changes.
						animFrame = (byte) ((animFrame >= 2) ? 0
								: animFrame + 1);
						renderer
								.drawTiledImageClipped(g, 58,
										(i * 22) - 4 + 60 + 22, 15, 15, animFrame,
										GameScreen.mainMenuImages[2]);
					}
					g.setClip(0, 0, 240, 320);
					renderer.drawOutlinedText(g, GameScreen.uiTexts[gameMenuTextIds[i]], 75, 57 + i
							* 22 + 21, 20, 0xfccf44, 0x441100);
				}
				renderer.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenHeight - 35, 20,
						0xfccf44, 0x441100);
				renderer.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenWidth - 15,
						GameScreen.screenHeight - 35, 24, 0xfccf44, 0x441100);
				break;

			case 2:
				g.drawImage(GameScreen.screenImages[0], 35, 20, 20);
				renderer.drawImageRegion(g, 0, 0, 101, 25, 106, 20, GameScreen.screenImages[0]);
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.drawImage(GameScreen.screenImages[1], 35, 45, 20);
				renderer.drawImageRegion(g, 0, 0, 32, 63, 67, 45, GameScreen.screenImages[1]);
				g.setClip(0, 0, 240, 320);

				// Task page: with an active task its info is shown, and drawing also moves
				// taskStates much as tryUnlock cases 1 and 2 do. With none active, the first
				// matching pair of task states picks a fixed info block and picture; otherwise a
				// plain text is drawn.
				int selected = findActiveTask();
				if (selected != -1) {
					if (GameState.taskStates[0] >= 1 && GameState.taskStates[1] == 1) {
						GameState.taskStates[0] = 2;
						selected = 1;
					}
					if (GameState.taskStates[1] == 2 && GameState.taskStates[2] == 0) {
						GameState.taskStates[2] = 1;
						selected = 2;
					}
					drawInfo(g, selected);
					// gameMenuImages is indexed by task number, except task 17, which uses picture
					// 2.
					if (selected == 17) {
						g.drawImage(GameScreen.gameMenuImages[2], 39, 50, 20);
					} else if (selected == 1) {
						g.drawImage(GameScreen.gameMenuImages[1], 39, 50, 20);
					} else {
						g.drawImage(GameScreen.gameMenuImages[selected], 39, 50, 20);
					}
					if (Enemy.killCount != 0) {
						String s = GameScreen.uiTexts[55] + Enemy.killCount;
						renderer.drawWrappedText(g, s, 20, 155, 20, 0xfccf44,
								0x441100, GameScreen.screenWidth - 40);
					}
				} else if (GameState.taskStates[2] == 2 && GameState.taskStates[3] == 0) {
					g.drawImage(GameScreen.gameMenuImages[2], 39, 50, 20);
					drawInfo(g, 2);
				} else if (GameState.taskStates[3] == 2 && GameState.taskStates[4] == 0) {
					g.drawImage(GameScreen.gameMenuImages[2], 39, 50, 20);
					drawInfo(g, 16);
				} else if (GameState.taskStates[5] == 2 && GameState.taskStates[6] == 0) {
					g.drawImage(GameScreen.gameMenuImages[2], 39, 50, 20);
					drawInfo(g, 15);
				} else if (GameState.taskStates[6] == 2 && GameState.bossDefeated[2] == 0) {
					g.drawImage(GameScreen.gameMenuImages[11], 39, 50, 20);
					drawInfo(g, 14);
				} else if (GameState.taskStates[7] == 0 && GameState.bossDefeated[2] == 1) {
					g.drawImage(GameScreen.gameMenuImages[2], 39, 50, 20);
					drawInfo(g, 13);
				} else if (GameState.taskStates[7] == 2 && GameState.taskStates[8] == 0) {
					g.drawImage(GameScreen.gameMenuImages[7], 39, 50, 20);
					drawInfo(g, 7);
				} else if (GameState.taskStates[8] == 2 && GameState.taskStates[9] == 0) {
					g.drawImage(GameScreen.gameMenuImages[8], 39, 50, 20);
					drawInfo(g, 8);
				} else if (GameState.bossDefeated[3] == 1 && GameState.taskStates[10] == 0) {
					g.drawImage(GameScreen.gameMenuImages[7], 39, 50, 20);
					drawInfo(g, 12);
				} else if (GameState.taskStates[10] == 2 && GameState.taskStates[11] == 0) {
					g.drawImage(GameScreen.gameMenuImages[0], 39, 50, 20);
					drawInfo(g, 10);
				} else if (GameState.taskStates[3] == 2 && GameState.taskStates[4] == 0) {
					renderer.drawWrappedText(g, GameScreen.uiTexts[72], 20, 60, 20,
							0xfccf44, 0x441100, GameScreen.screenWidth - 40);
				} else {
					renderer.drawWrappedText(g, GameScreen.uiTexts[0], 20, 60, 20,
							0xfccf44, 0x441100, GameScreen.screenWidth - 40);
				}
				renderer.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenWidth - 60,
						GameScreen.screenHeight - 35, 20, 0xfccf44, 0x441100);
				renderer.drawOutlinedText(g, GameScreen.uiTexts[70], 60, GameScreen.screenHeight - 35, 24,
						0xfccf44, 0x441100);
				break;

			case 3:
				// System page: four rows, the music label at row 1 coming from systemMenuTextIds
				// so it follows the toggle.
				for (int i = 0; i < systemMenuTextIds.length; i++) {

					if (GameScreen.selectedIndex == i) {
						animFrame = (byte) ((animFrame >= 2) ? 0
								: animFrame + 1);
						renderer.drawTiledImageClipped(g, 68, (i * 22) - 2 + 64
								+ 31, 15, 15, animFrame, GameScreen.mainMenuImages[2]);
					}
					g.setClip(0, 0, 240, 320);
					renderer.drawOutlinedText(g, GameScreen.uiTexts[systemMenuTextIds[i]], 85, i * 22
							+ 60 + 32, 20, 0xfccf44, 0x441100);
				}
				renderer.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenHeight - 35, 20,
						0xfccf44, 0x441100);
				renderer.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenWidth - 15,
						GameScreen.screenHeight - 35, 24, 0xfccf44, 0x441100);
				break;

			case 7:

				// itemCell must index a valid slotTable row before any error case runs.
				int cell = GameState.slotTable[itemCell][0];
				drawSlots(g);
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				switch (itemMode) {

				case 6:

					renderer.drawPanel(g, 0, GameScreen.screenHeight - 40, GameScreen.screenWidth, 30, 0xd8f0f8);

					renderer.drawDialogText(g, GameScreen.uiTexts[14]);

					break;

				case 4:
					short itemCode = GameScreen.itemTable[cell][0];

					for (int i = 0; i < 3; i++) {

						int buttonFrame;

						// Only item codes in this hero class's block of four, e.g. 44..47 when heroClass
						// is 1, enable the first button; otherwise it is drawn with frame 8 and
						// the selection moves to index 1.
						if (itemCode >= 40 && itemCode <= 70 && i == 0) {
							if (itemCode >= 40 + (heroClass * 4)
									&& itemCode <= 43 + (heroClass * 4)) {

								buttonFrame = (i == focusRow) ? i + 2 : i + 8;

							} else {

								if (focusRow == 0) {
									focusRow = 1;
									GameScreen.selectedIndex = 1;
								}

								buttonFrame = 8;
							}
						} else {
							// Item codes 25, 26 and 80 also keep the selection off the first button.
							if ((focusRow == 0)
									&& (itemCode == 25 || itemCode == 26 || itemCode == 80)) {
								focusRow = 1;
								GameScreen.selectedIndex = 1;
							}

							buttonFrame = (i == focusRow) ? i + 3 : i + 9;
						}

						renderer.drawTiledImageClipped(g, 22 + (i * 40)
								+ 35, 274, 27, 13, buttonFrame, GameScreen.mainMenuImages[3]);
					}

					break;

				case 5:

					if (cell != -1) {

						String message = GameScreen.dialogLines[GameState.slotTable[itemCell][3]];

						// The caption scrolls left 3 px per frame; copies are len * 15 px apart,
						// and width / spacing + 2 of them cover the clip. A 6-character text gives
						// 90 px spacing and 4 copies. The offset wraps to 0 once one copy has
						// scrolled by.
						int count = (GameScreen.screenWidth / (message.length() * 15)) + 2;

						scrollOffset += 3;

						g.setClip(15, GameScreen.screenHeight - 45, GameScreen.screenWidth - 35, 35);
						g.setColor(0xffffff);

						for (int i = 0; i < count; i++) {
							g.setColor(0xfccf44);
							g.drawString(message,
									(i * (message.length() * 15))
											- scrollOffset, 275, 20);
							if (scrollOffset >= (message.length() * 15)) {
								scrollOffset = 0;
								g.setColor(0xfccf44);
								g
										.drawString(message, (i
												* (message.length() * 15)) - (scrollOffset),
												275, 20);
							}
						}

					}

					// blinkIndex cycles 0..3 on the grid cursor, placed with the same 27 px pitch
					// as the cells.
					blinkIndex = (blinkIndex == 3) ? 0 : blinkIndex + 1;
					renderer.drawTiledImageClipped(g, 26 + 15 + ((itemCell % 6) * 27),
							38 + ((itemCell / 6) * 27), 24, 24, blinkIndex, GameScreen.mainMenuImages[1]);
					break;

				default:
					break;
				}
				break;

			case 8:
				renderer.drawPanel(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 0xd8f0f8);
				moreText = GameScreen
						.drawParagraph(g, textBounds, message, GameScreen.selectedIndex);
				if (moreText) {
					renderer.drawPointer(g, (GameScreen.screenWidth / 2) - 5, GameScreen.screenHeight - 8,
							0x5070);
					// pointerFrame cycles 0..5 only while drawParagraph reports more text.
					pointerFrame = (pointerFrame != 5) ? ++pointerFrame : 0;
				} else {
					renderer.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenWidth - 50,
							GameScreen.screenHeight - 30, 20, GameScreen.textColor,
							GameScreen.textShadowColor);
				}

				break;

			case 10:
				renderer.drawOutlinedText(g, GameScreen.uiTexts[18], 118,
						(GameScreen.screenHeight >> 1) - 20, 17, 0xfccf44, 0x441100);
				break;

			case 12:
				// Record list for saving, laid out like the system page with the cursor 16 px left
				// of each name.
				for (int i = 0; i < recordTextIds.length; i++) {

					if (GameScreen.selectedIndex == i) {
						animFrame = (byte) ((animFrame >= 2) ? 0
								: animFrame + 1);
						renderer.drawTiledImageClipped(g, 64,
								(i * 22) - 2 + 64 + 31, 15, 15, animFrame,
								GameScreen.mainMenuImages[2]);
					}
					g.setClip(0, 0, 240, 320);
					renderer.drawOutlinedText(g, GameScreen.uiTexts[recordTextIds[i]], 80, i * 22
							+ 60 + 32, 20, 0xfccf44, 0x441100);
				}
				renderer.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenHeight - 35, 20,
						0xfccf44, 0x441100);
				renderer.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenWidth - 15,
						GameScreen.screenHeight - 35, 24, 0xfccf44, 0x441100);
				break;

			case 14:
				x = 1;
				String[] statTexts = new String[7];
				x = 2;
				// classTexts holds four entries per hero class; the first of each group is shown
				// here.
				statTexts[0] = GameState.classTexts[heroClass * 4];
				statTexts[1] = "" + gameState.level;
				statTexts[2] = "" + gameState.expAccum + " / " + gameState.expToNext;
				statTexts[3] = "" + gameState.hp + " / " + gameState.maxHp;
				statTexts[4] = "" + gameState.mp + " / " + gameState.maxMp;
				statTexts[5] = "" + gameState.attack;
				statTexts[6] = "" + gameState.defense;
				x = 3;
				for (int i = 0; i < 7; i++) {
					// Seven label and value rows 22 px apart from y 30: labels uiTexts[58..64]
					// left-aligned at x 62, values right-aligned (anchor 24, TOP | RIGHT) at x
					// 170.
					renderer.drawOutlinedText(g, GameScreen.uiTexts[58 + i], 62, i * 22
							+ 30, 20, 0xfccf44, 0x441100);
					renderer
							.drawOutlinedText(g, statTexts[i], 170, i * 22 + 30, 24,
									0xfccf44, 0x441100);
				}
				x = 4;
				renderer.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenHeight - 35, 20,
						0xfccf44, 0x441100);
				renderer.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenWidth - 15,
						GameScreen.screenHeight - 35, 24, 0xfccf44, 0x441100);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			System.out.println("drawgamemenu error " + e + " bug :" + x
					+ "  playerMode :" + heroClass);
		}
	}

	/**
	 * hints is laid out in blocks of 18: title at id, second text at 18+id, third at 36+id, so
	 * id must be 0..17.
	 */
	void drawInfo(Graphics g, int id) {
		if (check3 != Checksums.values[3]) {
			return;
		}
		String infoText = GameState.hints[id];
		// Title centred at y 22, then uiTexts[54] and the second text from x 102 beside the
		// picture, uiTexts[52] at y 115, and the third text below it at full width.
		renderer.drawOutlinedText(g, infoText, (GameScreen.screenWidth >> 1), 22, 17, 0xfccf44, 0x441100);

		infoText = GameScreen.uiTexts[54];
		renderer.drawWrappedText(g, infoText, 102, 50, 20, 0xfccf44, 0x441100, GameScreen.screenWidth
				- 40);

		infoText = GameState.hints[18 + id];
		renderer.drawWrappedText(g, infoText, 102, 72, 20, 0xfccf44, 0x441100,
				GameScreen.screenWidth - 120);

		renderer.drawOutlinedText(g, GameScreen.uiTexts[52], (GameScreen.screenWidth >> 1), 115, 17, 0xfccf44, 0x441100);

		infoText = GameState.hints[36 + id];
		renderer.drawWrappedText(g, infoText, 20, 130, 20, 0xfccf44, 0x441100, GameScreen.screenWidth
				- 40);
	}

	static int findActiveTask() {
		if (check1 != Checksums.values[1]) {
			return 0;
		}
		// Returns the lowest task index in state 1, or -1 when none is active; the loading screen
		// and the task page both use it.
		for (int i = 0; i < GameState.taskStates.length; i++)
			if (GameState.taskStates[i] == 1)
				return i;
		return -1;
	}

	/**
	 * Scene 0 ignores i and uses GameState.activeStage.
	 */
	int resolveIndex(int i) {
		if (check0 != Checksums.values[0]) {
			return 0;
		}

		switch (phase) {
		case 0:
			return GameState.activeStage;

		default:
			return i;
		}
	}

	/**
	 * Clears progress for a new game; slotTable rows 0 and 1 and slot 0 are kept.
	 */
	void resetGame() {
		if (check1 != Checksums.values[1]) {
			return;
		}
		unloadScene();

		letterboxHeight = 160;

		GameScreen.skillImage = null;

		// slotTable rows from 2 and equipment entries from 1 are emptied; equipment[0] keeps its
		// weapon code, which startGame rewrites for the next hero.
		for (int i = 2; i < GameState.slotTable.length; i++) {
			for (int j = 0; j < GameState.slotTable[i].length; j++) {
				GameState.slotTable[i][j] = -1;
			}
		}

		for (int i = 1; i < GameState.equipment.length; i++) {
			GameState.equipment[i] = -1;
		}

		gameState.resetSlots();
		gameState.resetStats();

		for (int i = 0; i < GameState.taskStates.length; i++) {
			GameState.taskStates[i] = 0;
		}

		for (int i = 0; i < GameState.bossDefeated.length; i++) {
			GameState.bossDefeated[i] = 0;
		}

		for (int i = 0; i < GameState.stageVisited.length; i++) {
			GameState.stageVisited[i] = 0;
		}

		for (int i = 0; i < Enemy2.obstacleMarks.length; i++) {
			Enemy2.obstacleMarks[i] = 0;
		}

		for (int i = 0; i < Enemy2.clearedSlots.length; i++) {
			Enemy2.clearedSlots[i] = 0;
		}

		for (int i = 0; i < doorUnlocked.length; i++) {
			doorUnlocked[i] = 0;
		}

		for (int i = 0; i < counters.length; i++) {
			counters[i] = 0;
		}

		for (int i = 0; i < GameScreen.actorImages.length; i++) {
			GameScreen.actorImages[i] = null;

		}

		GameScreen.skillImage = null;

		System.gc();

		Enemy.killCount = 0;

		heroClass = 0;
	}

	/**
	 * While a modal or prompt is active, keys go only to handleDialogKey.
	 */
	void handleKey(int heldKey, int pressedKey) {
		if (check1 != Checksums.values[1]) {
			return;
		}
		if (!paused && !worldStopped) {

			// Each key press shifts keyCountdown by 5 until it goes below zero, then scrolling stops
			// for good.
			if (!scrollDone) {
				GameScreen.keyCountdown = GameScreen.keyCountdown < 0 ? GameScreen.keyCountdown
						: GameScreen.keyCountdown - 5;
				if (GameScreen.keyCountdown < 0)
					scrollDone = true;
			}

			// Phases 0, 3 and 10 respond only to KEY_POUND; other phases map -6 to phase 4 and KEY_POUND
			// to a quit request, passing the rest on only while keysForwarded is set.
			if ((phase != 0) && (phase != 3)
					&& (phase != 10)) {
				switch (pressedKey) {

				case -6:
					setPhase((byte) 4);
					break;

				case KEY_POUND:
					GameState.quitRequested = true;
					break;

				default:
					if (keysForwarded) {
						gameState.onKeyPressed(heldKey, pressedKey);
					}
					break;
				}
			} else if (pressedKey == KEY_POUND) {
				// Skip key in phases 0, 3 and 10: after releasing everything, stage 1 goes on to
				// start level 0, and any other stage jumps straight to scene 35 at (125, 266) in
				// play.
				releaseAll();
				if (GameState.activeStage == 1) {
					resetBeforeStage();

					loadStage(0);
				} else {
					GameScreen.sceneId = 35;
					gameState.setPosition(125, 266);
					gameState.setAction((byte) 1);
					enterState((byte) 2);
				}
			}

		} else {
			handleDialogKey(pressedKey);
		}
	}

	// each method runs only while its value matches the one in Checksums.codes
	public static int checkCode0 = 64257;
	public static int checkCode1 = 22385;
	public static int checkCode2 = 56730;
	public static int checkCode3 = 13331;
	public static int checkCode4 = 35468;
	public static int checkCode5 = 29212;
	public static int checkCode6 = 60677;

	public void loadScene( int sceneNo){ // loads everything that scene sceneNo holds
	 	if(checkCode3 != Checksums.codes[3]) return;
			int debug = 0;
			try{
				// The map and screen images load in every phase. Links, scene items and layer-7
				// map objects load only outside start levels (phase 0); debug records the last
				// step reached for the error message.
				renderer.loadMap(sceneNo);
				debug =1;
				GameScreen.loadScreenImages(GameScreen.loadedImageSet, 2);
				debug =2;
				if(phase!=0){
					Enemy3.linkTable = renderer.readMapLayer(sceneNo,6);
					debug = 3;
					renderer.loadSceneItems();
					debug = 4;
					// Each readMapLayer result goes into mapLayer just before the loader that
					// reads it, and that loader sets it back to null, so these steps must stay in
					// this order.
					GameScreen.mapLayer=renderer.readMapLayer(sceneNo,7);
					debug =5 ;
					loadMapObjects();
				}
				debug = 6;
				checkSceneTasks(sceneNo);
				debug = 10;
				// Layers 8 and 9 go through mapLayer the same way for loadNpcs and loadEnemies; in
				// phase 0 those loaders use the stageRows tables instead and leave mapLayer as it
				// is.
				GameScreen.mapLayer = renderer.readMapLayer(sceneNo,8);
				debug = 11;
				loadNpcs(sceneNo);
				debug = 13;
				GameScreen.mapLayer=renderer.readMapLayer(sceneNo,9);
				debug = 14;
				loadEnemies( sceneNo);
				debug = 7;
				loadSpaces( sceneNo);
				debug =8;
				loadPartner( sceneNo);

				// Passing true marks a town as unlocked on arrival; for town ids this also refills
				// every scene's foe cap.
				checkUnlock( sceneNo, true);
				GameScreen.loadStatusImage();

			}catch(Exception e){ System.out.println(" loadSence err:"+e + "  bug:"+ debug);}
	}
	void updateViewport(int sceneNo){
		if(checkCode4 != Checksums.codes[4]) return;
			if(GameScreen.dialogLines == null )GameScreen.loadDialog(1);
			switch(phase){
		case phasePlay: case phaseIntro:
			// Centres a 240 x 320 view on the player in phases 0 and 2: a player at (300, 400)
			// gives cameraX 180 and cameraY 240.
			GameScreen.viewWidth = 240;
			GameScreen.viewHeight = 320;
			GameScreen.cameraX = gameState.getX()- GameScreen.viewWidth/2;
			GameScreen.cameraY = gameState.getY()- GameScreen.viewHeight/2;
			renderer.startTask(2);
			break;
		}
	}
	void unloadScene(){
		if(checkCode5 != Checksums.codes[5]) return;
		int i;
		// One loop clears every pool, so only indices below mapObjects.length are reset. Any array
		// longer than mapObjects keeps its entries beyond that point.
		if(GameScreen.sceneId !=0){ 
			for( i = 0;  i < mapObjects.length; i++){
				mapObjects[i].type =-1;
				// Actor image slots 0 to 3 are kept across scenes; from 4 up they are released.
				if( i< GameScreen.actorImages.length && i >=4 ) if(GameScreen.actorImages[i] != null  ) GameScreen.actorImages[i]=null;
				if( i<npcs.length ){
					npcs[i].kind =0;
					npcs[i].loaded = false;
					npcs[i].marker.setActive(false);
				}
				if( i< foes.length ){
					foes[i].enemyType =0;
					foes[i].reset();
				}
				if( i< dropPool.length ){
					dropPool[i].onGround = false;
				}
				if( i< projectiles.length ){
					projectiles[i].expired = true;
				}
				if( i< effectSprites.length ){
					effectSprites[i].setActive(false);
					// Setting reserved to false is what frees an effect sprite for findFreeEffect.
					effectSprites[i].reserved = false;
				}
				if( i< pushUnits.length ){
					pushUnits[i].type = -1;
				}
				if( i< GameScreen.itemImages.length  ) GameScreen.itemImages[i] =null;
				if(i<sceneLinks.length) {sceneLinks[i].frames=1; sceneLinks[i].visible= false;}
				if(i<skillParticles.length) skillParticles[i].setActive(false);
				if( i< GameScreen.mainMenuImages.length  ) GameScreen.mainMenuImages[i] = null;
				if(i < GameScreen.gameMenuImages.length ) GameScreen.gameMenuImages[i]=null;

			}
			GameScreen.dialogLines = null;
			GameScreen.statusImages[0] = null;
			animFrame =0;
			focusIndex=0;
			teleportRow = 0;
			byteCounter =0;
			camY =  0;
			camX = 0;
			sceneObjectIds = null;
			Enemy3.linkTable = null;
			GameScreen.mapLayer = null;
			GameScreen.clearMapData();
			System.gc();
		}
	}
	void loadEnemies(int sceneNo){
		if(checkCode1 != Checksums.codes[1]) return;
		int k=0, debug = 0;
		try{
			switch(phase){
				case 0:
					int stageRow = resolveIndex(sceneNo);
					if(stageRow == -1) return;
					// Entries from index 11 on in row stageRow are entity ids. Every match fills the next
					// node, so an id that appears twice loads twice.
					for(int j = 0; j < stageRows[stageRow].length-11; j++){
						for(int i = 0; i < AnimatedActor.demoEnemyRows.length; i++){
							if(stageRows[stageRow][11+j]== AnimatedActor.demoEnemyRows[i][0]){
								foes[k].initFromData(AnimatedActor.demoEnemyRows[i]);
								k++;
								}
							}
					}
					// place every enemy that was loaded
					for(int i = 0; i < k; i++){
						if(foes[i].enemyType != 0  ){
							foes[i].placeEnemy();
						}
					}
				break;
				default:
					debug = 1;
					// Every matching pair of scene code and layer row loads one foe while k is
					// below foesLeft[sceneNo]; with the default cap of 7, ten matches load only
					// seven. Placement then runs for every foe with a non-zero type.
					for(int j = 0; j < sceneObjectIds.length; j++){
						for(int i = 0; i < GameScreen.mapLayer.length; i++){
							debug = 2;
							// foesLeft[sceneNo] caps how many opponents this scene loads.
							if(sceneObjectIds[j]== GameScreen.mapLayer[i][0] && k < foesLeft[sceneNo] ){
								debug =3;
								foes[k].initFromData(GameScreen.mapLayer[i]);
								k++;
							}
						}
					}
					GameScreen.mapLayer = null;
					System.gc();
					debug = 4;
					for(int i = 0; i < foes.length; i++)
						if(foes[i].enemyType != 0 ){
							debug = 5;
							foes[i].placeEnemy();
						}
				break;
			}
		}catch(Exception e){System.out.println(" load enemy err: "+e+" bug ="+ debug);}
	}
	void loadNpcs(int sceneNo){					
		if(checkCode0 != Checksums.codes[0]) return;
		int k =0;
		switch(phase){
			case 0:
				try{
					int stageRow = resolveIndex(sceneNo);
					if(stageRow == -1) return;
					// Start levels take NPCs from AnimatedActor.demoNpcRows matched against the
					// stage row ids from column 11; head markers are not refreshed on this path.
					for(int j = 0; j < stageRows[stageRow].length-11; j++){
						for(int i = 0; i < AnimatedActor.demoNpcRows.length; i++){
							if(stageRows[stageRow][11+j]== AnimatedActor.demoNpcRows[i][0] ){
											npcs[k].loadData(AnimatedActor.demoNpcRows[i]);
											k++;
							}
						}
					}
					for(int i = 0; i < k; i++){
						if(npcs[i].loaded){
							npcs[i].render();
						}
					}	
				}catch(Exception e){System.out.println(" load npc err: " +e);}
				break;
			default:
				for(int j = 0; j < sceneObjectIds.length; j++){
					for(int i = 0; i < GameScreen.mapLayer.length; i++){
						if(sceneObjectIds[j]== GameScreen.mapLayer[i][0]){
							npcs[k].loadData(GameScreen.mapLayer[i]);
							k++;
						}
					}
				}
				GameScreen.mapLayer = null;
				System.gc();
				for(int i = 0; i < npcs.length; i++)
					if(npcs[i].loaded){
						npcs[i].render();
						// After loading, each NPC's head marker is rebuilt, with data[0] passed as
						// its kind.
						refreshNpcMarker(i,npcs[i].data[0]);
					}
				break;
		}
	}
	void loadPartner(int sceneNo){
		if(checkCode3 != Checksums.codes[3]) return;
		try{
			if(phase != 0){
				if(GameScreen.sceneId ==7){
					if(GameState.stageVisited[6]==0){ // not unlocked yet, unlock it now
						GameState.stageVisited[6]= 1;	
						GameScreen.loadActorImages(4,1);
						// Scene 7 sets stageVisited[6] on the first visit. On later visits the
						// partner is configured again only while it has not ended.
						companion.initActor(GameScreen.uiTexts[23], 152, 61, 1, 1, 500, 1, 10,
						 			 0, 0, 0, 50, 100, 10, false);
					}else{ // already unlocked
							if(!companion.canMove){
								GameScreen.loadActorImages(4,1);
								companion.initActor(GameScreen.uiTexts[23], 152, 61, 1, 1, 500, 1, 10,
						 			 0, 0, 0, 50, 100, 10, false);
						}
					}
				}
			}else{ // for start level
					// On the start level the partner's position comes from stageRows[2][6] and
					// [7], and its speed from stageRows[2][3].
					if(GameState.activeStage ==1 ){
						companion.initActor(GameScreen.uiTexts[23], stageRows[2][6], stageRows[2][7], 3, 1, 500, 1, 10,
							 0, 0, 0, 50, 100, 10, true);
						// The start-level partner plays the sequence in stageRows[2][3], which is
						// 3.
						companion.startSequence(stageRows[2][3]);
					}
			}
		}catch(Exception e){System.out.println(" load partner err : "+e);}
	}
	void loadSpaces(int sceneNo){
		if(checkCode4 != Checksums.codes[4]) return;
		int j = 0,k, spaceId;
		try{
			if(phase !=0){
				k = resolveIndex(sceneNo);
				// If the scene has no row, every scene link goes back to frames 1 and not visible.
				if(k == -1){ 
						for( k = 0; k < sceneLinks.length; k++ ){
							sceneLinks[k].frames=1;
							sceneLinks[k].visible= false;
						}
					return;
				}
				for(int i = 0; i < sceneObjectIds.length; i++){
					// Codes 110 to 239 are spaces numbered from 0, so 125 loads space 15.
					if(sceneObjectIds[i]>=110 && sceneObjectIds[i] <240){
						spaceId = sceneObjectIds[i] - 110; 
						if(j < sceneLinks.length)  sceneLinks[j++].initSpace(spaceId);
					}
				if(j >=0){
					for(k =j; k <(sceneLinks.length); k++ ){
					sceneLinks[k].frames=1;
					sceneLinks[k].visible= false;
					}
				}
				}
				}
		}catch(Exception e){ System.out.println("  load space err: "+e);}
	}
	public void loadMapObjects(){
		if(checkCode2 != Checksums.codes[2]) return;
		if(phase !=0){
			for(int i = 0; i < sceneObjectIds.length; i++){
				// Units go to pushUnits, obstacles to mapObjects from slot 16 up, and every other
				// code to the first free mapObjects slot.
				if(sceneObjectIds[i]>=300  ){
					// Codes of 300 and up are layer-7 objects offset by 300, so 315 gives id 15. Ids 7 to 31
					// are units, 39 to 61 and 107 are obstacles, and everything else
					// goes to spawnObjectOrUpdate.
					if((sceneObjectIds[i]-300) >6 && (sceneObjectIds[i]-300) <32){
						spawnUnitOrUpdate(sceneObjectIds[i]-300, true);
					}else if( ((sceneObjectIds[i]-300) >38 && (sceneObjectIds[i]-300) <62) || (sceneObjectIds[i]-300) == 107 ){
								spawnObstacleOrUpdate(sceneObjectIds[i]-300, true); 
							}else spawnObjectOrUpdate(sceneObjectIds[i]-300, true); 
				}
			}
			GameScreen.mapLayer = null;
			System.gc();
			// With flag false, each of these calls runs buildSprite on every active slot in its
			// pool.
			spawnUnitOrUpdate(-1,false);
			spawnObstacleOrUpdate(-1,false);
			spawnObjectOrUpdate(-1,false); 
		}
	}
	public void spawnParticles( int index, int heroFacing){
		if(checkCode1 != Checksums.codes[1]) return;
		int i = 0, k;
		// Places Gate.sparkCounts[index] particles around the player using the offsets for its
		// facing; when the pool is full the remaining particles are skipped while i still counts
		// them.
		while(i < Gate.sparkCounts[index]){
			k = findFreeParticle();
			if(k !=-1){	
				// GATE_POSITION holds x,y pairs, one pair per facing, so facing t reads elements
				// 2t and 2t+1.
				short x = Gate.GATE_POSITION[index][i][heroFacing*2];
				short y = Gate.GATE_POSITION[index][i][heroFacing*2+1];
				skillParticles[k].initMove( gameState.getX()+ x,  gameState.getY()+ y , index, i);
			}
			i++;
		}
	}

	int findFreeParticle(){
		if( checkCode1 != Checksums.codes[1]) return 0;
		int k;
		// Returns the first inactive particle of the ten, or -1 when all are in use.
		for(k = 0; k < skillParticles.length; k++){
			if(!skillParticles[k].isActive()) return k;
		}	
		return -1;
	}

	public int findFreePickup(){
		if(checkCode2 != Checksums.codes[2]) return 0;
		int k;
		for(k = 0; k < dropPool.length; k++)
			if(!dropPool[k].onGround ) return k;
		return -1;
	}

	public void dropPickup(int x, int y, int dropKind){
		if(checkCode6 != Checksums.codes[6]) return;
		int k;
		k = findFreePickup();
		// When all four drop slots are on the ground the new drop does not appear.
		if(k!=-1){
			dropPool[k].setup(x, y, dropKind);
		}
	}
	public int findFreePlayerBullet(){
		if( checkCode0 != Checksums.codes[0]) return 0;
		int k;
		// projectiles.length % 4 is 11 % 4 = 3, so player shots use slots 0 to 2 and
		// findFreeEnemyBullet searches 3 to 10; the two ranges do not overlap.
		for( k= 0; k < projectiles.length%4; k++)
			if(projectiles[k].expired ) return k;
		return -1;
	}
	public int findFreeEnemyBullet(){
		if( checkCode2 != Checksums.codes[2]) return 0;
		int k;
		for( k= 3; k < projectiles.length; k++)
			if(projectiles[k].expired ) return k;
		return -1;
	}
	public void firePlayerBullet(int type, int dir){
		if( checkCode1 != Checksums.codes[1]) return;
		int k;
		k = findFreePlayerBullet();
		// The shot starts at the player plus the hitBox offset for dir, read from hitBox[dir * 4]
		// and hitBox[dir * 4 + 1]; dir 2 reads entries 8 and 9.
		if(k!=-1) 
			projectiles[k].setup(type, dir, gameState.getX()+ Bullet.hitBox[dir*4], gameState.getY()+Bullet.hitBox[dir*4+1], 0);
	}
	public void spawnProjectile(int bulletKind, int shotDir, int fromX, int fromY, int shooter){
		if( checkCode0 != Checksums.codes[0]) return;
		int k;
		// Projectiles take slots from index 3 upward.
		k=findFreeEnemyBullet();
		if(k !=-1) projectiles[k].setup(bulletKind, shotDir, fromX, fromY, shooter); 
	}
	public int findFreeEffect(){
		if( checkCode1 != Checksums.codes[1]) return 0;
		int k;
		for( k= 0; k < effectSprites.length; k++){
			if(!effectSprites[k].reserved ){ 
				// Marking the sprite as reserved here is how it is claimed, and unloadScene releases
				// it.
				effectSprites[k].reserved = true;
				return k; 
			}
		}
				return -1;
	}

	public void spawnEffect(int effectX, int effectY, int effectWidth, int effectHeight, byte[] rectData, byte[][] partData, byte[] frameOrder, Image sheetImage, int loopKind){ // animation
			if( checkCode0 != Checksums.codes[0]) return;
			int k;
			// Both spawn methods draw from effectSprites; when all nine are reserved the effect is
			// dropped.
			k=findFreeEffect();
			if(k !=-1) effectSprites[k].initSprite(effectX, effectY, effectWidth, effectHeight, rectData, partData, frameOrder, sheetImage, loopKind);
	}
	public void spawnTextEffect(int moneyGain, int expOrItem, int hpAmount, int textX, int textY, int startTick, boolean startActive, int textKind){ // effect
			if( checkCode0 != Checksums.codes[0]) return;
			int k;
			k=findFreeEffect();
			if(k !=-1) effectSprites[k].initEffect(moneyGain, expOrItem, hpAmount, textX, textY, startTick, startActive, textKind);
	}
	public int findFreeSlot(){
		if(checkCode6 != Checksums.codes[6]) return 0;
		int k;
		// Scans all twenty slots from 0 and returns the first whose type is -1.
		for( k= 0; k < mapObjects.length; k++){
			if(mapObjects[k].type ==-1) return k;
		}
				return -1;
	}
		public void spawnObjectOrUpdate(int id, boolean flag){
			if(checkCode4 != Checksums.codes[4]) return;
			int k;
			if(flag){ 
				k=findFreeSlot();
				if(k !=-1) mapObjects[k].loadState(id);
			}
			else{
				for(k = 0; k < mapObjects.length; k++){
					if(mapObjects[k].type != -1) mapObjects[k].buildSprite();
				}
			}
		}
	public int findFreeUnit(){
		if( checkCode2 != Checksums.codes[2]) return 0;
			int k;
			for( k= 0; k < pushUnits.length; k++){
				if(pushUnits[k].type ==-1) return k;
			}
					return -1;
		}
		
	public void spawnUnitOrUpdate(int id, boolean flag){ 
			if(checkCode5 != Checksums.codes[5]) return;
		 	int k;
			if(flag){ // add
				k=findFreeUnit();
				// clearedSlots is indexed from id 7, so id 7 checks element 0.
				if(k !=-1 && Enemy2.clearedSlots[id-7]==0){
						pushUnits[k].loadState(id);	
				}
			}
			else{
				for(k = 0; k < pushUnits.length; k++){
					if(pushUnits[k].type != -1) pushUnits[k].buildSprite();
				}
			}
	}
	public int findFreeObstacle(){
		if(checkCode5 != Checksums.codes[5]) return 0;
		int k;
		// mapObjects slots from 16 upward are kept for obstacles. findFreeSlot searches from 0 and
		// can also take them.
		for( k= 16; k < mapObjects.length; k++){
			if(mapObjects[k].type ==-1) return k;
		}
				return -1;
	}

	public void spawnObstacleOrUpdate(int id, boolean flag){
		if(checkCode0 != Checksums.codes[0]) return;  
		 	int k;
			if(flag){ // add
				k=findFreeObstacle();
				if(k !=-1) {
					// Obstacle ids 39 to 61 check obstacleMarks[id - 39], that is 0 to 22, and id
					// 107 checks entry 23; a non-zero mark keeps the obstacle from loading again.
					if(id ==107 ){
						if(Enemy2.obstacleMarks[23]==0)
							mapObjects[k].loadState(id);	
					}else if(Enemy2.obstacleMarks[id-39]==0)
							mapObjects[k].loadState(id);	
			}
			}
			else{
				for(k = 16; k < mapObjects.length; k++){
					if(mapObjects[k].type != -1) mapObjects[k].buildSprite();
				}
		}
	}
	
	public void openDialog(int talkMode, int npcSlot,  int npcFacing, int lineIndex){
			if(checkCode6 != Checksums.codes[6]) return;
			int  turnInLine, acceptLine;
			dialogMode = talkMode;
				switch(dialogMode){
					case  1: case 3: 
							// A new dialog opens only when none is showing (dialogLineIndex is -1) and
							// both busy values are zero.
							if (npcSlot !=-1 && dialogLineIndex ==-1 ){
								if( (GameScreen.revealedChars | GameScreen.dialogFrame) ==0 ){
								talkNpc = npcSlot;
								talkNpcFacing = npcFacing;
								turnInLine = -1;
								acceptLine = -1;
								if(dialogMode ==3 ){
								}else{ 
									// State 3 skips the reward lookups, so it shows either
									// dialog line lineIndex or the NPC's ownLine.
									turnInLine = claimReward(npcs[npcSlot].kind);		
									acceptLine = acquireReward( npcs[npcSlot].kind);
								}
								// For mode 1 claimReward and acquireReward both run, so one talk
								// can finish one task and take another, though only one line
								// shows: the finishing line first, then the accepting line,
								// otherwise the NPC's own line. Task lines use a different box
								// colour from plain talk.
								if(turnInLine ==-1 && acceptLine ==-1){
									bgColor = 0xd8f0f8;
									if(dialogMode ==1){
										dialogLineIndex = npcs[npcSlot].ownLine;
									}else  dialogLineIndex = lineIndex;
								}
								else if(turnInLine !=-1){ 
										bgColor = 0xf7f6ce;
										dialogLineIndex = turnInLine;
								}else if(turnInLine ==-1){ 
										bgColor= 0xf7f6ce;
										dialogLineIndex =acceptLine;
								}
							}
						}else if(lineIndex !=-1)  dialogLineIndex=lineIndex;
						  // revealDone false restarts the character reveal, and splitText breaks
						  // the chosen line into box lines. A mode other than 1 or 3 changes only
						  // dialogMode.
						  GameScreen.revealDone =false;
						  GameScreen.splitText(GameScreen.dialogLines[dialogLineIndex ]);
					break;
				}
		}
	void showDialogLine( int lineIndex){
		if(checkCode5 != Checksums.codes[5]) return;
			// A negative index, such as -1 from firstVisitLine, does nothing, so updateWorld can
			// call this every frame.
			if( lineIndex >-1  ){
						gameState.mode = 1;  
						gameState.state =0;
						paused = true;
						setPhase( (byte)1); 
						// Passing -1 as npcSlot makes openDialog show dialog line lineIndex straight away.
						openDialog(1,-1,-1, lineIndex);
			}
	}
	
	int firstVisitLine(byte sceneNo ){
		if(checkCode5 != Checksums.codes[5]) return 0;
			switch(sceneNo ){
				case 3:
					// Scene 3 gives line 50 only once, because counters[3] records it. A repeat
					// visit or any other scene returns -1.
					if(counters[3] ==0 ){
						counters[3]=1;
						return 50;
					}
				break;
			}
			return -1;
	}
	public void handleDialogKey( int pressedKey) {
		if(checkCode6 != Checksums.codes[6]) return;
			switch( pressedKey){
				case  -1:  case KEY_NUM5: case -2: case -6:
					// While lines remain beyond the box, a key moves it down three lines. At the
					// end, a key marks the reveal done, and a key once the whole line is revealed
					// resets the box counters and closes the dialog.
					if(GameScreen.lineStart + GameScreen.linesPerBox-1 < GameScreen.lineCount ){ 
						GameScreen.lineStart +=3;
						GameScreen.extraLines +=3;
						GameScreen.revealDone = false;				
					}else{
								if(GameScreen.dialogLines[dialogLineIndex ].length()== GameScreen.revealCount && GameScreen.revealDone){ 
									GameScreen.lineStart=0;
									GameScreen.lineCount=0;
									GameScreen.extraLines = 0;
									GameScreen.revealCount=0;
									endDialog(); 
							}	
							 GameScreen.revealDone = true;
					}
					break;
				}
		}	
	public void setStopped(){
		if(checkCode0 != Checksums.codes[0]) return;
			worldStopped = true;
	}
	void endDialog(){
		if(checkCode1 != Checksums.codes[1]) return;
		// Phases 0 and 3 have no NPC status or markers to update. Phase 3 returns to phase 0, and
		// every other phase goes to phasePlay.
		if(phase!= 0 && phase!=3){
			npcs[talkNpc].setStatus(false,talkNpcFacing);
		}
	 	paused = false;
		worldStopped = false;
		dialogBoxHidden = true;
		if(phase!=0 && phase!=3)updateNpcMarkers();
		
		dialogLineIndex =-1;
		GameScreen.revealedChars=0;
		GameScreen.dialogFrame =0;
		gameState.nextAction =1;
		// Clearing the held and pressed keys keeps the closing key from also acting in play.
		keyState[3]=0;
		keyState[1]=0;
		switch(phase){
			case phaseCutsceneDialog: setPhase(phaseIntro);break;
			default: setPhase(phasePlay);
		}
	}
	
	public void paintDialogText(Graphics g){
		if(checkCode2 != Checksums.codes[2]) return;
	 	switch(dialogMode){
			case  1: case 3:
							if (dialogLineIndex !=-1) 
								renderer.drawLimitedText(g, GameScreen.dialogLines[dialogLineIndex ], 16, GameScreen.screenHeight - 90, 58);
			break;
		}
	
	}
	void paintMenu(Graphics g){
	 	if(checkCode1 != Checksums.codes[1]) return;
	 	// Teleport panel: title, a star on teleportRow, three destinations from mapLinks in white
	 	// if open or grey if locked, and two buttons below. checkUnlock runs for each row on every
	 	// frame and refills the foe caps each time.
	 	drawRoundedBox(g, 76, 40, 90, 100, barColors);
		GameScreen.drawOutlinedText(g, GameScreen.uiTexts[1], GameScreen.screenWidth>> 1, 42, 17, 0xbd3829, 0xffff);
		int color = 0xffffff;
 
		for(int i = 0; i < 3; i++ ){
			if(i==teleportRow){
				GameScreen.drawOutlinedText(g, "\u2605", 78, 62+i*18, 20, 0xbd3829,0x00ffff);
			}
			// The menu shows three stages per page, chosen by checkpoints[3]. A value of 2 lists
			// mapLinks 3 to 5. Locked stages are drawn grey.
			color = (checkUnlock(mapLinks[i+(GameState.checkpoints[3]-1)*3], false) ? 0xffffff:0x7f7c7c);
			GameScreen.drawOutlinedText(g, Creature.placeNames[ mapLinks[i+(GameState.checkpoints[3]-1)*3]-1], GameScreen.screenWidth >> 1 , 62+i*18,  17, color, 0);
		}
				g.setColor(0xffffff);
		g.setFont(titleFont);
		g.drawString( GameScreen.uiTexts[70], 81, 119, 20);
		g.drawString( GameScreen.uiTexts[71], 131, 119, 20);

		// focusIndex 0 or 1 highlights uiTexts[70] at x 81 or uiTexts[71] at x 131 over the plain
		// captions.
		GameScreen.drawOutlinedText(g, GameScreen.uiTexts[70+focusIndex], 50+focusIndex*50+31, 119, 20, 0xefa652, 0xbd3829);

	}

	void handleTeleportKey() {
		if (guardKey4 != Checksums.keys[4]) {
			return;
		}

		// keyState[1] holds the last key code. -3/-4 switch focusIndex between 0 and 1, -1/-2
		// cycle teleportRow, and -5/-6/KEY_NUM5 confirm the choice.
		switch (keyState[0x1]) {
		case -4:
		case -3: {
			focusIndex = (focusIndex == 0) ? 1 : 0;
		}
			break;
		case -2:
		case -1: {
			teleportRow = ((teleportRow > 1) ? 0 : ++teleportRow);
		}
			break;
		case -6:
		case -5:
		case KEY_NUM5: {

			gameState.actionState = 1;
			gameState.nextAction = 1;

			// Button 0 travels. Row 0 reads scene and position from checkpoints 5, 6, 7, row 1
			// from 10, 11, 12 and row 2 from 13, 14, 15, and goes only if checkUnlock reports that
			// scene open; the partner follows if it can move.
			if (focusIndex == 0) {
				if (teleportRow == 0) {
					if (checkUnlock(GameState.checkpoints[5], false)) {
						GameScreen.sceneId = GameState.checkpoints[5];
						gameState.setPosition(GameState.checkpoints[6], GameState.checkpoints[7]);
						if (companion.canMove) {
							companion.setPosition(GameState.checkpoints[6], GameState.checkpoints[7]);
						}
						enterState((byte) 2);

					}

				} else if (teleportRow == 1) {
					if (checkUnlock(GameState.checkpoints[10], false)) {
						GameScreen.sceneId = GameState.checkpoints[10];
						gameState.setPosition(GameState.checkpoints[11], GameState.checkpoints[12]);
						if (companion.canMove) {
							companion.setPosition(GameState.checkpoints[11], GameState.checkpoints[12]);
						}
						enterState((byte) 2);

					}

				} else {
					if (checkUnlock(GameState.checkpoints[13], false)) {
						GameScreen.sceneId = GameState.checkpoints[13];
						gameState.setPosition(GameState.checkpoints[14], GameState.checkpoints[15]);
						if (companion.canMove) {
							companion.setPosition(GameState.checkpoints[14], GameState.checkpoints[15]);
						}
						enterState((byte) 2);

					}

				}

				return;
			}

			// Button 1 closes the panel and returns to play, reloading images and dialog.
			resetSelection();
			GameScreen.loadScreenImages(GameScreen.loadedImageSet, 2);

			if (GameScreen.dialogLines == null) {
				GameScreen.loadDialog(1);
			}

			focusIndex = 0;
			setPhase(phasePlay);
		}
			break;
		}
	}

	/**
	 * Only ids 3, 14, 21 and 30 map to townUnlocked slots 0 to 3. Any other id returns false and
	 * leaves foesLeft untouched.
	 */
	static boolean checkUnlock(int unlockId, boolean markUnlocked) {
		if (guardKey0 != Checksums.keys[0]) {
			return false;
		}

		switch (unlockId) {
		case 3: {
			// Runs for every recognised id, even when the result is false, so foesLeft is
			// refilled before the slot is checked.
			refillEnemyCaps();
			if (townUnlocked[0] > 0) {
				return true;
			}
			if (markUnlocked) {
				townUnlocked[0] = 1;
			}
			break;
		}
		case 14: {
			refillEnemyCaps();
			if (townUnlocked[1] > 0) {
				return true;
			}
			if (markUnlocked) {
				townUnlocked[1] = 1;
			}
			break;
		}
		case 21: {
			refillEnemyCaps();
			if (townUnlocked[2] > 0) {
				return true;
			}
			if (markUnlocked) {
				townUnlocked[2] = 1;
			}
			break;
		}
		case 30: {
			refillEnemyCaps();
			if (townUnlocked[3] > 0) {
				return true;
			}
			if (markUnlocked) {
				townUnlocked[3] = 1;
			}
			break;
		}
		}

		return false;
	}

	static void refillEnemyCaps() {
		if (guardKey6 != Checksums.keys[6]) {
			return;
		}

		int index = 0;
		for (; index < foesLeft.length; index++) {
			foesLeft[index] = 0x7;
		}
	}

	// Advances gameplay simulation for the current phase.
	void updateWorld() {

		if (guardKey0 != Checksums.keys[0]) {
			return;
		}
		try {
			switch (phase) {
			case 3:
			case 1:
				// Dialog phases only stop the world; nothing moves while a dialog shows.
				setStopped();
				break;
			case 5:
			case 8:
				updateShopItem();

				break;
			case 7:
				break;
			case 10:
				handleTeleportKey();
				break;

			case 4:
				break;
			case 2:

				gameState.update();

				if (companion.inScene) {
					companion.chaseTarget(gameState.posX, gameState.posY, 65);

					companion.update();
				}

				// Phase 2 steps only entities near the view (25x32 margin for npcs, 35x40 for
				// foes). Off-screen ones freeze until scrolled back in.
				for (int i = 0; i < npcs.length; i++) {
					if (npcs[i].kind == 0) {
						continue;
					}
					if ((GameScreen.isOnScreen(npcs[i].getX() - GameScreen.cameraX,
							npcs[i].getY() - GameScreen.cameraY, 25, 32))) {
						npcs[i].update();
					}
				}
				for (int i = 0; i < foes.length; i++) {
					if (foes[i].enemyType == 0) {
						continue;
					}

					if ((GameScreen.isOnScreen(foes[i].getX() - GameScreen.cameraX,
							foes[i].getY() - GameScreen.cameraY, 35, 40))) {
						foes[i].updateEnemy();
					}
				}
				for (int i = 0; i < projectiles.length; i++) {
					if (!projectiles[i].expired) {
						projectiles[i].update();
					}
				}

				// Every map object slot gets onCommand with its own type, including empty slots
				// whose type is -1.
				for (int i = 0; i < mapObjects.length; i++) {
					mapObjects[i].onCommand(mapObjects[i].type);

				}

				for (int i = 0; i < skillParticles.length; i++) {
					if (skillParticles[i].isActive()) {
						skillParticles[i].emitSpark();
					}
				}

				if (bagFullShown) {
					checkEndCondition();
				}

				updateHealthRegen();
				showDialogLine(firstVisitLine((byte) GameScreen.sceneId));

				break;
			case 0:

				// Start levels step every entity regardless of the screen, and the partner follows
				// only when partnerFollows is set; map objects, regeneration and first-visit lines
				// are not run here.
				gameState.update();

				if (companion.inScene) {
					if (AnimatedActor.partnerFollows) {
						companion.chaseTarget(gameState.posX, gameState.posY, 65);
					}

					companion.update();
				}

				for (int i = 0; i < npcs.length; i++) {
					if (npcs[i].kind == 0) {
						continue;
					}
					npcs[i].update();
				}
				for (int i = 0; i < foes.length; i++) {
					if (foes[i].enemyType == 0) {
						continue;
					}
					foes[i].updateEnemy();
				}
				for (int i = 0; i < projectiles.length; i++) {
					if (!projectiles[i].expired) {
						projectiles[i].update();
					}
				}
				for (int i = 0; i < skillParticles.length; i++) {
					if (skillParticles[i].isActive()) {
						skillParticles[i].emitSpark();
					}
				}

				break;
			}
		} catch (Exception ex) {

			System.out.println("updateWorld error =" + ex);
		}
	}

	void updateHealthRegen() {
		if (guardKey1 != Checksums.keys[1]) {
			return;
		}

		// regenTicks also advances in the else branch, so it grows by 2 per tick. The old value
		// first exceeds 50 on the 27th tick, and hp then regenerates once.
		if (regenTicks++ > 50) {
			if (gameState.hp < gameState.maxHp) {
				if (GameScreen.sceneId == 3 || GameScreen.sceneId == 14 || GameScreen.sceneId == 21
						|| GameScreen.sceneId == 30) {
					gameState.hp = gameState.maxHp;
				} else {
					// Towns refill hp fully; elsewhere hp rises by maxHp / 200, so maxHp 500 gives
					// 2 each time and a maxHp below 200 gives nothing.
					gameState.hp += (gameState.maxHp / 200);
				}

			}

			regenTicks = 0;
		} else {
			// mp rises by 1 on these ticks unless actionState is 5, 9, 13 or 14.
			if (regenTicks++ % 5 == 0) {
				if (gameState.actionState != 5 && gameState.actionState != 13 && gameState.actionState != 14) {

					if (gameState.actionState != 9) {
						if (gameState.mp < gameState.maxMp) {
							gameState.mp += 1;
						}
					}
				}
			}
		}
	}

	// Returns the position of the first on-screen enemy hit at the given point, or null.
	int[] findEnemyAt(int x, int y, int searchRadius) {
		if (guardKey3 != Checksums.keys[3]) {
			return null;
		}

		// A new array on each hit holds the foe's posX and posY; only foes inside the on-screen
		// margin are checked.
		int[] hit = new int[2];

		for (int i = 0; i < foes.length; i++) {

			if (foes[i].enemyType == 0) {
				continue;
			}

			if ((GameScreen.isOnScreen(foes[i].getX() - GameScreen.cameraX,
					foes[i].getY() - GameScreen.cameraY, 35, 40))) {
				if (foes[i].isWithinRadius(x, y, searchRadius)) {
					hit[0] = foes[i].posX;
					hit[1] = foes[i].posY;

					return hit;
				}
			}
		}

		return null;
	}

	// Resets the clip to the full screen and draws the status bar.
	void paintBottomBar(Graphics graphics) {
		if (guardKey7 != Checksums.keys[7]) {
			return;
		}
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		paintStatusBar(graphics);
	}

	/* 平面绘制框体 */
	public void drawLabelBox(Graphics graphics, int outlineColor, int lightColor, int shadeColor, int fillColor,
			int x, int y, int width, int height) {

		if (guardKey5 != Checksums.keys[5]) {
			return;
		}

		// Bevelled label box: two outline rectangles, light top and left edges, shaded bottom and
		// right edges, then the fill; the place name is drawn black and then white one pixel
		// lower, centred 15 px left of the middle.
		graphics.setClip(x, y, width + 5, height + 5);

		graphics.setColor(outlineColor);
		graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
		graphics.drawRect(x - 1, y - 1, width + 2, height + 2);

		graphics.setColor(lightColor);
		graphics.drawLine(x, y, x + width, y);
		graphics.drawLine(x, y, x, y + height);
		graphics.drawLine(x + 1, y + 1, x + 1 + width - 2, y + 1);
		graphics.drawLine(x + 1, y + 1, x + 1, y + 1 + height - 2);

		graphics.setColor(shadeColor);
		graphics.drawLine(x, y + height, x + width, y + height);
		graphics.drawLine(x + width, y, x + width, y + height);
		graphics.drawLine(x + 1, y + 1 + height - 2, x + 1 + width - 2, y + 1 + height - 2);
		graphics.drawLine(x + 1 + width - 2, y + 1, x + 1 + width - 2, y + 1 + height - 2);

		graphics.setColor(fillColor);
		graphics.fillRect(x + 3, y + 3, width - 5, height - 5);
		graphics.setClip(x, y, width, height);

		// Scene ids above 39 use the name of scene 39.
		int levelNo = GameScreen.sceneId < 39 ? GameScreen.sceneId : 39;

		graphics.setColor(0x000000);
		graphics.drawString(Creature.placeNames[levelNo - 1], x + (width >> 1) - 15, y - 1, 17);

		graphics.setColor(0xffffff);
		graphics.drawString(Creature.placeNames[levelNo - 1], x + (width >> 1) - 15, y, 17);
	}

	void paintStatusBar(Graphics graphics) {
		if (guardKey7 != Checksums.keys[7]) {
			return;
		}

		GameScreen.drawImageRegion(graphics, 0, 0, GameScreen.screenImages[3].getWidth(),
				GameScreen.screenImages[3].getHeight(), 0, 294, GameScreen.screenImages[3]);
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		// Bar widths scale to 94 px, for example hp 50 of 200 → 23 px. maxHp, maxMp and expToNext
		// must be non-zero.
		int hpBarLength = 94 * gameState.hp / gameState.maxHp;

		graphics.setColor(0xff3333);
		graphics.fillRect(28, 309, hpBarLength, 1);

		graphics.setColor(0xcc0000);
		graphics.fillRect(28, 310, hpBarLength, 1);

		int mpBarLength = 94 * gameState.mp / gameState.maxMp;

		graphics.setColor(0x3366ff);
		graphics.fillRect(28, 314, mpBarLength, 1);

		graphics.setColor(0x3333ff);
		graphics.fillRect(28, 315, mpBarLength, 1);

		// The exp bar spans 86 px from x 87; each bar is drawn as two 1-pixel rows in two shades.
		int expBarLength = 86 * gameState.expAccum / gameState.expToNext;

		graphics.setColor(0xee22dd);
		graphics.fillRect(87, 315, expBarLength, 1);

		// Maps equipment[0] from 40 to 51 onto frames 0 to 2, four codes per frame. Values
		// outside that range index out of bounds.
		byte[] iconFrames = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 };

		GameScreen.drawTiledImageClipped(graphics, 217, 298, 18, 19, iconFrames[GameState.equipment[0] - 40],
				GameScreen.screenImages[2]);
	}

	void setDrawEntry(int slot, int type, int index, int sortKey) {
		if (guardKey1 != Checksums.keys[1]) {
			return;
		}

		drawOrder[slot][0] = type;
		drawOrder[slot][1] = index;
		drawOrder[slot][2] = sortKey;
	}

	/* 根据各角色最下边y值排序并存入drawOrder数组中 */
	void buildDrawOrder() {

		if (guardKey0 != Checksums.keys[0]) {
			return;
		}
		int count = 0;

		// The player is always row 0, type 1, keyed by its y.
		setDrawEntry(count, 1, 0, gameState.getY());

		count++;

		for (int i = 0; i < npcs.length; i++) {
			if (npcs[i].kind == 0) {
				continue;
			}

			if ((GameScreen.isOnScreen(GameScreen.toScreenX(npcs[i].getX()), GameScreen.toScreenY(npcs[i].getY()),
					25, 32))) {
				setDrawEntry(count, 2, i, npcs[i].getY());
				count++;
			}
		}

		for (int i = 0; i < foes.length; i++) {
			if (foes[i].enemyType == 0) {
				continue;
			}

			if ((GameScreen.isOnScreen(foes[i].getX() - GameScreen.cameraX,
					foes[i].getY() - GameScreen.cameraY, 35, 40))) {
				setDrawEntry(count, 3, i, foes[i].getY());
				count++;
			}
		}

		for (int i = 0; i < mapObjects.length; i++) {
			if (mapObjects[i].type == -1) {
				continue;
			}

			if ((GameScreen.isNearScreen(GameScreen.toScreenX(mapObjects[i].getX()),
					GameScreen.toScreenY(mapObjects[i].getY()), mapObjects[i].spriteWidth, mapObjects[i].spriteHeight))) {
				// mapObjects types 5 and 7 get sort key 0, so they sort to the front and are painted
				// under everything. Type 0 is keyed 15 px higher so it draws before actors at the
				// same y.
				switch (mapObjects[i].type) {
				case 0: {
					setDrawEntry(count, 4, i, mapObjects[i].getY() - 15);
					count++;
				}
					break;

				case 5: {
					setDrawEntry(count, 9, i, 0);
					count++;
				}
					break;

				case 7: {
					setDrawEntry(count, 10, i, 0);
					count++;
				}
					break;

				default: {
					setDrawEntry(count, 6, i, mapObjects[i].getY());
					count++;
				}
				}
			}

		}

		for (int i = 0; i < pushUnits.length; i++) {
			if (pushUnits[i].type == -1) {
				continue;
			}
			if ((GameScreen.isOnScreen(GameScreen.toScreenX(pushUnits[i].getX()),
					GameScreen.toScreenY(pushUnits[i].getY()), pushUnits[i].spriteWidth, pushUnits[i].spriteHeight))) {
				// Push units are keyed 16 px below their y, so an actor less than 16 px below one
				// is painted before it and appears behind.
				setDrawEntry(count, 5, i, pushUnits[i].getY() + 16);
				count++;
			}
		}

		for (int i = 0; i < projectiles.length; i++) {
			if (projectiles[i].expired) {
				continue;
			}

			if (GameScreen.isOnScreen(GameScreen.toScreenX(projectiles[i].getX()),
					GameScreen.toScreenY(projectiles[i].getY()), projectiles[i].spriteWidth, projectiles[i].spriteHeight)) {

				setDrawEntry(count, 11, i, projectiles[i].getY());
				count++;
			}
		}

		if (companion.inScene) {
			setDrawEntry(count, 12, 0, companion.getY());
			count++;
		}

		frameCount = count;

		// Bubble sort on the key, smallest first, so entities with larger y paint later and appear
		// in front. Keys 200, 150, 180 end as 150, 180, 200.
		for (int i = count; --i >= 0;)
			for (int j = 0; j < i; j++) {
				if (drawOrder[j][0] == 0) {
					continue;
				}

				if (drawOrder[j][2] > drawOrder[j + 1][2]) {
					int[] temp = new int[3];
					temp[0] = drawOrder[j][0];
					temp[1] = drawOrder[j][1];
					temp[2] = drawOrder[j][2];
					drawOrder[j][0] = drawOrder[j + 1][0];
					drawOrder[j + 1][0] = temp[0];
					drawOrder[j][1] = drawOrder[j + 1][1];
					drawOrder[j + 1][1] = temp[1];
					drawOrder[j][2] = drawOrder[j + 1][2];
					drawOrder[j + 1][2] = temp[2];
				}
			}
	}

	void drawSortedEntries(Graphics graphics) {
		if (guardKey5 != Checksums.keys[5]) {
			return;
		}

		buildDrawOrder();
		int count = 0;

		for (; count < frameCount; count++) {
			switch (drawOrder[count][0]) {
			case 1:
				// Type 1 is the player, painted through paintLevelUp; an npc whose kind is 0 is
				// skipped.
				gameState.paintLevelUp(graphics);
				break;
			case 2:
				if (npcs[drawOrder[count][1]].kind == 0) {
					continue;
				}
				npcs[drawOrder[count][1]].paint(graphics);
				break;
			case 3: // 敌人
				foes[drawOrder[count][1]].drawEnemy(graphics);
				break;
			case 4:
				mapObjects[drawOrder[count][1]].draw(graphics);
				break;
			case 5:
				// stateId must be at least 7 to index clearedSlots.
				if (Enemy2.clearedSlots[(pushUnits[drawOrder[count][1]].stateId - 7)] != 0) {
					continue;
				}

				pushUnits[drawOrder[count][1]].draw(graphics);
				break;

			case 11:
				projectiles[drawOrder[count][1]].draw(graphics);
				break;
			case 10:
				mapObjects[drawOrder[count][1]].draw(graphics);
				break;

			case 9:
				mapObjects[drawOrder[count][1]].draw(graphics);
				break;

			case 6:
				mapObjects[drawOrder[count][1]].draw(graphics);
				break;

			case 12:

				companion.draw(graphics);
				break;

			}
		}
	}

	public void drawFlashEffect(Graphics graphics) {
		if (guardKey3 != Checksums.keys[3]) {
			return;
		}

		if (flashing) {
			if (flashFrames++ < 110) {
				// Bars sit on a 65-pixel grid, 20 per frame at 240 x 320, each moved by up to 34
				// px and sized 6 to 10.
				for (int y = 0; y < GameScreen.screenHeight; y += 65) {
					for (int x = 0; x < GameScreen.screenWidth; x += 65) {

						int size = 6 + (GameScreen.random.nextInt() >>> 1) % 5;

						GameScreen.drawGradientBar(graphics, x + (GameScreen.random.nextInt() >>> 1) % 35,
								y + (GameScreen.random.nextInt() >>> 1) % 35, size);
					}
				}
			} else {
				flashing = false;
				flashFrames = 0;

				graphics.setColor(0xe7008b);
			}
		}

	}

	// Draws the current gameplay frame, world art and overlays.
	void paintFrame(Graphics graphics) {

		if (guardKey0 != Checksums.keys[0]) {
			return;
		}
		// 判断是哪个阶段并选择执行何种操作
		switch (phase) {
		case 4:
			// Menu drawing waits until the renderer reports threadState 2.
			if (GameScreen.threadState == 2) {
				drawGameMenu(graphics);
			}
			break;
		case 5:
		case 8:
			paintShop(graphics);
			break;
		case 7:

			drawMenuOverlay(graphics);
			break;
		case 10:
			paintMenu(graphics);
			break;
		default:
			try {
				if (GameScreen.threadState == 2) {
					GameScreen.drawMap(graphics); // 绘制游戏界面

					if (boss.isActive()) {
						boss.draw(graphics);
					}

					// Paint order sets layering: map, boss, drops, skill particles, scene links, depth-sorted
					// actors, then overlays and the status bar on top.
					for (int i = 0; i < dropPool.length; i++) {
						if (!dropPool[i].onGround) {
							continue;
						}

						if (GameScreen.isOnScreen(GameScreen.toScreenX(dropPool[i].getX()),
								GameScreen.toScreenY(dropPool[i].getY()), dropPool[i].spriteWidth,
								dropPool[i].spriteHeight)) {
							dropPool[i].draw(graphics);
						}
					}

					for (int i = 0; i < skillParticles.length; i++) {
						if (skillParticles[i].isActive()) {
							skillParticles[i].draw(graphics);
						}
					}
					for (int i = 0; i < sceneLinks.length; i++) {
						if (!sceneLinks[i].visible) {
							continue;
						}

						if (GameScreen.isOnScreen(GameScreen.toScreenX(sceneLinks[i].getX()),
								GameScreen.toScreenY(sceneLinks[i].getY()), sceneLinks[i].spriteWidth, sceneLinks[i].spriteHeight)) {
							sceneLinks[i].draw(graphics);
						}
					}

					drawSortedEntries(graphics);

					if (GameScreen.tileAttributes.length > 1) {
						queueTilesOverActors(graphics);
						this.renderer.drawPendingTiles(graphics);
					}

					for (int i = 0; i < effectSprites.length; i++) {
						if (effectSprites[i].isActive()) {
							effectSprites[i].draw(graphics);
						}
					}

					if (miniMapShown) {
						paintMinimap(graphics);
					}

					if (bagFullShown) {
						paintScrollingImage(graphics, GameScreen.titleImage);
					}
					if (!dialogBoxHidden) {
						int boxY = GameScreen.screenHeight - 92;

						drawRoundedBox(graphics, 38, boxY, 155, GameScreen.scrollOffset, frameColors);
					}

					if (paused || worldStopped) {
						paintDialogText(graphics);
						// Cleared while paused so the rounded box stays behind the dialog until
						// endDialog closes it.
						dialogBoxHidden = false;
					} else {
						if (phase != 0 && phase != 3) {
							paintBottomBar(graphics); // 绘制状态栏
							letterboxHeight = 0;
						} else {
							if (phase == 3) {
								letterboxHeight = 0;
							}

							graphics.setColor(0, 0, 0);
							graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
							drawFlashEffect(graphics);

							graphics.setColor(0, 0, 0);

							graphics.fillRect(0, 0, GameScreen.screenWidth, letterboxHeight);

							graphics.fillRect(0, GameScreen.screenHeight - letterboxHeight, GameScreen.screenWidth,
									letterboxHeight);

							// The caption uiTexts[73] flickers in a random colour each frame,
							// clipped to the bottom 33 px.
							graphics.setColor((Math.abs(random.nextInt()) % 255),
									(Math.abs(random.nextInt()) % 255), (Math.abs(random.nextInt()) % 156));
							graphics.setClip(0, GameScreen.screenHeight - 33, GameScreen.screenWidth, 33);

							graphics.drawString(GameScreen.uiTexts[73], GameScreen.screenWidth >> 1,
									GameScreen.screenHeight - 20, 17);

							if ((letterboxHeight > 35) || (letterboxHeight < 30)) {
								if (letterboxHeight > 35) {
									letterboxHeight -= 3;
								}

								if (letterboxHeight < 30) {
									letterboxHeight += 3;
								}
							} else {
								// Once the bars settle, the frame ends here, and GameScreen.currentTick
								// does not advance.
								return;
							}
						}
					}

					GameScreen.currentTick++;

				}
			} catch (Exception ex) {
				System.out.println(" draw world err : " + ex);
			}

			break;
		}

	}

	void drawRoundedBox(Graphics graphics, int x, int y, int width, int height, int[] colors) {
		if (guardKey3 != Checksums.keys[3]) {
			return;
		}

		// Four nested round rectangles, colors[0] 3 px outside the box down to colors[3] at the
		// box itself, so colors needs four entries. The clip is left on the outer ring, so later
		// drawing must set its own.
		graphics.setClip(x - 3, y - 3, width + 6, height + 6);

		graphics.setColor(colors[0]);
		graphics.fillRoundRect(x - 3, y - 3, width + 6, height + 6, 8, 8);

		graphics.setColor(colors[1]);
		graphics.fillRoundRect(x - 2, y - 2, width + 4, height + 4, 8, 8);

		graphics.setColor(colors[2]);
		graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 8, 8);

		graphics.setColor(colors[3]);
		graphics.fillRoundRect(x, y, width, height, 8, 8);

	}

// 每个方法开头都把 guardKeyN 与 Checksums.values[N] 比较，不一致时直接返回默认值

    // ==================== 主菜单 ====================

    void drawMenuOverlay(Graphics g) {
        if (guardKey7 != Checksums.values[7]) {
            return;
        }

        // Shop menu (phase 7): three entries uiTexts[6..8] centred 25 px apart, with the animated
        // cursor beside the one at GameScreen.selectedIndex, the value dispatchKey's phase 7
        // branch reads.
        if (GameScreen.threadState != 2) {
            return;
        }
        drawBackground(g);
        int ty = 70;

        for (int i = 0; i < 3; i++) {
            if (GameScreen.selectedIndex == i) {

                animFrame = (byte) (animFrame >= 2 ? 0 : animFrame + 1);
                GameScreen.drawTiledImageClipped(g, 86, ty + 24 * i - 2, 15, 15, animFrame, GameScreen.actorImages[2]);
            }
            g.setClip(0, 0, 240, 320);
            String s = GameScreen.uiTexts[6 + i];
            GameScreen.drawOutlinedText(g, s, GameScreen.screenWidth >> 1, 65 + 25 * i,
                    1 | 16,
                    16568132, 4460800);
        }

        GameScreen.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenHeight - 35, 20, 16568132, 4460800);
        GameScreen.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenWidth - 15, GameScreen.screenHeight - 35, 24, 16568132, 4460800);
    }

    void queueTilesOverActors(Graphics g) {
        if (guardKey7 != Checksums.values[7]) {
            return;
        }

        // For each painted entry the tile area around it is queued: the player's spans x - 32 to x
        // + 32 and y - 40 to y + 8, the others 32 px wide from 32 or 40 px above their y.
        // paintFrame passes the queue to drawPendingTiles.
        for (int i = 0; i < frameCount; i++) {
            switch (drawOrder[i][0]) {
                case 1: {
                    GameScreen.queueOverlayTiles(gameState.getX() - 32,
                            gameState.getY() - 40,
                            gameState.getX() + 32,
                            gameState.getY() + 8);
                    break;
                }
                case 2: {
                    GameScreen.queueOverlayTiles(npcs[drawOrder[i][1]].getX() - 16,
                            npcs[drawOrder[i][1]].getY() - 32,
                            npcs[drawOrder[i][1]].getX() + 16,
                            npcs[drawOrder[i][1]].getY());
                    break;
                }
                case 3: {
                    GameScreen.queueOverlayTiles(foes[drawOrder[i][1]].getX() - 16,
                            foes[drawOrder[i][1]].getY() - 40,
                            foes[drawOrder[i][1]].getX() + 16,
                            foes[drawOrder[i][1]].getY());
                    break;
                }
                case 5: {
                    GameScreen.queueOverlayTiles(pushUnits[drawOrder[i][1]].getX() - 16,
                            pushUnits[drawOrder[i][1]].getY() - 32,
                            pushUnits[drawOrder[i][1]].getX() + 16,
                            pushUnits[drawOrder[i][1]].getY());
                    break;
                }
                case 6: {
                    GameScreen.queueOverlayTiles(mapObjects[drawOrder[i][1]].getX() - 16,
                            mapObjects[drawOrder[i][1]].getY() - 32,
                            mapObjects[drawOrder[i][1]].getX() + 16,
                            mapObjects[drawOrder[i][1]].getY());
                    break;
                }
                case 12: {
                    GameScreen.queueOverlayTiles(companion.getX() - 16,
                            companion.getY() - 32,
                            companion.getX() + 16,
                            companion.getY());
                    break;
                }
            }

        }

        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    // ==================== 碰撞检测 ====================
    static boolean isRoadClear(int cx, int cy, int w, int h) {
        if (guardKey6 != Checksums.values[6]) {
            return false;
        }

        try {
            int[] col = new int[5];
            int[] tiles = new int[5];

            // Samples five tiles on a 16-pixel grid: the four corners of the box inset by one
            // pixel, and the bottom row at x + 12. A 24 x 24 box at (30, 40) checks columns 1 and
            // 3 on rows 2 and 3, plus column 2 on row 3. Outside the map counts as blocked; with
            // no map everything is clear.
            col[0] = cx + 1 >> 4;// 左列
            col[1] = cx + (w - 1) >> 4;// 右列
            col[2] = cy + 1 >> 4;// 上行
            col[3] = cy + (h - 1) >> 4;// 下行
            col[4] = cx + 12 >> 4;// 中列

            if (GameScreen.mapTiles != null) {
                if (col[0] < 0 || col[1] >= GameScreen.mapTiles[0].length || col[2] < 0 || col[3] >= GameScreen.mapTiles.length) {
                    return false;
                }
                tiles[0] = GameScreen.mapTiles[col[2]][col[0]];

                tiles[1] = GameScreen.mapTiles[col[2]][col[1]];

                tiles[2] = GameScreen.mapTiles[col[3]][col[0]];

                tiles[3] = GameScreen.mapTiles[col[3]][col[1]];

                tiles[4] = GameScreen.mapTiles[col[3]][col[4]];

                for (int i = 0; i < 5; i++) {
                    // Tiles are compared by absolute value, so a negative tile matches the flag of
                    // its positive value.
                    if (!isNotBlocked(Math.abs(tiles[i]))) {
                        return false;
                    }

                }
                return true;
            } else {
                return true;
            }

        } catch (Exception ex) {
            System.out.println(" check road err : " + ex);
            return false;
        }
    }

    static boolean isNotBlocked(int val) {
        if (guardKey0 != Checksums.values[0]) {
            return false;
        }

        try {
            for (int i = 0; i < GameScreen.mapFlags.length; i++) {
                if (val == GameScreen.mapFlags[i]) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            System.out.println(" world_checkRoad  err : " + ex);
            return false;
        }
    }

    public int findObjectHit(int x, int y, int w, int h) {
        if (guardKey1 != Checksums.values[1]) {
            return 0;
        }

        for (int i = 0; i < mapObjects.length; i++) {
            // First occupied map object overlapping the box, or -1.
            if (mapObjects[i].type != -1 && mapObjects[i].overlaps(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    static int findPitHit(int x, int y, int w, int h) {
        if (guardKey6 != Checksums.values[6]) {
            return 0;
        }

        for (int i = 0; i < mapObjects.length; i++) {
            // Only type 4 objects count here.
            if (mapObjects[i].type == 4 && mapObjects[i].overlaps(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    int findPlatformAt(int x, int y, int w, int h) {
        if (guardKey5 != Checksums.values[5]) {
            return 0;
        }

        for (int i = 0; i < mapObjects.length; i++) {
            // Type 8 objects count only when fitsInside accepts the box, unlike the overlap tests
            // around it.
            if (mapObjects[i].type == 8 && mapObjects[i].fitsInside(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    boolean hasMovingPlatformAt(int x, int y, int w, int h) {
        if (guardKey7 != Checksums.values[7]) {
            return false;
        }

        for (int i = 0; i < mapObjects.length; i++) {
            // Unlike findPlatformAt, which uses fitsInside(), this needs an overlaps() hit and an entry
            // already toggled on.
            if (mapObjects[i].type == 8 && mapObjects[i].overlaps(x, y, w, h) && mapObjects[i].switchedOn) {
                return true;
            }
        }
        return false;
    }

    int findSwitchHit(int x, int y, int w, int h) {
        if (guardKey4 != Checksums.values[4]) {
            return 0;
        }

        for (int i = 0; i < mapObjects.length; i++) {
            // Only type 9 objects count.
            if (mapObjects[i].type == 9 && mapObjects[i].overlaps(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    void togglePlatformGroup(int id) {
        if (guardKey6 != Checksums.values[6]) {
            return;
        }

        for (int i = 0; i < mapObjects.length; i++) {
            // Flips every type-8 entry carrying this group, so two calls with the same id restore
            // the original states.
            if (mapObjects[i].type == 8) {
                if (mapObjects[i].group == id) {
                    if (!mapObjects[i].switchedOn) {
                        mapObjects[i].switchedOn = true;
                    } else {
                        mapObjects[i].switchedOn = false;
                    }
                }
            }
        }
    }

    public int findRectHit(int x, int y, int w, int h) {
        if (guardKey0 != Checksums.values[0]) {
            return 0;
        }

        for (int i = 0; i < sceneLinks.length; i++) {
            // Only visible scene links count.
            if (sceneLinks[i].visible && sceneLinks[i].hitTest(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    // 跳过 stateId 等于 skipType 的单位
    static int findUnitHit(int x, int y, int w, int h, int skipType) {
        if (guardKey7 != Checksums.values[7]) {
            return 0;
        }

        for (int i = 0; i < pushUnits.length; i++) {
            // type is checked first so empty slots (-1) never index clearedSlots. A live unit's stateId
            // must be at least 7, since clearedSlots is indexed by stateId - 7.
            if (pushUnits[i].type != -1 && Enemy2.clearedSlots[pushUnits[i].stateId - 7] == 0 && pushUnits[i].stateId != skipType
                    && pushUnits[i].overlaps(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    public int findObstacleHit(int x, int y, int w, int h) {
        if (guardKey0 != Checksums.values[0]) {
            return 0;
        }

        for (int i = 16; i < mapObjects.length; i++) {
            // Only the obstacle range from slot 16, occupied and active, counts.
            if (mapObjects[i].type != -1 && mapObjects[i].isActive() && mapObjects[i].overlaps(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first pickup on the ground the box hits if GameState allows its use. Otherwise, on the
     * first such hit, it clears the counters, restores waveOffsets from waveShape, sets bagFullShown, stops
     * scanning and returns -1.
     */
    static int checkGateHit(int x, int y, int w, int h) {
        if (guardKey4 != Checksums.values[4]) {
            return 0;
        }

        for (int i = 0; i < dropPool.length; i++) {
            if (dropPool[i].onGround && dropPool[i].hitTest(x, y, w, h)) {

                if (GameState.hasFreeSlot()) {
                    return i;
                } else {
                    fadeAmount = 0;
                    byteCounter = 0;
                    // waveOffsets must be at least as long as waveShape.
                    System.arraycopy(waveShape, 0, waveOffsets, 0, waveShape.length);
                    bagFullShown = true;
                    break;
                }
            }
        }
        return -1;
    }

    public boolean canPass(int x, int y, int w, int h) {
        if (guardKey0 != Checksums.values[0]) {
            return false;
        }

        // True when the box does not hit the player.
        if (gameState.hitsRect(x, y, w, h)) {
            return false;
        } else {
            return true;
        }
    }

    public int findNpcHit(int x, int y, int w, int h) {
        if (guardKey7 != Checksums.values[7]) {
            return 0;
        }

        for (int i = 0; i < npcs.length; i++) {
            // Only loaded npcs with a non-zero kind are candidates.
            if (npcs[i].loaded && npcs[i].kind != 0 && npcs[i].hitsRect(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 1 if any enemy outside type 0 and status 7 collides with the area, even when its
     * hitPoints of -1 means it takes no damage. Returns -1 otherwise.
     */
    public int hitEnemies(int hitX, int hitY, int hitW, int hitH, int hitDamage, int damageMode, int holdTicks, int hitKind) {
        if (guardKey6 != Checksums.values[6]) {
            return 0;
        }

        int result = -1;
        for (int i = 0; i < foes.length; i++) {
            if (foes[i].enemyType != 0 && foes[i].actionState != 7) {
                if (foes[i].hitsRect(hitX, hitY, hitW, hitH)) {
                    result = 1;
                    if (foes[i].hitPoints != -1) {
                        foes[i].takeDamage(hitDamage, damageMode, holdTicks, hitKind);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same as hitEnemies, but uses overlapsRect() instead of hitsRect() to select foes.
     */
    public int hitEnemiesInRect(int hitX, int hitY, int hitW, int hitH, int hitDamage, int damageMode, int holdTicks, int hitKind) {
        if (guardKey0 != Checksums.values[0]) {
            return 0;
        }

        int result = -1;
        for (int i = 0; i < foes.length; i++) {
            if (foes[i].enemyType != 0 && foes[i].actionState != 7) {
                if (foes[i].overlapsRect(hitX, hitY, hitW, hitH)) {
                    result = 1;
                    if (foes[i].hitPoints != -1) {
                        foes[i].takeDamage(hitDamage, damageMode, holdTicks, hitKind);
                    }
                }
            }
        }
        return result;
    }

    // ==================== 任务标志 ====================
    public boolean hasUnlocked(int unlockId) {
        if (guardKey3 != Checksums.values[3]) {
            return false;
        }

        // Maps an unlock id to one task and reports whether it has been taken (state 1 or 2): 1 to
        // task 1, 2 to 4, 3 to 3, 4 to 6, 5 to 7, 6 to 10, 7 to 8, 8 to 11, 9 to 5. Other ids give
        // false.
        switch (unlockId) {
            case 1: {
                if (GameState.taskStates[1] >= 1) {
                    return true;
                }
                break;
            }
            case 2: {
                if (GameState.taskStates[4] >= 1) {
                    return true;
                }
                break;
            }
            case 3: {
                if (GameState.taskStates[3] >= 1) {
                    return true;
                }
                break;
            }
            case 4: {
                if (GameState.taskStates[6] >= 1) {
                    return true;
                }
                break;
            }
            case 5: {
                if (GameState.taskStates[7] >= 1) {
                    return true;
                }
                break;
            }
            case 6: {
                if (GameState.taskStates[10] >= 1) {
                    return true;
                }
                break;
            }
            case 7: {
                if (GameState.taskStates[8] >= 1) {
                    return true;
                }
                break;
            }
            case 8: {
                if (GameState.taskStates[11] >= 1) {
                    return true;
                }
                break;
            }
            case 9: {
                if (GameState.taskStates[5] >= 1) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Returns whether the prerequisite is met. Several cases also advance task states as they
     * pass; the reward of case 4 and the cards of case 7 are taken only by the talk that takes
     * the task (grantRewards is false while a marker looks the task up).
     */
    boolean tryUnlock(int unlockId) {
        if (guardKey0 != Checksums.values[0]) {
            return false;
        }

        switch (unlockId) {
            case 1: {
                if (GameState.taskStates[0] >= 1) {
                    if (GameState.taskStates[1] == 1) {
                        GameState.taskStates[0] = 2;
                    }
                    return true;
                }
                break;
            }
            case 2: {
                if (GameState.taskStates[1] >= 1) {
                    if (GameState.taskStates[2] == 0) {
                        GameState.taskStates[2] = 1;
                    }
                    GameState.taskStates[17] = 2;
                    return true;
                }
                break;
            }
            case 3: {
                if (GameState.taskStates[2] == 2) {
                    return true;
                }
                break;
            }
            case 4: {
                if (GameState.taskStates[3] == 2) {
                    if (grantRewards && GameState.taskStates[4] == 0) {
                        applyReward(0);
                    }
                    return true;
                }
                break;
            }
            case 6: {
                if (GameState.taskStates[5] == 2) {
                    return true;
                }
                break;
            }
            case 7: {
                // The talk that takes task 7 discards up to two category-14 cards.
                if (countCards(7) >= 1) {
                    if (grantRewards && GameState.taskStates[7] == 0) {
                        discardCards(7);
                    }

                    grantRewards = true;
                    return true;
                }
                break;
            }
            // Cases 8, 9 and 11 complete tasks 7, 8 and 10 once they have been taken.
            case 8: {
                if (GameState.taskStates[7] >= 1) {
                    GameState.taskStates[7] = 2;
                    return true;
                }
                break;
            }
            case 9: {
                if (GameState.taskStates[8] >= 1) {
                    GameState.taskStates[8] = 2;
                    return true;
                }
                break;
            }
            case 10: {
                if (GameState.taskStates[9] == 2) {
                    return true;
                }
                break;
            }
            case 11: {
                if (GameState.taskStates[10] >= 1) {
                    GameState.taskStates[10] = 2;
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private boolean tryTrigger(int triggerId) {
        if (guardKey4 != Checksums.values[4]) {
            return false;
        }

        // Finish checks for getFinishTask: 0 needs task 0 taken and completes task 17; 1 needs
        // five category-13 cards, completes task 1 and spends them; 4 always passes and starts
        // task 5; 5 needs 21 kills, resets the count and pays reward 1; 6 passes only in scene 14.
        switch (triggerId) {
            case 0: {
                if (GameState.taskStates[0] >= 1) {
                    GameState.taskStates[17] = 2;
                    return true;
                }
                break;
            }
            case 1: {
                if (countCards(6) >= 5) {
                    GameState.taskStates[1] = 2;
                    discardCards(6);
                    return true;
                }
                break;
            }
            case 4: {
                GameState.taskStates[5] = 1;
                return true;
            }
            case 5: {
                if (Enemy.killCount >= 21) {
                    Enemy.killCount = 0;
                    applyReward(1);
                    return true;
                }
                break;
            }
            case 6: {
                if (GameScreen.sceneId == 14) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    // 只处理场景 35
    void checkSceneTasks(int sceneNo) {
        if (guardKey3 != Checksums.values[3]) {
            return;
        }

        if (sceneNo != 35) {
            return;
        }
        // Arriving in scene 35 completes task 2 once task 1 is done and task 2 has been taken.
        if (GameState.taskStates[1] == 2 && GameState.taskStates[2] >= 1) {
            GameState.taskStates[2] = 2;
        }
    }

    // ==================== 卡片辅助 ====================
    // type 6 统计类别 13 的卡片，type 7 统计类别 14 的卡片
    int countCards(int type) {
        if (guardKey3 != Checksums.values[3]) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < GameState.slotTable.length; i++) {
            switch (type) {
                case 6: {
                    if (GameState.slotTable[i][0] == 13) {
                        count++;
                    }
                    break;
                }
                case 7: {
                    if (GameState.slotTable[i][0] == 14) {
                        count++;
                    }
                    break;
                }
            }
        }
        return count;
    }

    // type 6 最多移除 5 张类别 13 的卡片，type 7 最多移除 2 张类别 14 的卡片
    void discardCards(int type) {
        if (guardKey4 != Checksums.values[4]) {
            return;
        }

        int discarded = 0;
        // Cells are scanned from 0, so the lowest-numbered matching cards are spent first.
        for (int i = 0; i < GameState.slotTable.length; i++) {
            switch (type) {
                case 6: {
                    if (GameState.slotTable[i][0] == 13 && discarded < 5) {
                        gameState.clearSlot(i);
                        discarded++;
                    }
                    break;
                }
                case 7: {
                    if (GameState.slotTable[i][0] == 14 && discarded < 2) {
                        gameState.clearSlot(i);
                        discarded++;
                    }
                    break;
                }
            }
        }
    }

    // ==================== 奖励系统 ====================
    void applyReward(int rewardId) {
        if (guardKey6 != Checksums.values[6]) {
            return;
        }

        // Reward 0 pays 100 money and 1 pays 200; other ids pay nothing.
        switch (rewardId) {
            case 0: {
                gameState.addMoney(100);
                break;
            }
            case 1: {
                gameState.addMoney(200);
                break;
            }
        }
    }

    // ==================== 首领击败 ====================
    void onBossDefeated(int value) {
        if (guardKey4 != Checksums.values[4]) {
            return;
        }

        switch (value) {
            case 101:
            case 102: {
                // Task 3 completes only when both boss flags are 1.
                if (GameState.bossDefeated[0] == 1 && GameState.bossDefeated[1] == 1) {
                    GameState.taskStates[3] = 2;
                }
                break;
            }
            case 104: {
                GameState.taskStates[9] = 2;
                break;
            }
            case 105: {
                enterEndScreen((byte) 4);
                break;
            }
        }
        // hpLimit goes back to maxHp for every value, including ones not listed.
        gameState.hpLimit = gameState.maxHp;
    }

    // ==================== 关卡加载 ====================
    public void loadStage(int stageId) {
        if (guardKey6 != Checksums.values[6]) {
            return;
        }

        // cleanUp runs before activeStage changes; the stage row then gives the scene, start
        // position and sequence before the world switch into phase 0. Stage 1 starts in scene 1 at
        // (52, 315) with sequence 2.
        cleanUp();
        miniMapShown = false;
        GameState.activeStage = stageId;
        updateTasksFor(stageId);

        GameScreen.sceneId = stageRows[stageId][0];
        gameState.setPosition(stageRows[stageId][6], stageRows[stageId][7]);
        gameState.startSequence(stageRows[stageId][3]);
        enterState((byte) 0);
    }

    void resetBeforeStage() {
        if (guardKey1 != Checksums.values[1]) {
            return;
        }

        // Takes the partner out of play, restores the full letterbox, releases screenImages[1] and
        // clears chosenClass on both actors before the move to start level 0.
        companion.canMove = false;
        companion.inScene = false;
        letterboxHeight = 160;
        GameScreen.screenImages[1] = null;
        gameState.chosenClass = 0;
        companion.chosenClass = 0;
        System.gc();
    }

    // 关卡表第 10 列的任务由 1 置为 2，第 1 列的任务由 0 置为 1
    void updateTasksFor(int stageId) {
        if (guardKey3 != Checksums.values[3]) {
            return;
        }

        byte taskToStart = (byte) stageRows[stageId][1];
        byte taskToFinish = (byte) stageRows[stageId][10];
        // The finish runs before the start. For stage 0, task 17 moves from 0 to 1 and nothing
        // finishes, since column 10 is -1.
        if (taskToFinish != -1 && GameState.taskStates[taskToFinish] == 1) {
            GameState.taskStates[taskToFinish] = 2;
        }
        if (taskToStart != -1 && GameState.taskStates[taskToStart] == 0) {
            GameState.taskStates[taskToStart] = 1;
        }
    }

    public void updateNpcMarkers() {
        if (guardKey4 != Checksums.values[4]) {
            return;
        }

        // Only loaded npcs get their marker refreshed.
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i].loaded) {
                refreshNpcMarker(i, npcs[i].kind);
            }
        }
    }

    // 根据任务状态设置头顶标记：状态 0 用 markerFrames[0]，状态 1 用 markerFrames[1]
    public void refreshNpcMarker(int index, int npcKind) {
        if (guardKey5 != Checksums.values[5]) {
            return;
        }

        // An NPC with a negative groupId has its marker hidden once any task has reached state
        // 2.
        for (int i = 0; i < taskRows.length; i++) {
            if (GameState.taskStates[i] == 2 && npcs[index].groupId < 0) {
                npcs[index].marker.setActive(false);
                break;
            }
        }

        // The marker is rebuilt 7 pixels left of and 48 above the NPC when its start task is in
        // state 0 or 1. If that task is in state 2, or the index is -1, the marker is left as it
        // is. The lookup runs with grantRewards false, so it pays no reward and spends no cards.
        grantRewards = false;
        int taskIndex = getStartTask(npcKind);
        grantRewards = true;
        for (int i = 0; i < taskRows.length; i++) {
            if (i == taskIndex) {
                if (GameState.taskStates[i] == 0) {
                    npcs[index].marker.initSprite(npcs[index].getX() - 7, npcs[index].getY() - 48, 16, 16,
                            markerClips, markerParts, markerFrames[0],
                            GameScreen.dialogImages[0], 0);
                    break;
                } else if (GameState.taskStates[i] == 1) {
                    npcs[index].marker.initSprite(npcs[index].getX() - 7, npcs[index].getY() - 48, 16, 16,
                            markerClips, markerParts, markerFrames[1],
                            GameScreen.dialogImages[0], 0);
                    break;
                }
            }
        }
    }

    /**
     * Entries whose column 3 is -1 match every npcKind. The first entry not yet in state 2 is
     * returned if it has no prerequisite (column 1 is -1). Otherwise it is returned only if
     * tryUnlock accepts the prerequisite and the entry names this npcKind. Returns -1 when none
     * qualifies.
     */
    public int getStartTask(int npcKind) {
        if (guardKey4 != Checksums.values[4]) {
            return 0;
        }

        try {
            for (int i = 0; i < taskRows.length; i++) {
                if (taskRows[i][3] != npcKind && taskRows[i][3] != -1) {
                    continue;
                }

                if (GameState.taskStates[i] != 2) {
                    if (taskRows[i][1] == -1) {
                        return i;
                    }
                    // tryUnlock has side effects: it can change taskStates, grant a reward or
                    // discard cards; the marker refresh runs it with grantRewards false, so only a talk
                    // pays or spends.
                    if (tryUnlock(taskRows[i][1]) && taskRows[i][3] != -1) {
                        return i;
                    }
                }
            }
            return -1;
        } catch (Exception ex) {
            System.out.println("getstarttask ex :" + ex);
            return 0;
        }
    }

    /**
     * Returns the first row whose column 4 equals type and whose task is not in state 2, or -1.
     * Column 2 of -1 means the row has no trigger. Otherwise tryTrigger decides, and a refusal
     * ends the search with -1 without looking at later rows.
     */
    public int getFinishTask(int type) {
        if (guard3 != Checksums.expected[3]) {
            return 0;
        }
        for (int i = 0; i < taskRows.length; i++) {
            if ((taskRows[i][4]) == type) {
                if (GameState.taskStates[i] == 2) {
                    continue;
                }
                if (taskRows[i][2] == -1) {
                    return i;
                }
                if (tryTrigger(taskRows[i][2])) {
                    return i;
                }
                return -1;
            }
        }
        return -1;
    }

    public byte collectMatches(int type) {
        if (guard5 != Checksums.expected[5]) {
            return 0;
        }
        byte count = 0;
        // Counts the rows whose giver column equals type and lists their indices in matchedRows.
        for (int i = 0; i < taskRows.length; i++) {
            // matchedRows holds three entries, so at most three rows may share a column-3 value or
            // the write overflows the array.
            if ((taskRows[i][3]) == type) {
                matchedRows[count] = (byte) i;
                count++;
            }
        }

        return count;
    }

    /**
     * Moves the task chosen by getFinishTask from state 1 to state 2 and returns its column 6. A -1
     * from getFinishTask matches no index, so the loop falls through to -1.
     */
    public int claimReward(int npcKind) {
        if (guard0 != Checksums.expected[0]) {
            return 0;
        }
        // found is -1 or a task index; for a found task still in state 1 the finish is recorded
        // and its finishing line returned.
        int found = getFinishTask(npcKind);
        for (int i = 0; i < taskRows.length; i++) {
            if (i == found) {
                if (taskRows[i][4] == npcKind) {
                    if (GameState.taskStates[i] == 2) {
                        return taskRows[i][6];
                    }
                }
                if (GameState.taskStates[i] == 1) {
                    GameState.taskStates[i] = 2;

                    return taskRows[i][6];
                } else {
                    return -1;
                }
            }

        }
        return -1;
    }

    public int acquireReward(int slot) {
        if (guard2 != Checksums.expected[2]) {
            return 0;
        }
        // Takes the task getStartTask picks for this NPC kind: state 0 becomes 1 and returns its
        // accepting line (column 5), task 3 also marking task 2 done; a task already in state 1
        // returns its in-progress line (column 7); otherwise -1.
        slot = getStartTask(slot);
        for (int i = 0; i < taskRows.length; i++) {
            if (i == slot) {
                if (GameState.taskStates[i] == 0) {
                    GameState.taskStates[i] = 1;
                    if (i == 3) {
                        GameState.taskStates[2] = 2;
                    }
                    return taskRows[i][5];
                }
                if (GameState.taskStates[i] == 1) {
                    return (taskRows[i][7]);
                }
            }
        }
        return -1;
    }

    public void markTaskStarted(int id) {
        if (guard6 != Checksums.expected[6]) {
            return;
        }
        // Sets task id to state 1 when id is a row index 0 to 11; other ids change nothing.
        for (int i = 0; i < taskRows.length; i++) {
            if (i == id) {
                GameState.taskStates[i] = 1;
            }
        }
    }

    public void loadFromRecord(String name) {
        if (guard4 != Checksums.expected[4]) {
            return;
        }
        // A failed load shows title page 8; a successful one rebuilds both actors from the loaded
        // values and enters play.
        if (!GameScreen.loadGame(name)) {
            GameCanvas.titlePage = 8;

        } else {
            // Old resources are released and actor images reloaded before initActor, so the
            // reloaded state is not built on top of the previous session.
            cleanUp();
            GameScreen.screenImages[3] = null;
            GameScreen.loadActorImages(1, AnimatedActor.chosenClass);
            GameScreen.selectedIndex = 0;
            gameState.initActor(
                    gameState.playerName,
                    gameState.getX(),
                    gameState.getY(),
                    gameState.direction,
                    gameState.level,
                    gameState.hp,
                    gameState.defense,
                    gameState.attack - GameScreen.itemTable[GameScreen.findItemIndex(GameState.equipment[0])][6],
                    0,
                    0,
                    0,
                    gameState.mp,
                    gameState.money,
                    0,
                    gameState.canMove);
            if (companion.canMove) {

                // Runs after gameState.initActor so the companion starts from the origin that call
                // has just set.
                companion.initActor(
                        GameScreen.uiTexts[23],
                        gameState.posX,
                        gameState.posY,
                        gameState.direction,
                        1,
                        500,
                        1,
                        10,
                        0,
                        0,
                        0,
                        50,
                        100,
                        10,
                        companion.canMove
                );

            }
            gameState.setDefaultAttack();

            // Entered last, once both states and the cleared board are set up.
            GameCanvas.this.enterState((byte) 2);
        }
    }

    void saveToRecord(String recordName) {
        if (guard6 != Checksums.expected[6]) {
            return;
        }

        if (GameScreen.saveGame(recordName)) {
            // A successful save sets the menu page to PAGE_SAVED (10); a failed one only
            // records itemMode 3.
            GameCanvas.gameMenuPage = PAGE_SAVED;
        } else {
            GameCanvas.itemMode = 3;
        }

    }

    static int randomBetween(int min, int max) {
        if (guard0 != Checksums.expected[0]) {
            return 0;
        }
        // Returns min up to max - 1, so max must be above min: (54, 57) gives 54, 55 or 56.
        return ((random.nextInt() >>> 1) % (max - min) + min);
    }

    static int randomIndex(int bound) {
        if (guard3 != Checksums.expected[3]) {
            return 0;
        }
        // Returns 0 to bound - 1; bound must be positive.
        return ((random.nextInt() >>> 1) % bound);
    }

    void setMotion(int dx, int dy, int stepsX, int stepsY) {
        if (guard6 != Checksums.expected[6]) {
            return;
        }
        camX = dx;
        camY = dy;
        shakeStepsX = stepsX;
        shakeStepsY = stepsY;
    }

    void updateMovement() {
        if (guard3 != Checksums.expected[3]) {
            return;
        }
        // Each step moves camera and player by camY, then camX, and negates it, so offset 3 over
        // four steps goes +3, -3, +3, -3 and ends where it began.
        if (shakeStepsY > 0) {
            GameScreen.cameraY += camY;
            gameState.setPosition(gameState.getX(), gameState.getY() + camY);
            camY = -camY;
            shakeStepsY--;
        }
        if (shakeStepsX > 0) {
            GameScreen.cameraX += camX;
            gameState.setPosition(gameState.getX() + camX, gameState.getY());
            camX = -camX;
            shakeStepsX--;
        }
    }

    void releaseAll() {
        if (guard6 != Checksums.expected[6]) {
            return;
        }
        // Puts every NPC and foe back to action 0, frame 0, then unloads the scene through
        // cleanUp.
        gameState.walkTicks = 0;
        for (int i = 0; i < GameCanvas.npcs.length; i++) {
            if (GameCanvas.npcs[i].actionState != 0) {
                GameCanvas.npcs[i].actionState = 0;
                GameCanvas.npcs[i].frameIndex = 0;
            }
        }
        for (int i = 0; i < GameCanvas.foes.length; i++) {
            if (GameCanvas.foes[i].actionState != 0) {
                GameCanvas.foes[i].actionState = 0;
                GameCanvas.foes[i].frameIndex = 0;
            }
        }
        GameScreen.scrollOffset = 0;
        cleanUp();
        System.gc();
    }

    void loadMenuImages(int imageSet) {
        if (guard0 != Checksums.expected[0]) {
            return;
        }
        this.renderer.loadGameMenuImages(imageSet);
        // Clearing the press slot keeps the key that opened the menu from acting in it this frame.
        keyState[1] = 0;
    }

    void resetShop() {
        if (guard4 != Checksums.expected[4]) {
            return;
        }
        // Drops dialogLines and puts cursor, button and caption scroll back to their start;
        // callers returning to play reload the dialog.
        GameScreen.dialogLines = null;
        GameCanvas.this.bootCount = 0;
        GameScreen.selectedIndex = 0;
        byteCounter = 0;
        scrollOffset = baseOffset;
    }

    public void checkItemOwner(int ownerHero, int ignoredStat) {
        if (guard5 != Checksums.expected[5]) {
            return;
        }

        // strongEnough is only ever set here, never cleared, while classMatches follows the latest comparison.
        if (heroClass == ownerHero) {
            strongEnough = true;
            classMatches = true;
        } else {
            classMatches = false;
        }

    }

    void handleShopKey(int key) {
        if (guard3 != Checksums.expected[3]) {
            return;
        }
        switch (shopStage) {
            case 0: {
                switch (key) {
                    // These key codes are the Nokia FullCanvas constants: -1 to -4 are up, down,
                    // left and right, -5 is the centre soft key, -6 and -7 are the left and right
                    // soft keys; KEY_NUM5 is the 5 key.
                    case -7:
                        resetShop();
                        phase = 7;
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Selling needs only a non-empty cell; buying needs both usability flags
                        // and an entry inside the shop list, and then money decides between
                        // confirm (6) and the price message (4). Unusable items show stage 5.
                        if (shopSelling) {
                            if (GameState.slotTable[bootCount][0] != -1) {
                                shopStage = 6;
                            }
                            break;
                        }
                        if (classMatches && strongEnough) {
                            if (bootCount < GameScreen.shopItemRows[GameScreen.shopId].length) {
                                // Goes to the confirm stage only when money covers the price in
                                // column 3; otherwise it shows message stage 4.
                                if (gameState.money >= GameScreen.itemTable[GameScreen.shopItemRows[GameScreen.shopId][bootCount]][3]) {
                                    shopStage = 6;
                                } else {
                                    shopStage = 4;
                                }
                            }
                            break;
                        }
                        shopStage = 5;
                        break;
                    case -4:
                        GameScreen.moveCursorUp(fadeAmount - 1, 0);
                        scrollOffset = baseOffset;
                        break;
                    case -3:
                        GameScreen.moveCursorDown(0, fadeAmount - 1);
                        scrollOffset = baseOffset;
                        break;
                    case -2:
                        // Down moves one row of six while the target stays below fadeAmount.
                        if (GameScreen.selectedIndex < fadeAmount - 6) {
                            if ((GameScreen.selectedIndex - 1) % 6 <= 5) {
                                GameScreen.selectedIndex += 6;
                            } else if (GameScreen.selectedIndex % 6 >= 6) {
                                GameScreen.selectedIndex = 0;
                            }
                        }
                        scrollOffset = baseOffset;
                        break;
                    case -1:
                        if (GameScreen.selectedIndex >= 6 && GameScreen.selectedIndex < fadeAmount) {
                            GameScreen.selectedIndex -= 6;
                        }
                        if (GameScreen.selectedIndex >= fadeAmount - 1) {
                            GameScreen.selectedIndex--;
                        }
                        scrollOffset = baseOffset;
                        break;
                    default:
                        break;
                }
            } break;
            case 4:
            case 3:
            case 5: {
                if (key != 0) {
                    shopStage = 0;
                }
            } break;
            case 6: {
                switch (key) {
                    case -7: {
                        shopStage = 0;
                        GameCanvas.this.renderer.selectedIndex = 0;
                    } break;
                    case -6:
                    case -5:
                    case KEY_NUM5: {
                        // byteCounter 0 is the confirm button and 1 cancels.
                        if (byteCounter == 0) {
                            if (shopSelling) {
                                if (!isAssigned(bootCount)) {
                                    // Returns half the price in column 3, matching the halved
                                    // price paintShop shows in this mode. A cost of 30 gives
                                    // back 15.
                                    gameState.addMoney(GameScreen.itemTable[GameState.slotTable[bootCount][0]][3] >> 1);
                                    gameState.clearSlot(bootCount);
                                    shopStage = 0;
                                }
                            } else {
                                // itemRow stays 0 when bootCount is past the shop list.
                                byte itemRow = 0;
                                if (bootCount < GameScreen.shopItemRows[GameScreen.shopId].length && GameScreen.shopId != -1) {
                                    itemRow = GameScreen.shopItemRows[GameScreen.shopId][bootCount];
                                }
                                // addSlot gets the item row, item columns 1 and 2, and the dialog
                                // index from the third-last column minus 1. Money is taken only
                                // after the item is placed; a refusal shows stage 3.
                                boolean placed = gameState.addSlot(itemRow,
                                        GameScreen.itemTable[itemRow][1], GameScreen.itemTable[itemRow][2], GameScreen.itemTable[itemRow][GameScreen.itemTable[itemRow].length - 3] - 1);
                                if (!placed) {
                                    shopStage = 3;
                                    break;
                                } else {
                                    shopStage = 0;
                                    GameCanvas.this.gameState.subtractMoney(GameScreen.itemTable[GameScreen.shopItemRows[GameScreen.shopId][bootCount]][3]);
                                }
                            }
                        } else {
                            shopStage = 0;
                            GameCanvas.this.renderer.selectedIndex = 0;
                        }
                        break;
                    }
                    case -4:
                    case -3:
                        // Left and right switch between the two buttons.
                        byteCounter = byteCounter == 0 ? 1 : 0;
                        break;
                    default:
                        break;
                }

            } break;
            default:
                break;
        }
    }

    /**
     * equipment holds up to five ids in entries 0 to 4 and, five places later, the slot each one
     * belongs to. The array therefore needs at least ten entries.
     */
    boolean isAssigned(int i){
        if (guard2 != Checksums.expected[2]) {
            return false;
        }
        boolean result = false;
        // A cell counts as equipped only when both the item code and the owner cell match, so a
        // second copy of the same item elsewhere in the bag can be sold or discarded.
        for(int j = 0; j < 5; j++){
            if(GameState.equipment[j] != -1){
                if(GameState.equipment[j] == GameScreen.itemTable[GameState.slotTable[i][0]][0]){
                    if(GameState.equipment[j+5] == i)
                        result = true;
                }
            }
        }
        return result;
    }

    void updateShopItem() {
        if (guard2 != Checksums.expected[2]) {
            return;
        }

        // Runs every frame in phases 5 and 8: copies the renderer cursor into bootCount and the
        // bag length into fadeAmount for handleShopKey, then sets the usability flags.
        fadeAmount = GameState.slotTable.length;
        bootCount = GameCanvas.this.renderer.selectedIndex;
        if (shopSelling) {
            classMatches = true;
            strongEnough = true;
        } else {
            // When bootCount is past the list, classMatches and strongEnough keep their earlier values.
            if (bootCount < GameScreen.shopItemRows[GameScreen.shopId].length) {
                byte itemRow = GameScreen.shopItemRows[GameScreen.shopId][bootCount];
                // Column 0 groups items: below 40 and from 70 up they are always available, while
                // 40 to 69 depend on checkItemOwner with columns 4 and 5.
                if (GameScreen.itemTable[itemRow][0] < 10) {
                    classMatches = true;
                    strongEnough = true;
                } else {
                    if (GameScreen.itemTable[itemRow][0] < 40) {
                        strongEnough = true;
                        classMatches = true;


                    } else {
                        if (GameScreen.itemTable[itemRow][0] < 70) {
                            checkItemOwner(GameScreen.itemTable[itemRow][4],
                                    GameScreen.itemTable[itemRow][5]);
                        } else {
                            strongEnough = true;
                            classMatches = true;
                        }
                    }

                }
            }
        }
    }

    void paintShop(Graphics g) {
        if (guard6 != Checksums.expected[6]) {
            return;
        }
        try {
            drawBackground(g);
            drawMenu(g);

            // Sell mode shows the bag with equipped cells marked (28-pixel column pitch here), buy
            // mode the shop's item rows at 27 px.
            if (shopSelling) {

                for (int s = 0; s < GameState.slotTable.length; s++) {

                    if (GameState.slotTable[s][0] != -1) {

                        for(int i = 5; i < 10; i++){
                            if(GameState.equipment[i] != -1){
                                if(GameState.equipment[i]==s){
                                    g.setClip(s % 6 * 28 + 41, s / 6 * 26 + 38 + 3, 16, 16);
                                    g.setColor(0xCEFF);
                                    g.fillRect(s % 6 * 28 + 41, s / 6 * 26 + 38 + 3, 16, 16);
                                }
                            }
                        }
                        GameScreen.drawTiledImageClipped(g, s % 6 * 28 + 41, s / 6 * 26 + 38, 24, 24, GameState.slotTable[s][2] - 1, GameScreen.screenImages[1]);
                    }
                }

            } else {
                for (int s = 0; s < GameScreen.shopItemRows[GameScreen.shopId].length; s++) {
                    int frame = GameScreen.itemTable[GameScreen.shopItemRows[GameScreen.shopId][s]][2] - 1;
                    GameScreen.drawTiledImageClipped(g, s % 6 * 27 + 41, s / 6 * 26 + 38, 24, 24, frame, GameScreen.screenImages[1]);
                }
            }
            switch (GameCanvas.shopStage) {
                case 0:
                    int itemId = -1;
                    if (shopSelling) {
                        if (bootCount < GameState.slotTable.length) {
                            itemId = GameState.slotTable[bootCount][0];
                        }
                    } else {
                        if (bootCount < GameScreen.shopItemRows[GameScreen.shopId].length) {
                            itemId = GameScreen.shopItemRows[GameScreen.shopId][bootCount];
                        }
                    }
                    if (itemId != -1) {
                        int repeats;
                        scrollOffset = scrollOffset + 3;
                        String text = "";
                        if (classMatches) {
                            if (strongEnough) {
                                text = GameScreen.dialogLines[GameScreen.itemTable[itemId][GameScreen.itemTable[itemId].length - 3] - 1];
                            } else {
                                text = GameScreen.uiTexts[30];
                            }
                        } else {
                            text = GameScreen.uiTexts[31];
                        }
                        // A 5-character text spans 75 + 30 = 105 px per copy, and 240 / 75 + 2 = 5
                        // copies are drawn; the offset wraps to 0 once it reaches one span.
                        repeats = GameScreen.screenWidth / (text.length() * 15) + 2;
                        g.setClip(15, GameScreen.screenHeight - 45, GameScreen.screenWidth - 35, 35);

                        for (int s = 0; s < repeats; s++) {
                            g.setColor(0xFFFFFF);

                            int gap = 30;

                            int span = (text.length() * 15) + gap;

                            g.setColor(0xFCCF44);
                            int cost = GameScreen.itemTable[itemId][3];
                            // Sell prices are half the column 3 price, the amount handleShopKey
                            // pays back.
                            if(shopSelling) cost = GameScreen.itemTable[itemId][3] >> 1;
                            g.drawString(new StringBuffer().append(text).append(GameScreen.uiTexts[29]).append(cost).toString(), s * span - GameCanvas.this.scrollOffset, 275, 20);

                            if (scrollOffset >= span) {
                                scrollOffset = 0;
                                g.setColor(0xFCCF44);
                                g.drawString(new StringBuffer().append(text).append(GameScreen.uiTexts[29]).append(cost).toString(), s * (span-gap) - GameCanvas.this.scrollOffset, 275, 20);
                            }
                        }
                    }
                    blinkIndex = blinkIndex == 3 ? 0 : blinkIndex + 1;
                    GameScreen.drawTiledImageClipped(g, bootCount % 6 * 27 + 15 + 26, bootCount / 6 * 27 + 37, 24, 24, blinkIndex, GameScreen.mainMenuImages[1]);
                    break;
                case 3:
                    GameScreen.drawPanel(g, 0, GameScreen.screenHeight - 40, GameScreen.screenWidth, 30, 0xD8F0F8);
                    GameScreen.drawDialogText(g, GameScreen.uiTexts[34]);
                    break;
                case 4:
                    GameScreen.drawPanel(g, 0, GameScreen.screenHeight - 40, GameScreen.screenWidth, 30, 0xD8F0F8);
                    g.setColor(0xFFFFFF);
                    GameScreen.drawDialogText(g, GameScreen.uiTexts[33]);
                    break;
                case 5:
                    GameScreen.drawPanel(g, 0, GameScreen.screenHeight - 40, GameScreen.screenWidth, 30, 0xD8F0F8);
                    GameScreen.drawDialogText(g, GameScreen.uiTexts[31]);
                    break;
                case 6:
                    // Two buttons at x 82 and 132; frames are 1 or 7 and 5 or 11 when selling, 0
                    // or 6 and 5 or 11 when buying, the first of each pair when focused.
                    for (int s = 0; s < 2; s++) {
                        if (shopSelling) {
                            GameScreen.drawTiledImageClipped(g, s * 50 + 60 + 22, 274, 27, 13, s == byteCounter ? 4 * s + 1 : 4 * s + 7, GameScreen.mainMenuImages[3]);
                        } else {
                            GameScreen.drawTiledImageClipped(g, s * 50 + 60 + 22, 274, 27, 13, s == byteCounter ? 5 * s + 0 : 5 * s + 6, GameScreen.mainMenuImages[3]);
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" draw player state err:").append(e).toString());
        }
    }

    int findOpenTask(int npcKind) {
        if (guard4 != Checksums.expected[4]) {
            return 0;
        }
        // First task this NPC kind gives that is not done, or -1.
        for(int i = 0; i < taskRows.length; i++){
            if(taskRows[i][3] == npcKind){
                if(GameState.taskStates[i] < 2) return i;
            }
        }
        return -1;
    }

    static final int[] toCellCoords(int x, int y) {
        if (guard3 != Checksums.expected[3]) {
            return null;
        }
        // Scales world pixels by one tenth for the minimap: (125, 266) gives (12, 26).
        cellBuffer[0] = x / 10;
        cellBuffer[1] = y / 10;
        return cellBuffer;
    }

    void paintMinimap(Graphics g) {
        if (guard1 != Checksums.expected[1]) {
            return;
        }
        // The map box is 16 * tiles / 10 px per side, so 40 x 50 tiles give 64 x 80, placed 5 px
        // from the left and 28 px above the bottom (y 212 at 320).
        int width = (16 * GameScreen.mapTiles[0].length) / 10;
        int height = (16 * GameScreen.mapTiles.length) / 10;
        int dx = 5;
        int dy = GameScreen.screenHeight - 28 - height;
        GameCanvas.this.drawRoundedBox(g, dx, dy, width + 2, height + 2, new int[]{
            0x300E0C, 0x7F1A22, 0x07050A, 0x23102E
        });
        drawLabelBox(g, 0x3078, 0xF0F8FF, 0x889098, 0x2060B8, GameScreen.screenWidth - 84, 0, 90, 24);
        g.setClip(0, 0, 240, 320);
        g.setColor(0x00FF00);
        int[] mapped = toCellCoords(gameState.getX(), gameState.getY());
        // The player dot alternates between 5 and 3 px each frame, centred on its cell.
        animFrame = (byte) (animFrame > 3 ? 3 : 5);
        g.fillRoundRect(dx + mapped[0] - animFrame / 2, dy + mapped[1] - animFrame / 2, animFrame, animFrame, 8, 8);
        g.setColor(0xFF0000);
        for (int i = 0; i < GameCanvas.foes.length; i++) {
            if (GameCanvas.foes[i].enemyType != 0) {
                int[] cells = toCellCoords(GameCanvas.foes[i].getX(), GameCanvas.foes[i].getY());
                g.fillRoundRect(dx + cells[0], dy + cells[1], 2, 2, 8, 8);
            }
        }
        g.setColor(0xFFF000);
        int drawW = 1;
        int drawH = 1;
        int wVal = 8;
        int hVal = 8;
        for (int i = 0; i < GameCanvas.sceneLinks.length; i++) {
            if (GameCanvas.sceneLinks[i].visible) {

                int[] mapCell = toCellCoords(GameCanvas.sceneLinks[i].worldX, GameCanvas.sceneLinks[i].worldY);
                switch (GameCanvas.sceneLinks[i].stateId) {
                    default:
                        // A link wider than tall gets a horizontal marker, a taller or square one
                        // a vertical marker.
                        if (GameCanvas.sceneLinks[i].spriteWidth > GameCanvas.sceneLinks[i].spriteHeight) {
                            wVal = 64;
                            hVal = 8;
                        } else if (GameCanvas.sceneLinks[i].spriteWidth < GameCanvas.sceneLinks[i].spriteHeight) {
                            hVal = 64;
                            wVal = 8;
                        } else if (GameCanvas.sceneLinks[i].spriteWidth == GameCanvas.sceneLinks[i].spriteHeight) {
                            wVal = 8;
                            hVal = 64;
                        }
                        drawW = drawW > wVal / 10 ? 1 : wVal / 10;
                        drawH = drawH > hVal / 10 ? 1 : hVal / 10;

                        // A stateId above 119 doubles the marker on even focusIndex values, so it
                        // blinks.
                        if (GameCanvas.sceneLinks[i].stateId > 119) {
                            g.fillRect(dx + mapCell[0] - (focusIndex % 2 == 0 ? 2 : 1) / 2, dy + mapCell[1] - (focusIndex % 2 == 0 ? 2 : 1) / 2, drawW * (focusIndex % 2 == 0 ? 2 : 1), drawH * (focusIndex % 2 == 0 ? 2 : 1));
                        } else {
                            g.fillRect(dx + mapCell[0], dy + mapCell[1], drawW, drawH);
                        }
                        break;
                }
            }
        }

    }

    void paintScrollingImage(Graphics g, Image img) {
        if (guard3 != Checksums.expected[3]) {
            return;
        }
        try {
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            fadeAmount++;


            // The image is drawn row by row as 2 px strips, each shifted by waveOffsets[i]. waveOffsets
            // needs at least as many entries as the image is tall.
            for (int i = 0; i < img.getHeight(); i++) {

                g.setClip(waveOffsets[i] + 59, 30 + i, img.getWidth(), 2);
                g.drawImage(img, waveOffsets[i] + 59, 30, 20);
                // Each row takes the previous row's old offset, so the wave pattern moves down the
                // picture one row per frame.
                int previous = waveOffsets[i];
                waveOffsets[i] = (byte)byteCounter;
                byteCounter = previous;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" draw RockWord err: ").append(e).toString());
        }

    }

    void checkEndCondition() {
        if (guard2 != Checksums.expected[2]) {
            return;
        }
        // Between frames length+3 and 2*length+3 the value 3 is written at index 14, so waveOffsets
        // must hold at least 15 entries.
        if (fadeAmount >= waveOffsets.length + 3 && fadeAmount <= 2 * waveOffsets.length + 3) {
            waveOffsets[14] = 3;
        }
        // After 50 frames the picture hides and its counters reset.
        if (fadeAmount >= 50) {
            GameCanvas.bagFullShown = false;
            fadeAmount = 0;
            byteCounter = 0;
        }
    }
}
