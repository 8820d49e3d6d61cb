package zenrevio;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Checksums;

/**
 * A Nokia full-screen canvas. pendingState drives the title screens, battleTurn the in-game menus,
 * and failCode the task sub-modes. Key codes follow FullCanvas: -1 up, -2 down, -3 left, -4 right,
 * -5 centre select, -6 left soft key, -7 right soft key.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    static Font font;

    static Font boldFont;

    static final byte padStart = 7;

    static final byte MAX_SLOTS = 8;

    static byte phase;

    static int savedSlot;

    static int cursorSlot;

    static boolean active;

    static boolean paused2;

    GameState state = new GameState(this);

    GameScreen renderer = new GameScreen(this);

    static byte[] byteFlags;

    static byte[] buffer;

    static int[] palette;

    static final byte ROW_LIMIT = 11;

    static byte pendingState;

    static byte animFrame;

    static int longCounter;

    static boolean actionDone;

    static final byte[] keyMapA;

    static final int[] itemIds;

    static final byte MODE_COUNT = 8;

    static byte battleTurn;

    static byte failCode;

    static volatile int focusIndex;

    static int baseOffset;

    static int scrollOffset;

    static int delayCounter;

    static int focusRow;

    static final byte[] dataTable;

    static final byte[] colorTable;

    static final byte[] helpEntries;

    static boolean active2;

    static boolean flagD;

    static int idleTick;

    static boolean flagE;

    static boolean flagF;

    static boolean flagG;

    /**
     * Indexes 0 to 5 match the cases of GameScreen.selectedIndex in handleScreenKey's state 2. The
     * intro paints only the first three.
     */
    String[] menuLabels = { "\u65b0\u7684\u65c5\u9014", "\u65e7\u7684\u56de\u5fc6", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u4fe1\u606f", "\u7ed3\u675f\u6e38\u620f" };

    int pendingKey;

    // Each method returns at once unless its guard key still matches the checksum table.
    public static int guardKey0 = 64257;

    public static int guardKey1 = 22385;

    public static int guardKey2 = 56730;

    public static int guardKey3 = 13331;

    public static int guardKey5 = 29212;

    public static int guardKey6 = 60677;

    public static int guardKey7 = 32733;

    void handleScreenKey(int key) {
        if (guardKey5 != Checksums.keys[5]) {
            return;
        }
        switch(pendingState) {
            case 1:
                // Any key other than 0 skips the intro and starts the menu with its colour cycle
                // reset.
                if (key != 0) {
                    pendingState = 2;
                    focusIndex = 0;
                }
                break;
            case 2:
                // Menu keys are ignored while flagG is false, that is while updateScroll is still
                // sliding the list toward the new selection.
                if (flagG) {
                    switch(key) {
                        case KEY_NUM5:
                        case -5:
                        case -6:
                            animFrame = 0;
                            focusIndex = 0;
                            switch(GameScreen.selectedIndex) {
                                case 0:
                                    cleanUp();
                                    switchScene((byte) 6);
                                    break;
                                case 1:
                                    cleanUp();
                                    pendingState = 9;
                                    GameScreen.selectedIndex = 0;
                                    break;
                                case 2:
                                    pendingState = 11;
                                    GameScreen.selectedIndex = 0;
                                    break;
                                case 3:
                                    pendingState = 5;
                                    GameScreen.selectedIndex = 0;
                                    break;
                                case 4:
                                    pendingState = 4;
                                    GameScreen.selectedIndex = 0;
                                    break;
                                case 5:
                                    {
                                        // Clearing active is the only step this entry takes for
                                        // leaving; music is stopped only if it is playing.
                                        active = false;
                                        if (GameScreen.ready) {
                                            GameScreen.stopMusic();
                                            GameScreen.ready = false;
                                            // keyMapA[4] and dataTable[1] hold the uiTexts index
                                            // of the music label, 12 while music plays and 11
                                            // otherwise, matching the label paintSettings picks.
                                            // Every toggle must update both arrays together with
                                            // GameScreen.ready.
                                            keyMapA[4] = 11;
                                            dataTable[1] = 11;
                                        }
                                    }
                                    break;
                            }
                            break;
                        case -2:
                            GameScreen.wrapCursorUp(5);
                            flagE = true;
                            flagF = false;
                            break;
                        case -1:
                            GameScreen.wrapCursorDown(0);
                            flagE = false;
                            flagF = true;
                            break;
                    }
                }
                break;
            case 4:
            case 5:
                {
                    switch(key) {
                        case -7:
                            {
                                animFrame = 0;
                                // Returning puts the main-menu cursor back on the entry that
                                // opened this text: state 5 came from entry 3 and state 4 from
                                // entry 4.
                                if (pendingState == 5) {
                                    GameScreen.selectedIndex = 3;
                                } else {
                                    GameScreen.selectedIndex = 4;
                                }
                                pendingState = 2;
                            }
                            break;
                        case -2:
                            // The page advances only while drawParagraph reported more text, and
                            // stepping back stops at 0.
                            GameScreen.selectedIndex = actionDone ? ++GameScreen.selectedIndex : GameScreen.selectedIndex;
                            break;
                        case -1:
                            GameScreen.selectedIndex = GameScreen.selectedIndex > 0 ? --GameScreen.selectedIndex : 0;
                            break;
                    }
                }
                break;
            case 8:
                {
                    if (key == -7) {
                        pendingState = 2;
                        GameScreen.selectedIndex = 1;
                    }
                }
                break;
            case 9:
                switch(key) {
                    case -2:
                        GameScreen.moveCursorUp(colorTable.length - 1, 0);
                        break;
                    case -1:
                        GameScreen.moveCursorDown(0, colorTable.length - 1);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // The list of entries maps cursor position i to uiTexts[i + 36]; since the
                        // cursor runs up to colorTable.length - 1, uiTexts must hold at least 36 +
                        // colorTable.length strings.
                        openEntry(GameScreen.uiTexts[GameScreen.selectedIndex + 36]);
                        break;
                    case -7:
                        pendingState = 2;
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
                            if (GameScreen.ready) {
                                GameScreen.stopMusic();
                                GameScreen.ready = false;
                                keyMapA[4] = 11;
                                dataTable[1] = 11;
                            } else {
                                GameScreen.ready = true;
                                GameScreen.startMusic();
                                keyMapA[4] = 12;
                                dataTable[1] = 12;
                            }
                        }
                        break;
                    case -7:
                        {
                            pendingState = 2;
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
        switch(pendingState) {
            case 1:
                {
                    focusIndex++;
                    // The intro lasts 60 update ticks unless a key skips it first in
                    // handleScreenKey.
                    if (focusIndex >= 60) {
                        pendingState = 2;
                        focusIndex = 0;
                    }
                }
                break;
            case 2:
                {
                    if (flagE && GameScreen.selectedIndex > 2) {
                        idleTick = idleTick + 3;
                        // idleTick steps by 3 toward 18 * (selectedIndex - 2), the pixel offset
                        // that keeps the selected row inside the 52-pixel menu clip, because rows
                        // are 18 pixels apart in paintScreen. For example, selectedIndex 4 targets
                        // 36, reached in 12 ticks from 0. flagG turns true only once the target is
                        // reached.
                        if (idleTick >= 18 * (GameScreen.selectedIndex - 2)) {
                            idleTick = 18 * (GameScreen.selectedIndex - 2);
                            flagE = false;
                            flagG = true;
                        } else {
                            flagG = false;
                        }
                    }
                    if (flagF && GameScreen.selectedIndex >= 2) {
                        idleTick = idleTick - 3;
                        if (idleTick <= 18 * (GameScreen.selectedIndex - 2)) {
                            if (GameScreen.selectedIndex == 0) {
                                idleTick = 0;
                            }
                            flagF = false;
                            flagG = true;
                        } else {
                            flagG = false;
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
        // The backdrop is drawn at the origin and again through drawMirroredImage at x 120, using
        // a 120 by 320 region.
        graphics.drawImage(GameScreen.screenImages[0], 0, 0, 20);
        GameScreen.drawMirroredImage(graphics, 0, 0, 120, 320, 120, 0, GameScreen.screenImages[0]);
        graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
        graphics.drawImage(GameScreen.screenImages[2], 53, 40, 20);
        // The frame opens outward from the centre by one pixel per side per tick and is clamped to
        // x 70..157. For example, focusIndex 20 gives a clip from 93 to 135, 42 wide. From
        // focusIndex 43 both sides are clamped, giving the full 87-pixel width that state 2 draws
        // at fixed positions.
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
        GameScreen.drawMirroredImage(graphics, 0, 0, 15, 66, clipRight, 193, GameScreen.screenImages[1]);
    }

    public void paintSettings(Graphics graphics) {
        if (guardKey5 != Checksums.keys[5]) {
            return;
        }
        // This screen assumes a 240 by 320 display for its background, while the labels are placed
        // using renderer's screen size.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        String[] actions = { "\u8bbe\u7f6e", "\u8fd4\u56de" };
        graphics.setFont(boldFont);
        if (GameScreen.ready) {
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
        switch(pendingState) {
            case 1:
                paintIntro(graphics);
                break;
            case 2:
                // focusIndex cycles 0 to 4 once per paint in the main menu and picks the flashing
                // colour of the selected row, so palette needs at least five entries.
                focusIndex = focusIndex == 4 ? 0 : focusIndex + 1;
                if (focusIndex > 4) {
                    focusIndex = 0;
                }
                graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
                graphics.drawImage(GameScreen.screenImages[0], 0, 0, 20);
                GameScreen.drawMirroredImage(graphics, 0, 0, 120, 320, 120, 0, GameScreen.screenImages[0]);
                graphics.setClip(0, 0, renderer.screenWidth, renderer.screenHeight);
                graphics.drawImage(GameScreen.screenImages[2], 53, 40, 20);
                graphics.setColor(3686);
                graphics.fillRect(85, 203, 73, 49);
                graphics.drawImage(GameScreen.screenImages[3], 85, 191, 20);
                graphics.drawImage(GameScreen.screenImages[3], 85, 253, 20);
                graphics.drawImage(GameScreen.screenImages[1], 70, 193, 20);
                GameScreen.drawMirroredImage(graphics, 0, 0, 15, 66, 157, 193, GameScreen.screenImages[1]);
                for (int row = 0; row < 6; row++) {
                    graphics.setClip(85, 200, 74, 52);
                    graphics.setColor(palette[focusIndex % 6]);
                    if (row == GameScreen.selectedIndex) {
                        // Row y is 197 + 18 * row minus the scroll offset; for example, row 4 with
                        // idleTick 36 lands at y 233, inside the clip from 200 to 252.
                        GameScreen.drawOutlinedText(graphics, menuLabels[row], 89, 107 + (row * 18) - idleTick + 90, 20, palette[focusIndex % 6], 16777215);
                    } else {
                        GameScreen.drawOutlinedText(graphics, menuLabels[row], 89, 107 + (row * 18) - idleTick + 90, 20, 6436877, 16777215);
                    }
                }
                break;
            case 4:
            case 5:
                {
                    String text = null;
                    if (pendingState == 5) {
                        text = GameScreen.dialogLines[0];
                    } else if (pendingState == 4) {
                        text = GameScreen.dialogLines[1];
                    }
                    GameScreen.drawPanel(graphics, 0, 0, renderer.screenWidth, renderer.screenHeight, 14217464);
                    // drawParagraph reports whether more text follows. While true, a pointer is
                    // shown and the down key may advance the page; otherwise the back label is
                    // shown.
                    actionDone = GameScreen.drawParagraph(graphics, itemIds, text, GameScreen.selectedIndex);
                    if (actionDone) {
                        GameScreen.drawPointer(graphics, renderer.screenWidth / 2 - 5, renderer.screenHeight - 8, 20592);
                        animFrame = animFrame != 5 ? ++animFrame : (byte) 0;
                    } else {
                        GameScreen.drawShadowText(graphics, GameScreen.uiTexts[9], renderer.screenWidth - 45, renderer.screenHeight - 30, 20, GameScreen.textColor, GameScreen.textShadowColor);
                    }
                }
                break;
            case 8:
                {
                    GameScreen.drawPanel(graphics, 0, 0, renderer.screenWidth, renderer.screenHeight, 14217464);
                    GameScreen.drawShadowText(graphics, GameScreen.uiTexts[25], renderer.screenWidth / 2, renderer.screenHeight / 2, 17, GameScreen.textColor, GameScreen.textShadowColor);
                    GameScreen.drawShadowText(graphics, GameScreen.uiTexts[9], renderer.screenWidth - 45, renderer.screenHeight - 35, 20, GameScreen.textColor, GameScreen.textShadowColor);
                }
                break;
            case 9:
                {
                    GameScreen.drawPanel(graphics, 0, 0, renderer.screenWidth, renderer.screenHeight, 14217464);
                    for (int row = 0; row < colorTable.length; row++) {
                        graphics.setColor(0);
                        // Each label is drawn twice, black and then one pixel right and down in
                        // the highlight or normal colour, which gives a drop shadow.
                        graphics.drawString(GameScreen.uiTexts[colorTable[row]], 115, (row * 25) + ((renderer.screenHeight - GameScreen.screenImages[0].getHeight()) >> 1) + 50, 17);
                        if (GameScreen.selectedIndex == row) {
                            graphics.setColor(16568132);
                        } else {
                            graphics.setColor(13873798);
                        }
                        graphics.drawString(GameScreen.uiTexts[colorTable[row]], 116, (row * 25) + ((renderer.screenHeight - GameScreen.screenImages[0].getHeight()) >> 1) + 51, 17);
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
        renderer.loadGameMenuImages(4);
        GameScreen.selectedIndex = 0;
        GameScreen.menuScroll = 0;
        focusRow = 0;
        GameScreen.textPos = 0;
        delayCounter = 0;
        battleTurn = 1;
        if (GameScreen.ready) {
            // Re-syncs the music label index with the current music state, since it may have been
            // toggled from the title screen.
            dataTable[1] = 12;
        } else {
            dataTable[1] = 11;
        }
    }

    /**
     * Restores the scroll and slot cursors from their saved bases, so any menu entered afterwards
     * starts at the top.
     */
    void resetSelection() {
        if (guardKey6 != Checksums.keys[6]) {
            return;
        }
        GameScreen.dialogLines = null;
        GameScreen.menuScroll = 0;
        GameScreen.textPos = 0;
        scrollOffset = baseOffset;
        GameScreen.selectedIndex = 0;
        delayCounter = 0;
        focusRow = 0;
        cursorSlot = savedSlot;
    }

    /**
     * statType 0 writes attackBase and 1 writes defenseBase; any other value updates only attack
     * and defense.
     */
    void applyStatBonus(int statType, int index, int prevIndex) {
        if (guardKey3 != Checksums.keys[3]) {
            return;
        }
        int baseValue = 0;
        if (statType == 0) {
            baseValue = state.attackBase;
        } else if (statType == 1) {
            baseValue = state.defenseBase;
        }
        if (prevIndex != -1) {
            // With a previously equipped item only the difference between the two rows is applied,
            // so swapping items never stacks bonuses. Column 6 is a flat amount; columns 7 and 8
            // are scaled by a percentage with integer division. For example, old column 7 = 10,
            // new = 25 and attackPct = 80 give attack += 15 * 80 / 100 = 12; a negative difference
            // truncates toward zero.
            baseValue += GameScreen.itemTable[index][6] - GameScreen.itemTable[prevIndex][6];
            state.attack += (GameScreen.itemTable[index][7] - GameScreen.itemTable[prevIndex][7]) * state.attackPct / 100;
            state.defense += (GameScreen.itemTable[index][8] - GameScreen.itemTable[prevIndex][8]) * state.defensePct / 100;
        } else {
            baseValue += GameScreen.itemTable[index][6];
            state.attack += GameScreen.itemTable[index][7] * state.attack / 100;
            state.defense += GameScreen.itemTable[index][8] * state.defense / 100;
        }
        if (statType == 0) {
            state.attackBase = baseValue;
        } else if (statType == 1) {
            state.defenseBase = baseValue;
        }
    }

    /**
     * failCode holds the sub-mode read by handleMapKey (4 for the option list, 5 for the task
     * grid, 6 for the confirm step), and index becomes the cursor position for that mode.
     */
    void setMode(int index, byte code) {
        if (guardKey1 != Checksums.keys[1]) {
            return;
        }
        failCode = code;
        GameScreen.selectedIndex = index;
    }

    void handleStageKey(int key) {
        if (guardKey5 != Checksums.keys[5]) {
            return;
        }
        switch(battleTurn) {
            case 1:
                switch(key) {
                    case -2:
                        GameScreen.moveCursorUp(helpEntries.length - 1, 0);
                        break;
                    case -1:
                        GameScreen.moveCursorDown(0, helpEntries.length - 1);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        switch(GameScreen.selectedIndex) {
                            case 0:
                                resetSelection();
                                battleTurn = 7;
                                renderer.loadSubMenuImages(0);
                                break;
                            case 2:
                                battleTurn = 2;
                                renderer.loadSubMenuImages(1);
                                break;
                            case 3:
                                battleTurn = 3;
                                break;
                            case 1:
                                battleTurn = 14;
                                break;
                            case 4:
                                resetSelection();
                                renderer.loadScreenImages(GameScreen.menuState, 2);
                                // resetSelection has just set dialogLines to null, so this check
                                // always reloads dialog 1 on this path.
                                if (GameScreen.dialogLines == null) {
                                    GameScreen.loadDialog(1);
                                }
                                setPhase((byte) 2);
                                break;
                        }
                        // Whatever the choice, the cursor of the next menu starts at 0.
                        GameScreen.selectedIndex = 0;
                        break;
                    case -7:
                        resetSelection();
                        // Clearing the menu images and calling System.gc() before loading the
                        // screen images lets their memory be reclaimed first. The plain option-4
                        // path above skips this step.
                        for (int i = 0; i < GameScreen.gameMenuImages.length; i++) {
                            GameScreen.gameMenuImages[i] = null;
                        }
                        System.gc();
                        renderer.loadScreenImages(GameScreen.menuState, 2);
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
                    // Drops the sub-menu image and asks for collection before returning to the
                    // main in-game menu.
                    GameScreen.screenImages[0] = null;
                    System.gc();
                    battleTurn = 1;
                    GameScreen.selectedIndex = 0;
                }
                break;
            case 3:
                switch(key) {
                    case -2:
                        GameScreen.moveCursorUp(dataTable.length - 1, 0);
                        break;
                    case -1:
                        GameScreen.moveCursorDown(0, dataTable.length - 1);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        switch(GameScreen.selectedIndex) {
                            case 0:
                                battleTurn = 12;
                                break;
                            // Entry 3 resets the game and returns to the title menu rather than to
                            // the intro.
                            case 3:
                                {
                                    resetGame();
                                    switchScene((byte) 1);
                                    phase = 1;
                                    pendingState = 2;
                                }
                                break;
                            case 1:
                                if (GameScreen.ready) {
                                    dataTable[1] = 11;
                                    keyMapA[4] = 11;
                                    GameScreen.stopMusic();
                                    GameScreen.ready = false;
                                } else {
                                    dataTable[1] = 12;
                                    keyMapA[4] = 12;
                                    GameScreen.ready = true;
                                    GameScreen.startMusic();
                                }
                                break;
                            case 2:
                                battleTurn = 8;
                                break;
                        }
                        break;
                    case -7:
                        resetSelection();
                        battleTurn = 1;
                        GameScreen.selectedIndex = 0;
                        break;
                }
                break;
            case 8:
                switch(key) {
                    case -7:
                        resetSelection();
                        battleTurn = 3;
                        GameScreen.selectedIndex = 0;
                        break;
                    case -2:
                        GameScreen.selectedIndex = actionDone ? ++GameScreen.selectedIndex : GameScreen.selectedIndex;
                        break;
                    case -1:
                        GameScreen.selectedIndex = GameScreen.selectedIndex > 0 ? --GameScreen.selectedIndex : 0;
                        break;
                }
                break;
            case 12:
                switch(key) {
                    case -2:
                        GameScreen.moveCursorUp(colorTable.length - 1, 0);
                        break;
                    case -1:
                        GameScreen.moveCursorDown(0, colorTable.length - 1);
                        break;
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        validateEntry(GameScreen.uiTexts[GameScreen.selectedIndex + 36]);
                        break;
                    case -7:
                        resetSelection();
                        battleTurn = 3;
                        GameScreen.selectedIndex = 0;
                        break;
                }
                break;
            case 10:
                // Any key returns to the settings menu.
                if (key != 0) {
                    battleTurn = 3;
                }
                break;
            case 14:
                if (key == -7) {
                    battleTurn = 1;
                }
                break;
            case 7:
                handleMapKey(key);
                break;
        }
    }

    void handleMapKey(int key) {
        if (guardKey1 != Checksums.keys[1]) {
            return;
        }
        switch(failCode) {
            case 6:
                {
                    switch(key) {
                        case -6:
                            // The left soft key marks the task only if it is not already assigned;
                            // both soft keys return to the task grid with delayCounter still
                            // selected.
                            if (!isAssigned(delayCounter)) {
                                state.markTask(delayCounter);
                            }
                            setMode(delayCounter, (byte) 5);
                            break;
                        case -7:
                            {
                                setMode(delayCounter, (byte) 5);
                            }
                            break;
                    }
                }
                break;
            case 4:
                handleBattleKey(key);
                break;
            case 5:
                {
                    int count = GameState.taskTable.length;
                    switch(key) {
                        case -2:
                            // The task grid is six columns wide: up and down move by 6 and stay in
                            // range, and left and right step by one. For example, with 20 tasks a
                            // down press from 13 moves to 19, but from 14 it stays. Every move
                            // copies the selection into delayCounter and restores scrollOffset to
                            // baseOffset.
                            if (GameScreen.selectedIndex < count - 6) {
                                GameScreen.selectedIndex += 6;
                            }
                            delayCounter = GameScreen.selectedIndex;
                            scrollOffset = baseOffset;
                            break;
                        case -1:
                            if (GameScreen.selectedIndex >= 6) {
                                GameScreen.selectedIndex -= 6;
                            }
                            delayCounter = GameScreen.selectedIndex;
                            scrollOffset = baseOffset;
                            break;
                        case -4:
                            GameScreen.moveCursorUp(count - 1, 0);
                            delayCounter = GameScreen.selectedIndex;
                            scrollOffset = baseOffset;
                            break;
                        case -3:
                            GameScreen.moveCursorDown(0, count - 1);
                            delayCounter = GameScreen.selectedIndex;
                            scrollOffset = baseOffset;
                            break;
                        case -6:
                        case -5:
                        case KEY_NUM5:
                            // Task entries whose column 0 is -1 cannot be opened. A valid entry
                            // switches to the three-option mode with its cursor at focusRow.
                            if (GameState.taskTable[delayCounter][0] != -1) {
                                delayCounter = GameScreen.selectedIndex;
                                setMode(focusRow, (byte) 4);
                            }
                            break;
                        case -7:
                            battleTurn = 1;
                            GameScreen.selectedIndex = 0;
                            break;
                    }
                }
                break;
        }
    }

    void handleBattleKey(int key) {
        if (guardKey2 != Checksums.keys[2]) {
            return;
        }
        // The option list has three rows: 0 applies the item, 1 opens the confirm step, 2 returns
        // to the grid.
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
                    int itemIndex = GameState.taskTable[delayCounter][0];
                    switch(focusRow) {
                        case 0:
                            // The item id in column 0 picks the branch: 0 to 9 grants rewards,
                            // below 40 equips through column 1's slot, below 70 equips to slot 0.
                            // Ids of 70 and above fall through with no effect, and the screen
                            // stays in option mode.
                            if (GameScreen.itemTable[itemIndex][0] >= 0 && GameScreen.itemTable[itemIndex][0] < 10) {
                                // taskTable column 1 selects the reward: 1 gives coins (column 4),
                                // 2 gives supply (column 5), 3 gives both; any other value grants
                                // nothing but still marks the task.
                                switch(GameState.taskTable[delayCounter][1]) {
                                    case 1:
                                        state.addCoins(GameScreen.itemTable[itemIndex][4]);
                                        break;
                                    case 2:
                                        state.addSupply(GameScreen.itemTable[itemIndex][5]);
                                        break;
                                    case 3:
                                        state.addCoins(GameScreen.itemTable[itemIndex][4]);
                                        state.addSupply(GameScreen.itemTable[itemIndex][5]);
                                        break;
                                }
                                state.markTask(delayCounter);
                                setMode(delayCounter, (byte) 5);
                            } else if (GameScreen.itemTable[itemIndex][0] < 40) {
                                if (state.coins >= GameScreen.itemTable[itemIndex][4]) {
                                    short slot = GameScreen.itemTable[itemIndex][1];
                                    // The current occupant is looked up before slotTable[slot] is
                                    // overwritten, so applyStatBonus receives the outgoing item
                                    // and can subtract its bonus. A prevIndex of -1 means the slot
                                    // was empty.
                                    int prevIndex = GameScreen.findItemIndex(GameState.slotTable[slot]);
                                    // slotTable keeps the item id at [slot] and the owning task
                                    // index at [slot + 5], so slot values must stay below 5.
                                    GameState.slotTable[slot + 5] = (byte) delayCounter;
                                    applyStatBonus(0, itemIndex, prevIndex);
                                    GameState.slotTable[slot] = (byte) GameScreen.itemTable[itemIndex][0];
                                    setMode(delayCounter, (byte) 5);
                                }
                            } else if (GameScreen.itemTable[itemIndex][0] < 70) {
                                int index = GameScreen.findItemIndex(GameState.slotTable[0]);
                                applyStatBonus(1, itemIndex, index);
                                GameState.slotTable[5] = (byte) delayCounter;
                                GameState.slotTable[0] = (byte) GameScreen.itemTable[itemIndex][0];
                                setMode(delayCounter, (byte) 5);
                            }
                            break;
                        case 1:
                            {
                                failCode = 6;
                            }
                            break;
                        case 2:
                            setMode(delayCounter, (byte) 5);
                            break;
                    }
                }
                break;
            case -7:
                setMode(delayCounter, (byte) 5);
                break;
            default:
                break;
        }
    }
}
