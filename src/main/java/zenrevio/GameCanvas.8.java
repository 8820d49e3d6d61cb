package zenrevio;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Checksums;

public class GameCanvas extends FullCanvas implements Runnable {
    static Random random;
    static Font font;
    static final byte GRID_COLS = 6;
    static final byte MAX_SLOTS = 8;
    static byte difficulty;
    static byte screenState;
    static int blinkIndex;
    static boolean paused;
    static boolean paused2;
    static final Enemy3[] enemies;
    static final Enemy2[] effectsB;
    static final Creature[] heroes;
    static final Enemy[] buildings;
    GameState gameState = new GameState(this);
    GameState companion = new GameState(this);
    GameScreen renderer = new GameScreen(this);
    static byte[] byteFlags;
    static final byte[] bytePool;
    static byte[] buffer;
    byte[] inputBuffer = new byte[3];
    static final byte ROW_LIMIT = 11;
    static byte pendingState;
    static byte animFrame;
    static int stageRoutes;
    static int longCounter;
    static final byte PHASE_ONE = 2;
    static final byte MODE_COUNT = 8;
    static final byte FIRST_STATE = 10;
    static byte battleTurn;
    static byte failCode;
    static volatile int focusIndex;
    static int baseOffset;
    static int scrollOffset;
    static String label;
    static byte bootStage;
    static int bootCount;
    static int byteCounter;
    static int fadeAmount;
    static int menuMax;
    static int levelCount;
    static boolean canAct;
    static boolean flagB;
    static boolean active2;
    static boolean flagD;
    static int[] cellBuffer;
    String[] menuLabels = {
        "\u65b0\u7684\u65c5\u9014", "\u65e7\u7684\u56de\u5fc6", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u4fe1\u606f", "\u7ed3\u675f\u6e38\u620f"
    };
    int camX;
    int camY;
    int pendingKey;
    int scrollY;
    static boolean flagJ;
    // Integrity values; each method compares one of them against Checksums.expected before running
    public static int guard0 = 64257;
    public static int guard1 = 22385;
    public static int guard2 = 56730;
    public static int guard3 = 13331;
    public static int guard4 = 35468;
    public static int guard5 = 29212;
    public static int guard6 = 60677;

    /**
     * Returns the first row whose column 4 equals type and whose slot is not in state 2, or -1.
     * Column 2 of -1 means the row has no trigger. Otherwise tryTrigger decides, and a refusal
     * ends the search with -1 without looking at later rows.
     */
    public int findSlot(int type) {
        if (guard3 != Checksums.expected[3]) {
            return 0;
        }
        int result = -1;
        for (int i = 0; i < gridLayout.length; i++) {
            if ((gridLayout[i][4]) == type) {
                if (GameState.slotState[i] == 2) {
                    continue;
                }
                if (gridLayout[i][2] == -1) {
                    return i;
                }
                if (tryTrigger(gridLayout[i][2])) {
                    return i;
                }
                return result;
            }
        }
        return result;
    }

    public byte collectMatches(int type) {
        if (guard5 != Checksums.expected[5]) {
            return 0;
        }
        byte count = 0;
        for (int i = 0; i < gridLayout.length; i++) {
            // inputBuffer holds three entries, so at most three rows may share a column-3 value or
            // the write overflows the array.
            if ((gridLayout[i][3]) == type) {
                inputBuffer[count] = (byte) i;
                count++;
            }
        }

        return count;
    }

    /**
     * Moves the slot chosen by findSlot from state 1 to state 2 and returns its column 6. A -1
     * from findSlot matches no index, so the loop falls through to -1.
     */
    public int claimReward(int slot) {
        if (guard0 != Checksums.expected[0]) {
            return 0;
        }
        int found = findSlot(slot);
        for (int i = 0; i < gridLayout.length; i++) {
            if (i == found) {
                if (gridLayout[i][4] == slot) {
                    if (GameState.slotState[i] == 2) {
                        return gridLayout[i][6];
                    }
                }
                if (GameState.slotState[i] == 1) {
                    GameState.slotState[i] = 2;

                    return gridLayout[i][6];
                } else {
                    return -1;
                }
            }

        }
        return -1;
    }

    /**
     * Moves a slot from state 0 to 1 and returns column 5. A slot already in state 1 returns
     * column 7 instead, and state 2 yields -1.
     */
    public int acquireReward(int slot) {
        if (guard2 != Checksums.expected[2]) {
            return 0;
        }
        slot = getStartTask(slot);
        for (int i = 0; i < gridLayout.length; i++) {
            if (i == slot) {
                if (GameState.slotState[i] == 0) {
                    GameState.slotState[i] = 1;
                    if (i == 3) {
                        // Taking row 3 also closes row 2 by putting it straight into state 2.
                        GameState.slotState[2] = 2;
                    }
                    return gridLayout[i][5];
                }
                if (GameState.slotState[i] == 1) {
                    return (gridLayout[i][7]);
                }
            }
        }
        return -1;
    }

    public void markReady(int id) {
        if (guard6 != Checksums.expected[6]) {
            return;
        }
        // Only an id inside the table matches an index, so an out-of-range id changes nothing.
        for (int i = 0; i < gridLayout.length; i++) {
            if (i == id) {
                GameState.slotState[i] = 1;
            }
        }
    }

    public void onNameEntered(String name) {
        if (guard4 != Checksums.expected[4]) {
            return;
        }
        // A failed load only queues state 8 and leaves the current game untouched.
        if (!GameScreen.loadGame(name)) {
            GameCanvas.pendingState = 8;

        } else {
            // Old resources are released and actor images reloaded before setupGame, so the
            // reloaded state is not built on top of the previous session.
            cleanUp();
            GameScreen.screenImages[3] = null;
            GameScreen.loadActorImages(1, AnimatedActor.counter);
            GameScreen.selectedIndex = 0;
            gameState.setupGame(
                    gameState.level,
                    gameState.cursorX(),
                    gameState.cursorY(),
                    gameState.mapData,
                    gameState.speed,
                    gameState.stepSize,
                    gameState.columns,
                    gameState.rows,
                    0,
                    0,
                    0,
                    gameState.spawnDelay,
                    gameState.progress,
                    0,
                    gameState.enabled);
            if (companion.enabled) {

                // Runs after gameState.setupGame so the companion starts from the origin that call
                // has just set.
                companion.setupGame(
                        GameScreen.uiTexts[23],
                        gameState.originX,
                        gameState.originY,
                        gameState.mapData,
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
                        companion.enabled
                );

            }
            gameState.clearAll();

            // Entered last, once both states and the cleared board are ready.
            GameCanvas.this.enterState((byte) 2);
        }
    }

    void validateEntry(String username) {
        if (guard6 != Checksums.expected[6]) {
            return;
        }

        if (GameScreen.saveGame(username)) {
            // A successful save sets the turn marker to FIRST_STATE (10); a failed one only
            // records failCode 3.
            GameCanvas.battleTurn = FIRST_STATE;
        } else {
            GameCanvas.failCode = 3;
        }

    }

    static int randomBetween(int min, int max) {
        if (guard0 != Checksums.expected[0]) {
            return 0;
        }
        // Shifting right by one clears the sign bit, so the remainder is never negative and the
        // result lies in min..max-1; max must exceed min, because equal values divide by zero. For
        // example, min 3 and max 7 give value % 4 + 3, so 3 to 6.
        return ((random.nextInt() >>> 1) % (max - min) + min);
    }

    static int randomIndex(int bound) {
        if (guard3 != Checksums.expected[3]) {
            return 0;
        }
        // The sign bit is cleared for the same reason as in randomBetween, giving 0..bound-1;
        // bound must be positive.
        return ((random.nextInt() >>> 1) % bound);
    }

    void setMotion(int dx, int dy, int steps, int interval) {
        if (guard6 != Checksums.expected[6]) {
            return;
        }
        camX = dx;
        camY = dy;
        pendingKey = steps;
        scrollY = interval;
    }

    void updateMovement() {
        if (guard3 != Checksums.expected[3]) {
            return;
        }
        // Each step flips the sign of the offset, so the camera and cursor shake back and forth.
        // With dy 2 and four steps the moves are +2, -2, +2, -2, ending where they started; an odd
        // count leaves one offset in place.
        if (scrollY > 0) {
            GameScreen.cameraY += camY;
            gameState.setCursor(gameState.cursorX(), gameState.cursorY() + camY);
            camY = -camY;
            scrollY--;
        }
        if (pendingKey > 0) {
            GameScreen.cameraX += camX;
            gameState.setCursor(gameState.cursorX() + camX, gameState.cursorY());
            camX = -camX;
            pendingKey--;
        }
    }

    void releaseAll() {
        if (guard6 != Checksums.expected[6]) {
            return;
        }
        gameState.selectedSlot = 0;
        for (int i = 0; i < GameCanvas.heroes.length; i++) {
            if (GameCanvas.heroes[i].status != 0) {
                GameCanvas.heroes[i].status = 0;
                GameCanvas.heroes[i].timer = 0;
            }
        }
        for (int i = 0; i < GameCanvas.buildings.length; i++) {
            if (GameCanvas.buildings[i].status != 0) {
                GameCanvas.buildings[i].status = 0;
                GameCanvas.buildings[i].timer = 0;
            }
        }
        GameScreen.scrollOffset = 0;
        cleanUp();
        // Runs after cleanUp so the released references can be reclaimed straight away.
        System.gc();
    }

    void advanceTile(int scroll) {
        if (guard0 != Checksums.expected[0]) {
            return;
        }
        this.renderer.loadGameMenuImages(scroll);
        byteFlags[1] = 0;
    }

    void resetState2() {
        if (guard4 != Checksums.expected[4]) {
            return;
        }
        GameScreen.itemNames = null;
        GameCanvas.this.bootCount = 0;
        GameScreen.selectedIndex = 0;
        byteCounter = 0;
        scrollOffset = baseOffset;
    }

    public void checkTrigger(int menu, int tile) {
        if (guard5 != Checksums.expected[5]) {
            return;
        }

        // flagB is only ever set here, never cleared, while canAct follows the latest comparison.
        if (menuMax == menu) {
            flagB = true;
            canAct = true;
        } else {
            canAct = false;
        }

    }

    void handleKey2(int key) {
        if (guard3 != Checksums.expected[3]) {
            return;
        }
        // Stage 0 browses the grid, stages 3 to 5 show a message, and stage 6 asks for
        // confirmation.
        switch (bootStage) {
            case 0: {
                switch (key) {
                    // These key codes are the Nokia FullCanvas constants: -1 to -4 are up, down,
                    // left and right, -5 is the centre soft key, -6 and -7 are the left and right
                    // soft keys; 53 is the '5' key.
                    case -7:
                        resetState2();
                        screenState = 7;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (active2) {
                            if (GameState.assignments[bootCount][0] != -1) {
                                bootStage = 6;
                            }
                            break;
                        }
                        if (canAct && flagB) {
                            if (bootCount < GameScreen.sceneTileIds[GameScreen.mapCount].length) {
                                // Goes to the confirm stage only when progress covers the price in
                                // column 3; otherwise it shows message stage 4.
                                if (gameState.progress >= GameScreen.itemTable[GameScreen.sceneTileIds[GameScreen.mapCount][bootCount]][3]) {
                                    bootStage = 6;
                                } else {
                                    bootStage = 4;
                                }
                            }
                            break;
                        }
                        bootStage = 5;
                        break;
                    case -4:
                        // Every move resets scrollOffset so the marquee for the new item starts
                        // from its beginning.
                        GameScreen.selectNext(fadeAmount - 1, 0);
                        scrollOffset = baseOffset;
                        break;
                    case -3:
                        GameScreen.selectPrevious(0, fadeAmount - 1);
                        scrollOffset = baseOffset;
                        break;
                    case -2:
                        // The grid has six columns, so moving down adds 6; it only happens when a
                        // cell exists one row below.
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
                // Any real key press dismisses the message and returns to browsing.
                if (key != 0) {
                    bootStage = 0;
                }
            } break;
            case 6: {
                switch (key) {
                    case -7: {
                        bootStage = 0;
                        GameCanvas.this.renderer.selectedIndex = 0;
                    } break;
                    case -6:
                    case -5:
                    case 53: {
                        if (byteCounter == 0) {
                            if (active2) {
                                if (!isAssigned(bootCount)) {
                                    // Returns half the price in column 3, matching the halved
                                    // price paintPlayer shows in this mode. A cost of 30 gives
                                    // back 15.
                                    gameState.shiftCursor(GameScreen.itemTable[GameState.assignments[bootCount][0]][3] >> 1);
                                    gameState.releaseSlot(bootCount);
                                    bootStage = 0;
                                }
                            } else {
                                byte tileId = 0;
                                if (bootCount < GameScreen.sceneTileIds[GameScreen.mapCount].length && GameScreen.mapCount != -1) {
                                    tileId = GameScreen.sceneTileIds[GameScreen.mapCount][bootCount];
                                }
                                boolean placed = gameState.tryPlace(tileId,
                                        GameScreen.itemTable[tileId][1], GameScreen.itemTable[tileId][2], GameScreen.itemTable[tileId][GameScreen.itemTable[tileId].length - 3] - 1);
                                if (!placed) {
                                    bootStage = 3;
                                    break;
                                } else {
                                    bootStage = 0;
                                    GameCanvas.this.gameState.placeHero(GameScreen.itemTable[GameScreen.sceneTileIds[GameScreen.mapCount][bootCount]][3]);
                                }
                            }
                        } else {
                            // byteCounter 1 is the second button, which leaves the dialog without
                            // acting.
                            bootStage = 0;
                            GameCanvas.this.renderer.selectedIndex = 0;
                        }
                        break;
                    }
                    case -4:
                    case -3:
                        // Left and right toggle byteCounter between the two buttons, 0 and 1.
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
     * assignedIds holds up to five ids in entries 0 to 4 and, five places later, the slot each one
     * belongs to. The array therefore needs at least ten entries.
     */
    boolean isAssigned(int i){
        if (guard2 != Checksums.expected[2]) {
            return false;
        }
        boolean result = false;
        for(int j = 0; j < 5; j++){
            if(GameState.assignedIds[j] != -1){
                if(GameState.assignedIds[j] == GameScreen.itemTable[GameState.assignments[i][0]][0]){
                    if(GameState.assignedIds[j+5] == i)
                        result = true;
                }
            }
        }
        return result;
    }

    void prepareTurn() {
        if (guard2 != Checksums.expected[2]) {
            return;
        }

        fadeAmount = GameState.assignments.length;
        bootCount = GameCanvas.this.renderer.selectedIndex;
        if (active2) {
            canAct = true;
            flagB = true;
        } else {
            // When bootCount is past the list, canAct and flagB keep their earlier values.
            if (bootCount < GameScreen.sceneTileIds[GameScreen.mapCount].length) {
                byte tileId = GameScreen.sceneTileIds[GameScreen.mapCount][bootCount];
                // Column 0 groups items: below 40 and from 70 up they are always available, while
                // 40 to 69 depend on checkTrigger with columns 4 and 5.
                if (GameScreen.itemTable[tileId][0] < 10) {
                    canAct = true;
                    flagB = true;
                } else {
                    if (GameScreen.itemTable[tileId][0] < 40) {
                        flagB = true;
                        canAct = true;


                    } else {
                        if (GameScreen.itemTable[tileId][0] < 70) {
                            checkTrigger(GameScreen.itemTable[tileId][4],
                                    GameScreen.itemTable[tileId][5]);
                        } else {
                            flagB = true;
                            canAct = true;
                        }
                    }

                }
            }
        }
    }

    void paintPlayer(Graphics g) {
        if (guard6 != Checksums.expected[6]) {
            return;
        }
        // Any exception while drawing is caught and printed, so one bad index does not stop the
        // rest of the frame.
        try {
            drawBackground(g);
            drawMenu(g);

            if (active2) {

                for (int s = 0; s < GameState.assignments.length; s++) {

                    if (GameState.assignments[s][0] != -1) {

                        for(int i = 5; i < 10; i++){
                            if(GameState.assignedIds[i] != -1){
                                if(GameState.assignedIds[i]==s){
                                    // Six slots per row with a 28 px pitch horizontally and 26 px
                                    // vertically. Slot 7, in column 1 of row 1, is drawn at x 69
                                    // and y 64. The 16 px highlight sits 3 px lower.
                                    g.setClip(s % 6 * 28 + 41, s / 6 * 26 + 38 + 3, 16, 16);
                                    g.setColor(0xCEFF);
                                    g.fillRect(s % 6 * 28 + 41, s / 6 * 26 + 38 + 3, 16, 16);
                                }
                            }
                        }
                        GameScreen.drawTiledImageClipped(g, s % 6 * 28 + 41, s / 6 * 26 + 38, 24, 24, GameState.assignments[s][2] - 1, GameScreen.screenImages[1]);
                    }
                }

            } else {
                for (int s = 0; s < GameScreen.sceneTileIds[GameScreen.mapCount].length; s++) {
                    int frame = GameScreen.itemTable[GameScreen.sceneTileIds[GameScreen.mapCount][s]][2] - 1;
                    // This list uses a 27 px horizontal pitch, not the 28 px used above.
                    GameScreen.drawTiledImageClipped(g, s % 6 * 27 + 41, s / 6 * 26 + 38, 24, 24, frame, GameScreen.screenImages[1]);
                }
            }
            switch (GameCanvas.bootStage) {
                case 0:
                    int itemId = -1;
                    if (active2) {
                        if (bootCount < GameState.assignments.length) {
                            itemId = GameState.assignments[bootCount][0];
                        }
                    } else {
                        if (bootCount < GameScreen.sceneTileIds[GameScreen.mapCount].length) {
                            itemId = GameScreen.sceneTileIds[GameScreen.mapCount][bootCount];
                        }
                    }
                    if (itemId != -1) {
                        int repeats;
                        // The marquee moves 3 px on every paint.
                        scrollOffset = scrollOffset + 3;
                        String text = "";
                        if (canAct) {
                            if (flagB) {
                                text = GameScreen.itemNames[GameScreen.itemTable[itemId][GameScreen.itemTable[itemId].length - 3] - 1];
                            } else {
                                text = GameScreen.uiTexts[30];
                            }
                        } else {
                            text = GameScreen.uiTexts[31];
                        }
                        // Enough copies to fill the width plus two spare. At 15 px per character a
                        // four-character text spans 60 px, and the 30 px gap makes each step 90.
                        repeats = GameScreen.screenWidth / (text.length() * 15) + 2;
                        g.setClip(15, GameScreen.screenHeight - 45, GameScreen.screenWidth - 35, 35);

                        for (int s = 0; s < repeats; s++) {
                            g.setColor(0xFFFFFF);

                            int gap = 30;

                            int span = (text.length() * 15) + gap;

                            g.setColor(0xFCCF44);
                            int cost = GameScreen.itemTable[itemId][3];
                            if(active2) cost = GameScreen.itemTable[itemId][3] >> 1;
                            g.drawString(new StringBuffer().append(text).append(GameScreen.uiTexts[29]).append(cost).toString(), s * span - GameCanvas.this.scrollOffset, 275, 20);

                            // Wrapping at one full span keeps the scroll seamless, because the
                            // next copy then sits where this one started.
                            if (scrollOffset >= span) {
                                scrollOffset = 0;
                                g.setColor(0xFCCF44);
                                g.drawString(new StringBuffer().append(text).append(GameScreen.uiTexts[29]).append(cost).toString(), s * (span-gap) - GameCanvas.this.scrollOffset, 275, 20);
                            }
                        }
                    }
                    // Cycles the cursor frame through 0 to 3.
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
                    for (int s = 0; s < 2; s++) {
                        if (active2) {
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

    int findAvailable(int toxic) {
        if (guard4 != Checksums.expected[4]) {
            return 0;
        }
        for(int i = 0; i < gridLayout.length; i++){
            if(gridLayout[i][3] == toxic){
                if(GameState.slotState[i] < 2) return i;
            }
        }
        return -1;
    }

    /**
     * Scales map pixels down by ten; x 125 becomes cell 12. The shared cellBuffer is returned and
     * overwritten by the next call, so callers must read the result before calling again.
     */
    static final int[] toCellCoords(int x, int y) {
        if (guard3 != Checksums.expected[3]) {
            return null;
        }
        cellBuffer[0] = x / 10;
        cellBuffer[1] = y / 10;
        return cellBuffer;
    }

    void paintMinimap(Graphics g) {
        if (guard1 != Checksums.expected[1]) {
            return;
        }
        // A 16 px tile shrunk by ten gives 1.6 px per tile on the minimap; 30 columns make it 48
        // px wide.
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
        int[] mapped = toCellCoords(gameState.cursorX(), gameState.cursorY());
        // Alternates the cursor dot between 3 and 5 px on each paint, so it pulses.
        animFrame = (byte) (animFrame > 3 ? 3 : 5);
        g.fillRoundRect(dx + mapped[0] - animFrame / 2, dy + mapped[1] - animFrame / 2, animFrame, animFrame, 8, 8);
        g.setColor(0xFF0000);
        for (int i = 0; i < GameCanvas.buildings.length; i++) {
            if (GameCanvas.buildings[i].enemyType != 0) {
                int[] cells = toCellCoords(GameCanvas.buildings[i].getPosX(), GameCanvas.buildings[i].getPosY());
                g.fillRoundRect(dx + cells[0], dy + cells[1], 2, 2, 8, 8);
            }
        }
        g.setColor(0xFFF000);
        int drawW = 1;
        int drawH = 1;
        int wVal = 8;
        int hVal = 8;
        for (int i = 0; i < GameCanvas.enemies.length; i++) {
            if (GameCanvas.enemies[i].active) {

                int[] mapCell = toCellCoords(GameCanvas.enemies[i].posX, GameCanvas.enemies[i].posY);
                switch (GameCanvas.enemies[i].status) {
                    default:
                        if (GameCanvas.enemies[i].hp > GameCanvas.enemies[i].maxHp) {
                            wVal = 64;
                            hVal = 8;
                        } else if (GameCanvas.enemies[i].hp < GameCanvas.enemies[i].maxHp) {
                            hVal = 64;
                            wVal = 8;
                        } else if (GameCanvas.enemies[i].hp == GameCanvas.enemies[i].maxHp) {
                            wVal = 8;
                            hVal = 64;
                        }
                        drawW = drawW > wVal / 10 ? 1 : wVal / 10;
                        drawH = drawH > hVal / 10 ? 1 : hVal / 10;

                        // A status above 119 doubles the marker on even focusIndex values, so it
                        // blinks.
                        if (GameCanvas.enemies[i].status > 119) {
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


            // The image is drawn row by row as 2 px strips, each shifted by buffer[i]. buffer
            // needs at least as many entries as the image is tall.
            for (int i = 0; i < img.getHeight(); i++) {

                g.setClip(buffer[i] + 59, 30 + i, img.getWidth(), 2);
                g.drawImage(img, buffer[i] + 59, 30, 20);
                // Swapping with byteCounter pushes every offset one row down per frame, so the
                // distortion travels down the image.
                int previous = buffer[i];
                buffer[i] = (byte)byteCounter;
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
        // Between frames length+3 and 2*length+3 the value 3 is written at index 14, so buffer
        // must hold at least 15 entries.
        if (fadeAmount >= buffer.length + 3 && fadeAmount <= 2 * buffer.length + 3) {
            buffer[14] = 3;
        }
        // After 50 frames the effect ends and its counters start again from zero.
        if (fadeAmount >= 50) {
            GameCanvas.flagJ = false;
            fadeAmount = 0;
            byteCounter = 0;
        }
    }
}
