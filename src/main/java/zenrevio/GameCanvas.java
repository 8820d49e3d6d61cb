package zenrevio;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;

public class GameCanvas extends FullCanvas implements Runnable {
    Thread gameThread;
    static Random random = new Random();
    /**
     * Font.getFont takes face, style and size. Here that is proportional face, plain style, small
     * size; boldFont is proportional, plain, medium; titleFont is system face, italic, large.
     */
    static Font font = Font.getFont(64, 0, 8);
    static Font boldFont = Font.getFont(64, 0, 0);
    static Font titleFont = Font.getFont(0, 2, 16);
    static final byte sceneTitle = 0;
    static final byte sceneMap = 1;
    static final byte sceneBattle = 2;
    static final byte sceneLoading = 3;
    static final byte sceneExtra = 4;
    static final byte sceneShop = 5;
    static final byte sceneSave = 6;
    static final byte sceneCredits = 7;
    static final byte phaseIntro = 0;
    static final byte phaseSelect = 1;
    static final byte phaseMenu = 2;
    static final byte phaseOptions = 3;
    static final byte phaseEnd = 4;
    static final byte phaseSave = 5;
    static final byte phaseHelp = 6;
    static final byte phaseInfo = 7;
    static final byte phaseLoad = 8;
    static final byte phaseCredits = 10;
    static final byte flagOff = 0;
    static final byte flagOn = 1;
    static byte scene;
    static byte difficulty;
    static byte phase;
    static byte pageType;
    static byte pendingAction;
    static byte nextScene;
    static int frameCount;
    static int bgColor = 14217464;
    static int savedSlot = -155;
    /**
     * This copies the value once at class load, so later changes to savedSlot are not followed.
     * resumeCursor behaves the same way.
     */
    static int cursorSlot = savedSlot;
    static int pauseTimer;
    /**
     * This depends on font being initialised first, which holds because static fields initialise
     * in declaration order.
     */
    static int lineHeight = font.getHeight() + 2;
    static int cursorIndex;
    static int cursorStep = 1;
    static int blinkIndex;
    static boolean active;
    static boolean keysForwarded;
    static boolean paused;
    static boolean paused2;
    static boolean redraw;
    static boolean wasHidden;
    static final Sprite[] dialogBoxes = new Sprite[9];
    static final Enemy3[] enemies = new Enemy3[8];
    static final Enemy2[] effectsA = new Enemy2[2];
    static final Enemy2[] effectsB = new Enemy2[20];
    static final Gate[] bulletPool = new Gate[4];
    static final Gate[] panelsB = new Gate[10];
    static final Bullet[] coins = new Bullet[11];
    static final Creature[] heroes = new Creature[7];
    static final Enemy[] buildings = new Enemy[11];
    GameState stateA = new GameState(this);
    GameState companion = new GameState(this);
    GameScreen renderer = new GameScreen(this);
    static Sprite boss = new Sprite();
    static byte[] byteFlags = new byte[4];
    static final byte[] levelTable = {80, 83, 83, 84, 85, 92, 87, 87, 90, 91, 92, 93, 93, 94, 96};
    static final byte[] frameData = {0, 13, 13, 8, 21, 5, 13, 8};
    static byte[] saveCache = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static byte[] backupBytes = {0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0};
    /**
     * The length is taken from backupBytes at class load (15 entries).
     */
    static byte[] buffer = new byte[backupBytes.length];
    byte[] inputBuffer = new byte[3];
    static byte[] counters = new byte[6];
    static int[][] drawOrder = new int[30][3];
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
    static byte animFrame;
    static byte pendingState;
    short scrollY2 = 270;
    static int frameCounter;
    static int selectState = 1;
    static int stageRoutes;
    static int longCounter;
    static int lastIndex = -1;
    static int flashFrames;
    static int cameraTop = 160;
    static boolean actionDone;
    static final byte[] keyMapA = {19, 20, 21, 22, 12, 13};
    static final byte[] glyphData = {5, 6, 7, 8, 9, 5, 5, 5, 5, 5, 5, 5, 5};
    static final int[] itemIds = new int[4];
    static short[] coordBuffer;
    static final byte slotOne = 1;
    static final byte slotTwo = 2;
    static final byte slotThree = 3;
    static final byte slotFour = 4;
    static final byte slotFive = 5;
    static final byte slotSix = 6;
    static final byte slotSeven = 7;
    static final byte slotEight = 8;
    static final byte slotNine = 9;
    static final byte slotTen = 10;
    static final byte slotTwelve = 12;
    static final byte slotEleven = 11;
    static final byte slotFourteen = 14;
    static byte eventType;
    static byte stepLimit = 5;
    static byte moveDir;
    static byte fadeFrame;
    static volatile int focusIndex;
    static int resumeSlot = -155;
    static int resumeCursor = resumeSlot;
    static int rollIndex;
    static int rollStep;
    static String message;
    static final byte[] dataTable = {10, 12, 4, 13};
    static final byte[] iconIds = {36, 37, 38, 39};
    static final byte[] keySequence = {2, 57, 3, 5, 49};
    static final byte optionZero = 0;
    static final byte optionOne = 1;
    static final byte optionThree = 3;
    static final byte optionFour = 4;
    static final byte optionFive = 5;
    static final byte optionSix = 6;
    static byte menuPage;
    static int bootCount;
    static int menuTick;
    static int menuTop;
    static int menuMax;
    static int listOffset;
    static int listCount;
    static int listCursor;
    static int retryCount;
    static volatile int loadProgress;
    static boolean musicOn = true;
    static boolean soundOn = true;
    static boolean active2 = true;
    static boolean vibrateOn = true;
    static boolean menuShown;
    static final int maxEntries = 10;
    static int[] offsets = new int[2];
    static final byte[] splashFrames = {27, 28};
    static byte[] itemCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static final short[] buttonPositions = {43, 23, 177, 23, 110, 23};
    static final short[] labelPositions = {36, 38, 167, 38, 101, 38};
    static int[] barColors = {5917250, 7562066, 8680291, 3617326};
    static int[] frameColors = {4860938, 13414790, 7556634, 3809796};
    static final short[][] npcData = {{1, 17, 1, 0, 0, 0, 100, 326, 35, 1, -1, 21}, {1, -1, 1, 2, 0, 0, 52, 315, 0, 1, -1, 31, 32},
            {1, -1, 1, 3, 0, 0, 80, 332, 1, 1, -1}};
    static final byte[][] frameGroups = {{0}, {1, 2}, {3, 4}, {5, 6}, {7, 8, 9, 10}, {11, 12, 13, 14, 15, 16},
            {17, 18, 19, 20, 21, 22, 23, 24, 25, 26}, {27}, {31, 32, 33, 34, 35, 36, 37}, {38}, {39, 40, 41, 42},
            {43, 44, 45}, {46, 47}, {48, 49}, {50}, {51, 52}, {53, 54, 55, 56}, {57, 58, 59, 60, 61}, {62, 63, 64},
            {65, 66, 67, 68}, {69, 70}, {71, 72}, {73, 74, 75, 76, 77}, {78}, {79}, {80}, {81, 82, 83}, {84, 85},
            {86, 87}, {88}, {89, 90, 91, 92, 93, 94, 95, 96, 97, 98}, {99}, {105}, {106, 107}, {108, 109, 110, 111},
            {112}, {113, 114}, {115, 116, 117}, {118, 119}, {120}, {121, 122}, {123, 124}, {125}, {-127}, {-126},
            {-125}, {100}, {101}, {102}, {103}, {104}, {126, 127}};
    static final byte[] iconRects = {32, 0, 16, 16, 48, 0, 16, 16, 64, 0, 10, 16, 74, 0, 10, 16, 84, 0, 10, 16, 94, 0, 10, 16};
    static final byte[][] itemTable = {{1, 0, 0, 0}, {2, 0, 0, 0}, {3, 0, 0, 0}, {4, 0, 0, 0}, {5, 0, 0, 0}, {6, 0, 0, 0}};
    static final byte[][] facingFrames = {{3, 3, 5, 5}, {4, 4, 6, 6}, {1, 1, 2, 2}};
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
    static int rollOffset;
    String[] endingLines = {"\u606d\u559c\u4f60\uff01", "\u4f60\u7684\u5347\u4ed9\u5386\u7a0b\u5df2\u7ecf\u7ed3\u675f",
            "\u4f60\u76ee\u524d\u7684\u9053\u884c\u5df2\u4e3a\u62a4\u5929\u4f7f\u8005",
            "\u4ece\u6b64\u4f60\u5c31\u662f\u4e00\u540d\u771f\u6b63\u7684\u4ed9\u5ba2\u4e86",
            "\u6bcf\u5929\u5e26\u7740\u82b7\u742a\u59b9\u59b9\u548c\u5578\u5929\u864e",
            "\u4e91\u6e38\u56db\u6d77\uff0c\u7ef4\u62a4\u5b89\u5b81\u2026\u2026"};
    static int endingOffset;
    static boolean endingShown;
    static boolean endingDone;
    static boolean firstRun = true;
    String[] menuItems = {"\u65b0\u7684\u65c5\u9014", "\u65e7\u7684\u56de\u5fc6", "\u6e38\u620f\u8bbe\u7f6e",
            "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u4fe1\u606f", "\u7ed3\u675f\u6e38\u620f"};
    static byte[] mapLinks = {14, 21, 30, 3, 21, 30, 3, 14, 30, 3, 14, 21};
    static byte[] mapFlags = {0, 0, 0, 0};
    static int animTick;
    static byte[] saveBuffer = new byte[35];
    private final byte[][] stageTable = {{0, -1, 0, 7, 29, 3, 4, 4, -1, -1}, {1, 1, 1, 3, 3, 5, 7, 6, -1, -1},
            {2, 2, 2, -1, -1, 7, 9, 8, -1, -1}, {3, 3, 3, 7, 29, 9, 10, 10, -1, -1},
            {4, 4, 4, 7, 6, 12, 13, 10, -1, -1}, {5, 5, 5, 6, 6, 14, 15, 14, -1, -1},
            {6, 6, 6, 7, 5, 16, 18, 17, -1, -1}, {7, 7, 7, 7, 29, 20, 21, 21, -1, -1},
            {8, 8, 8, 26, 29, 22, 23, 23, -1, -1}, {9, 9, 9, 2, 29, 24, 25, 25, -1, -1},
            {10, 10, 10, 26, 29, 27, 28, 28, -1, -1}, {11, 11, 11, 1, 29, 29, 30, 30, -1, -1}};
    static boolean loaded;
    static boolean loading;
    int camX;
    int camY;
    int pendingKey;
    int scrollY;
    static boolean saving;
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
        // setup through restartGame.
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        active = true;
        keysForwarded = true;
        switchScene(sceneTitle);
        // The thread starts last, after the title scene is in place.
        startThread();
    }

    void initObjects() {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        // The loop runs saveBuffer.length (35) times. That must be at least the length of every
        // pool filled here (the largest is effectsB at 20), or later slots stay null. All other
        // pools are rebuilt on every call.
        for (int i = 0; i < saveBuffer.length; i++) {
            saveBuffer[i] = 7;
            if (i < heroes.length) {
                heroes[i] = new Creature(this);
            }
            if (i < buildings.length) {
                buildings[i] = new Enemy(this);
            }
            if (i < bulletPool.length) {
                bulletPool[i] = new Gate(this);
                bulletPool[i].stopped = false;
            }
            if (i < enemies.length) {
                enemies[i] = new Enemy3();
            }
            // Coins and both effect pools are created only when the slot is null, so existing
            // objects survive a repeat call.
            if (i < coins.length && coins[i] == null) {
                coins[i] = new Bullet(this);
                coins[i].finished2 = true;
            }
            if (i < dialogBoxes.length) {
                dialogBoxes[i] = new Sprite();
                dialogBoxes[i].finished = false;
            }
            if (i < effectsB.length && effectsB[i] == null) {
                effectsB[i] = new Enemy2(-1);
            }
            if (i < effectsA.length && effectsA[i] == null) {
                effectsA[i] = new Enemy2(-1);
            }
            if (i < panelsB.length) {
                panelsB[i] = new Gate(this);
                panelsB[i].setActive(false);
            }
            if (i < GameState.stateFlags.length) {
                GameState.stateFlags[i] = 0;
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
        // switchScene sets phase to 2 for battle, and setPhase then overwrites it with the
        // requested state.
        switchScene(sceneBattle);
        setPhase(state);
    }

    void setPhase(byte value) {
        if (guardKey4 != unnamed.Checksums.expected[4]) {
            return;
        }
        // The phase is stored before handleAction runs, so the action sees the new phase. Only
        // phases 4, 5, 7, 8 and 10 trigger an action.
        phase = value;
        switch (value) {
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
                handleAction(value);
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
        // handleCommand is not run. The deferred battle switch from updateGame finishes through
        // this branch.
        if (scene == sceneLoading) {
            GameScreen.initMapBuffer();
            scene = target;
        } else {
            switch (target) {
                case sceneTitle: 
                case sceneMap: 
                case sceneShop: 
                case sceneSave: { //0 1 5 6
                        scene = target;
                        handleCommand(scene); //不同界面转到不同的启动逻辑
                        break;
                }
                case sceneBattle: { //2
                        // The destination scene is kept in difficulty, and the scene becomes
                        // loading. updateGame later calls switchScene(difficulty) once the
                        // renderer reports threadState 2.
                        difficulty = target;
                        scene = sceneLoading;
                        phase = 2;
                        // threadState must be reset before cleanUp and handleCommand. Otherwise a
                        // leftover 2 from an earlier load would let updateGame leave the loading
                        // scene at once.
                        renderer.threadState = 0;
                        cleanUp();
                        handleCommand(target);
                        break;
                    }
                // Targets 3, 4 and 7 are ignored here unless the current scene is loading.
                default:
                    break;
            }
        }
    }

    public void handleAction(int action) {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        switch (action) {
            case 4:
                resetGame2();
                break;
            case 5:
            case 8:
                renderer.loadGameMenuImages(action);
                break;
            case 7:
                renderer.startTask(7);
                break;
            case 10:
                focusIndex = 0;
                animTick = 0;
                break;
            default:
                break;
        }
    }

    public void handleCommand(int command) {
        if (guardKey5 != unnamed.Checksums.expected[5]) {
            return;
        }
        switch (command) {
            case sceneTitle: //重新开始
                restartGame();
                break;
            case sceneMap:
                resetGame3();
                break;
            case sceneBattle:
                updateViewport(GameScreen.sceneId);
                break;
            case sceneShop:
                focusIndex = 0;
                break;
            case sceneSave:
                resumeGame();
                break;
            default:
                break;
        }
    }

    void resumeGame() {
        if (guardKey0 != unnamed.Checksums.expected[0]) {
            return;
        }
        GameScreen.loadMainMenuImages();
        focusIndex = 0;
    }

    void cleanUp() // 清理所有东西，包括系统的
    {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        resetGame4();
        // This is only a request for collection after resetGame4 drops references, made before the
        // next scene loads.
        System.gc();
    }

    void startThread() {
        if (guardKey0 != unnamed.Checksums.expected[0]) {
            return;
        }
        // gameThread is reused when already set. A second call would start the same Thread again,
        // which Java rejects with IllegalThreadStateException, so this must run once.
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
        if (renderer.ready) {
            renderer.stopMusic();
            // These two entries are set to 11 while hidden and restored to 12 on resume.
            keyMapA[4] = 11;
            dataTable[1] = 11;
            renderer.ready = false;
            wasHidden = true;
        }
        // All three locals alias byteFlags, so these four writes clear every input slot. No stale
        // press or held key survives the trip to the background.
        byte[] flagsA = byteFlags;
        byte[] flagsB = byteFlags;
        byte[] flagsC = byteFlags;
        byteFlags[3] = 0;
        flagsC[2] = 0;
        flagsB[1] = 0;
        flagsA[0] = 0;
        keysForwarded = false;
    }

    public void keyPressed(int key) {
        if (guardKey6 != unnamed.Checksums.expected[6]) {
            return;
        }
        // A press is latched in two places: byteFlags[3] holds the key while it is down and
        // keyReleased clears it, while byteFlags[2] keeps the press until processInput consumes
        // it. A press and release between two frames is therefore still seen once.
        byteFlags[2] = byteFlags[3] = (byte) key;
    }

    public void keyReleased(int key) {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        byteFlags[3] = 0;
    }

    public void processInput() {
        if (guardKey3 != unnamed.Checksums.expected[3]) {
            return;
        }
        try {
            // Snapshot for this frame: [1] is the key newly pressed since the last frame and [0]
            // the key still held. [2] is cleared so each press is acted on only once.
            byteFlags[1] = byteFlags[2];
            byteFlags[0] = byteFlags[3];
            byteFlags[2] = 0;
            if (keysForwarded) {
                // Only scenes 1, 2, 6 and 7 take keys; every other scene ignores input.
                switch (scene) {
                    case 1:
                        handleScreenKey(byteFlags[1]);
                        break;
                    case 2:
                        dispatchKey(byteFlags[0], byteFlags[1]);
                        break;
                    case 6:
                        handleMenuKey(byteFlags[1]);
                        break;
                    case 7:
                        handleConfirmKey(byteFlags[1]);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" input err : ").append(ex).toString());
        }
    }

    public void dispatchKey(int prevKey, int key) {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        switch (phase) {
            case 0:
            case phaseSelect:
            case phaseMenu:
            case phaseOptions:
            case 10:
                handleKey(prevKey, key);
                break;
            case 4:
                handleStageKey(key);
                break;
            case 5:
            case 8:
                handleKey2(key);
                break;
            case 7:
                switch (key) {
                    case -7:
                        resetState2();
                        renderer.loadGameMenu(GameScreen.menuFrames, 2);
                        // The dialog is loaded only when none is present, which keeps lines that
                        // are already loaded.
                        if (renderer.dialogLines == null) {
                            renderer.loadDialog(1);
                        }
                        setPhase(phaseMenu);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Choice 0 opens phase 5 with active2 off, and choice 1 opens phase 8 with
                        // active2 on. Both reach loadGameMenuImages through setPhase. Choice 2
                        // does the same as the right soft key.
                        switch (GameScreen.selectedIndex) {
                            case 0:
                                setPhase((byte) 5);
                                active2 = false;
                                break;
                            case 1:
                                setPhase((byte) 8);
                                active2 = true;
                                break;
                            case 2:
                                resetState2();
                                renderer.loadGameMenu(GameScreen.menuFrames, 2);
                                if (renderer.dialogLines == null) {
                                    renderer.loadDialog(1);
                                }
                                setPhase(phaseMenu);
                                break;
                            default:
                                break;
                        }
                        // The selection is reset after every confirm, so the next menu opens on
                        // the first entry.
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
    public void scrollCredits() {
        if (guardKey1 != unnamed.Checksums.expected[1]) {
            return;
        }
        // rollOffset grows by 2 per frame, so the text starts moving only after 56 frames. For
        // example, with 14 lines and a font height of 12, each line takes 12 + 3 = 15 pixels, and
        // scrolling stops below -(210 - 50) = -160. Starting from 270 at 2 per frame, that is 215
        // frames.
        if (rollOffset > 110) {
            if (scrollY2 < -(messageLines.length * (font.getHeight() + font.getHeight() / 4) - 50)) {
                // scrollY2 is reset before startGame so the next showing starts from the bottom
                // again. rollOffset is not reset here.
                scrollY2 = 270;
                startGame(menuMax);
            } else {
                scrollY2 -= 2;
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
                    case 0:
                        updateTimer();
                        break;
                    case 1:
                        updateScroll();
                        break;
                    case 2:
                        updateWorld();
                        break;
                    case sceneLoading: {
                            // Loading ends only when pauseTimer is 0 or has reached 130. Any value
                            // from 1 to 129 keeps the loading scene up.
                            if (renderer.threadState == 2 && (pauseTimer == 0 || pauseTimer >= 130)) {
                                pauseTimer = 0;
                                switchScene(difficulty);
                                pendingAction = -1;
                            }
                            break;
                        }
                    case 5:
                        updateState();
                        break;
                    case sceneSave: {
                            blinkIndex = blinkIndex == 3 ? 0 : blinkIndex + 1;
                            bootCount++;
                            // bootCount is reset as soon as it reaches 1, so fadeFrame and moveDir
                            // step every frame. fadeFrame cycles 0 to 3 and moveDir cycles -1, 0,
                            // 1. blinkIndex cycles 0 to 3.
                            if (bootCount == 1) {
                                fadeFrame = (byte) (fadeFrame >= 3 ? 0 : fadeFrame + 1);
                                moveDir = (byte) (moveDir >= 1 ? -1 : moveDir + 1);
                                bootCount = 0;
                            }
                            break;
                        }
                    case sceneCredits:
                        scrollCredits();
                        break;
                    default:
                        break;
                }
                
            } else if (byteFlags[1] == 53) {
                keysForwarded = true;
                // If the game was hidden in phase 4, resuming resets the selection and goes back
                // through the battle/loading path into phase 2.
                if (phase == 4) {
                    resetSelection();
                    enterState(phaseMenu);
                }
                // Music and the two table entries are restored only if hideNotify changed them, so
                // the 11/12 values in keyMapA[4] and dataTable[1] always toggle as a pair.
                if (wasHidden) {
                    renderer.ready = true;
                    renderer.startMusic();
                    keyMapA[4] = 12;
                    dataTable[1] = 12;
                    wasHidden = false;
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("update :").append(ex).toString());
        }
    }
}
