package zenrevio;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Checksums;

// 每个方法开头都把 guardKeyN 与 Checksums.values[N] 比较，不一致时直接返回默认值
public class GameCanvas extends FullCanvas implements Runnable {
    static int frameCount;
    static int cursorIndex;
    static boolean paused2;
    static final Enemy3[] enemies;
    static final Enemy2[] effectsA;
    static final Enemy2[] effectsB;
    static final Gate[] bulletPool;
    static final Creature[] heroes;
    static final Enemy[] buildings;
    GameState state = new GameState(this);
    GameState companion = new GameState(this);
    GameScreen renderer = new GameScreen(this);
    static byte[] backupBytes;
    static byte[] buffer;
    static int[][] drawOrder;
    static byte animFrame;
    static int cameraTop;
    static short[] coordBuffer;
    static final byte fxSeven = 7;
    static final byte FIRST_STATE = 10;
    static final byte[] dataTable;
    static int byteCounter;
    static int fadeAmount;
    static int activeIndex;
    static boolean active2;
    static boolean flagD;
    static final short[][] shortTable;
    static final byte[] rectTable;
    static final byte[][] stepTable;
    static final byte[][] offsetTable;

    // ==================== 主菜单 ====================

    String[] menuLabels = {"\u65b0\u7684\u65c5\u9014", "\u65e7\u7684\u56de\u5fc6", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u4fe1\u606f", "\u7ed3\u675f\u6e38\u620f"};
    static byte[] saveBuffer;
    static boolean flag;
    int pendingKey;
    static boolean flagJ;

    // 校验值：与 Checksums.values 的对应槽位比较
    public static int guardKey0 = 64257;
    public static int guardKey1 = 22385;
    public static int guardKey3 = 13331;
    public static int guardKey4 = 35468;
    public static int guardKey5 = 29212;
    public static int guardKey6 = 60677;
    public static int guardKey7 = 32733;

    void drawMenuOverlay(Graphics g) {
        if (guardKey7 != Checksums.values[7]) {
            return;
        }

        // The overlay is drawn only while threadState is 2.
        if (GameScreen.threadState != 2) {
            return;
        }
        drawBackground(g);
        int ty = 70;

        for (int i = 0; i < 3; i++) {
            if (GameScreen.selectedIndex == i) {

                // animFrame cycles 0, 1, 2, advancing once per redraw.
                animFrame = (byte) (animFrame >= 2 ? 0 : animFrame + 1);
                GameScreen.drawTiledImageClipped(g, 86, ty + 24 * i - 2, 15, 15, animFrame, GameScreen.actorImages[2]);
            }
            // The clip is reset to a fixed 240×320 area, not to screenWidth/screenHeight.
            g.setClip(0, 0, 240, 320);
            String s = GameScreen.uiTexts[6 + i];
            // Anchor 1|16 is HCENTER|TOP. The labels come from uiTexts[6..8], one per row.
            GameScreen.drawOutlinedText(g, s, GameScreen.screenWidth >> 1, 65 + 25 * i,
                    1 | 16,
                    16568132, 4460800);
        }

        // Anchor 20 is TOP|LEFT and anchor 24 is TOP|RIGHT, placing these labels in the bottom
        // corners.
        GameScreen.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenHeight - 35, 20, 16568132, 4460800);
        GameScreen.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenWidth - 15, GameScreen.screenHeight - 35, 24, 16568132, 4460800);
    }

    // ==================== 任务提示区域 ====================
    void drawTaskHitBoxes(Graphics g) {
        if (guardKey7 != Checksums.values[7]) {
            return;
        }

        // Only the first frameCount rows of drawOrder are used. Column 0 selects the object kind
        // and column 1 the index into that kind's array; kinds not listed are skipped.
        for (int i = 0; i < frameCount; i++) {
            switch (drawOrder[i][0]) {
                case 1: {
                    // The player's area is 64 wide and 48 tall, ending 8 below its y. The other
                    // objects use 32 wide and 32 or 40 tall, ending at y.
                    GameScreen.collectAnimatedTiles(state.getX() - 32,
                            state.getY() - 40,
                            state.getX() + 32,
                            state.getY() + 8);
                    break;
                }
                case 2: {
                    GameScreen.collectAnimatedTiles(heroes[drawOrder[i][1]].getX() - 16,
                            heroes[drawOrder[i][1]].getY() - 32,
                            heroes[drawOrder[i][1]].getX() + 16,
                            heroes[drawOrder[i][1]].getY());
                    break;
                }
                case 3: {
                    GameScreen.collectAnimatedTiles(buildings[drawOrder[i][1]].getX() - 16,
                            buildings[drawOrder[i][1]].getY() - 40,
                            buildings[drawOrder[i][1]].getX() + 16,
                            buildings[drawOrder[i][1]].getY());
                    break;
                }
                case 5: {
                    GameScreen.collectAnimatedTiles(effectsA[drawOrder[i][1]].getX() - 16,
                            effectsA[drawOrder[i][1]].getY() - 32,
                            effectsA[drawOrder[i][1]].getX() + 16,
                            effectsA[drawOrder[i][1]].getY());
                    break;
                }
                case 6: {
                    GameScreen.collectAnimatedTiles(effectsB[drawOrder[i][1]].getX() - 16,
                            effectsB[drawOrder[i][1]].getY() - 32,
                            effectsB[drawOrder[i][1]].getX() + 16,
                            effectsB[drawOrder[i][1]].getY());
                    break;
                }
                case 12: {
                    GameScreen.collectAnimatedTiles(companion.getX() - 16,
                            companion.getY() - 32,
                            companion.getX() + 16,
                            companion.getY());
                    break;
                }
            }

        }

        // The clip ends at full screen whatever the collect calls set.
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

            // '+' binds tighter than '>>', so this is (cx + 1) / 16. For cx = 40, w = 24: left =
            // 41 >> 4 = 2, right = 63 >> 4 = 3, middle = 52 >> 4 = 3.
            col[0] = cx + 1 >> 4;// 左列
            col[1] = cx + (w - 1) >> 4;// 右列
            col[2] = cy + 1 >> 4;// 上行
            col[3] = cy + (h - 1) >> 4;// 下行
            col[4] = cx + 12 >> 4;// 中列

            if (GameScreen.mapTiles != null) {
                // A box reaching past any map edge is reported as blocked rather than read out of
                // range. The middle column is not part of this bounds test.
                if (col[0] < 0 || col[1] >= GameScreen.mapTiles[0].length || col[2] < 0 || col[3] >= GameScreen.mapTiles.length) {
                    return false;
                }
                tiles[0] = GameScreen.mapTiles[col[2]][col[0]];

                tiles[1] = GameScreen.mapTiles[col[2]][col[1]];

                tiles[2] = GameScreen.mapTiles[col[3]][col[0]];

                tiles[3] = GameScreen.mapTiles[col[3]][col[1]];

                tiles[4] = GameScreen.mapTiles[col[3]][col[4]];

                for (int i = 0; i < 5; i++) {
                    // The tile's sign is dropped, so a negative tile value is tested like its
                    // positive value.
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

    /**
     * A value found in mapFlags means blocked. With an empty mapFlags nothing is blocked.
     */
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

    /**
     * Each finder below returns the index of the first matching entry, or -1 when none matches.
     */
    public int findTaskHit(int x, int y, int w, int h) {
        if (guardKey1 != Checksums.values[1]) {
            return 0;
        }

        for (int i = 0; i < effectsB.length; i++) {
            if (effectsB[i].type != -1 && effectsB[i].hits(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    static int findType4Hit(int x, int y, int w, int h) {
        if (guardKey6 != Checksums.values[6]) {
            return 0;
        }

        for (int i = 0; i < effectsB.length; i++) {
            if (effectsB[i].type == 4 && effectsB[i].hits(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    int findType8Hit(int x, int y, int w, int h) {
        if (guardKey5 != Checksums.values[5]) {
            return 0;
        }

        for (int i = 0; i < effectsB.length; i++) {
            if (effectsB[i].type == 8 && effectsB[i].touches(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    boolean hasActiveType8Hit(int x, int y, int w, int h) {
        if (guardKey7 != Checksums.values[7]) {
            return false;
        }

        for (int i = 0; i < effectsB.length; i++) {
            // Unlike findType8Hit, which uses touches(), this needs a hits() overlap and an entry
            // already toggled on.
            if (effectsB[i].type == 8 && effectsB[i].hits(x, y, w, h) && effectsB[i].toggled) {
                return true;
            }
        }
        return false;
    }

    int findType9Hit(int x, int y, int w, int h) {
        if (guardKey4 != Checksums.values[4]) {
            return 0;
        }

        for (int i = 0; i < effectsB.length; i++) {
            if (effectsB[i].type == 9 && effectsB[i].hits(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    void toggleFlagsById(int id) {
        if (guardKey6 != Checksums.values[6]) {
            return;
        }

        for (int i = 0; i < effectsB.length; i++) {
            // Flips every type-8 entry carrying this linkId, so two calls with the same id restore
            // the original states.
            if (effectsB[i].type == 8) {
                if (effectsB[i].linkId == id) {
                    if (!effectsB[i].toggled) {
                        effectsB[i].toggled = true;
                    } else {
                        effectsB[i].toggled = false;
                    }
                }
            }
        }
    }

    public int findRectHit(int x, int y, int w, int h) {
        if (guardKey0 != Checksums.values[0]) {
            return 0;
        }

        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].alive && enemies[i].hits(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    // 跳过 kind 等于 skipType 的单位
    static int findUnitHit(int x, int y, int w, int h, int skipType) {
        if (guardKey7 != Checksums.values[7]) {
            return 0;
        }

        for (int i = 0; i < effectsA.length; i++) {
            // type is checked first so empty slots (-1) never index kindFlags. A live unit's kind
            // must be at least 7, since kindFlags is indexed by kind - 7.
            if (effectsA[i].type != -1 && Enemy2.kindFlags[effectsA[i].kind - 7] == 0 && effectsA[i].kind != skipType
                    && effectsA[i].hits(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    public int findHitFromIndex16(int x, int y, int w, int h) {
        if (guardKey0 != Checksums.values[0]) {
            return 0;
        }

        // Slots below 16 are never considered by this search.
        for (int i = 16; i < effectsB.length; i++) {
            if (effectsB[i].type != -1 && effectsB[i].isActive() && effectsB[i].hits(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first open gate the box hits if GameState allows its use. Otherwise, on the
     * first such hit, it clears the counters, restores buffer from backupBytes, sets flagJ, stops
     * scanning and returns -1.
     */
    static int checkGateHit(int x, int y, int w, int h) {
        if (guardKey4 != Checksums.values[4]) {
            return 0;
        }

        for (int i = 0; i < bulletPool.length; i++) {
            if (bulletPool[i].open && bulletPool[i].hits(x, y, w, h)) {

                if (GameState.canUseGate()) {
                    return i;
                } else {
                    fadeAmount = 0;
                    byteCounter = 0;
                    // buffer must be at least as long as backupBytes.
                    System.arraycopy(backupBytes, 0, buffer, 0, backupBytes.length);
                    flagJ = true;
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

        // Passable exactly when the player state reports no collision with the box.
        if (state.collides(x, y, w, h)) {
            return false;
        } else {
            return true;
        }
    }

    public int findAvailableTower(int x, int y, int w, int h) {
        if (guardKey7 != Checksums.values[7]) {
            return 0;
        }

        for (int i = 0; i < heroes.length; i++) {
            // Only loaded heroes with a non-zero kind are candidates.
            if (heroes[i].loaded && heroes[i].kind != 0 && heroes[i].collides(x, y, w, h)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 1 if any building outside type 0 and status 7 collides with the area, even when its
     * hitPoints of -1 means it takes no damage. Returns -1 otherwise.
     */
    public int applyToBuildings(int x1, int y1, int x2, int y2, int dmgType, int dmgIndex, int dmgIndex2, int dmgIndex3) {
        if (guardKey6 != Checksums.values[6]) {
            return 0;
        }

        int result = -1;
        for (int i = 0; i < buildings.length; i++) {
            if (buildings[i].enemyType != 0 && buildings[i].status != 7) {
                if (buildings[i].collides(x1, y1, x2, y2)) {
                    result = 1;
                    if (buildings[i].hitPoints != -1) {
                        buildings[i].takeDamage(dmgType, dmgIndex, dmgIndex2, dmgIndex3);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same as applyToBuildings, but uses overlaps() instead of collides() to select buildings.
     */
    public int applyToBuildingsInRect(int x1, int y1, int x2, int y2, int dmgType, int dmgIndex, int dmgIndex2, int dmgIndex3) {
        if (guardKey0 != Checksums.values[0]) {
            return 0;
        }

        int result = -1;
        for (int i = 0; i < buildings.length; i++) {
            if (buildings[i].enemyType != 0 && buildings[i].status != 7) {
                if (buildings[i].overlaps(x1, y1, x2, y2)) {
                    result = 1;
                    if (buildings[i].hitPoints != -1) {
                        buildings[i].takeDamage(dmgType, dmgIndex, dmgIndex2, dmgIndex3);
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
     * Returns whether the prerequisite is met. Several cases also advance task states, pay a
     * reward or spend cards as they pass, so a repeated call repeats those effects.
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
                    // The reward is paid on every call while task 3 stays in state 2.
                    applyReward(0);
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
                // The first success only sets flag and keeps the cards. Each success after that
                // discards up to two category-14 cards.
                if (countCards(7) >= 1) {
                    if (flag) {
                        discardCards(7);
                    }

                    flag = true;
                    return true;
                }
                break;
            }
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

        switch (triggerId) {
            case 0: {
                if (GameState.taskStates[0] >= 1) {
                    GameState.taskStates[17] = 2;
                    return true;
                }
                break;
            }
            case 1: {
                // Needs five category-13 cards; on success the task is marked done and those five
                // are spent.
                if (countCards(6) >= 5) {
                    GameState.taskStates[1] = 2;
                    discardCards(6);
                    return true;
                }
                break;
            }
            case 4: {
                // Unconditional: this trigger always succeeds and restarts task 5 at state 1.
                GameState.taskStates[5] = 1;
                return true;
            }
            case 5: {
                if (Enemy.killCount >= 21) {
                    // The counter is cleared before paying, so each reward needs another 21 kills.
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

    // 只处理 '#' 键（35）
    void onSpecialKey(int keyCode) {
        if (guardKey3 != Checksums.values[3]) {
            return;
        }

        if (keyCode != 35) {
            return;
        }
        // Task 2 moves to state 2 only after task 1 is complete and task 2 has started.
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

        // Any type other than 6 or 7 counts nothing and returns 0.
        int count = 0;
        for (int i = 0; i < GameState.cards.length; i++) {
            switch (type) {
                case 6: {
                    if (GameState.cards[i][0] == 13) {
                        count++;
                    }
                    break;
                }
                case 7: {
                    if (GameState.cards[i][0] == 14) {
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
        for (int i = 0; i < GameState.cards.length; i++) {
            switch (type) {
                case 6: {
                    if (GameState.cards[i][0] == 13 && discarded < 5) {
                        state.removeCard(i);
                        discarded++;
                    }
                    break;
                }
                case 7: {
                    if (GameState.cards[i][0] == 14 && discarded < 2) {
                        state.removeCard(i);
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

        switch (rewardId) {
            case 0: {
                state.addReward(100);
                break;
            }
            case 1: {
                state.addReward(200);
                break;
            }
        }
    }

    // ==================== 命令处理 ====================
    void handleCommand2(int value) {
        if (guardKey4 != Checksums.values[4]) {
            return;
        }

        switch (value) {
            case 101:
            case 102: {
                // Task 3 completes only when both choice flags are 1.
                if (GameState.choiceFlags[0] == 1 && GameState.choiceFlags[1] == 1) {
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
        // Runs for every value, including ones no case handles.
        state.savedValue = state.currentValue;
    }

    // ==================== 关卡加载 ====================
    public void loadStage(int stageId) {
        if (guardKey6 != Checksums.values[6]) {
            return;
        }

        cleanUp();
        flagD = false;
        GameState.currentStage = stageId;
        updateTasksFor(stageId);

        GameScreen.sceneId = shortTable[stageId][0];
        state.setPosition(shortTable[stageId][6], shortTable[stageId][7]);
        state.setLevelParam(shortTable[stageId][3]);
        enterState((byte) 0);
    }

    void resetCanvases() {
        if (guardKey1 != Checksums.values[1]) {
            return;
        }

        companion.visible = false;
        companion.active = false;
        cameraTop = 160;
        // The scene image reference is dropped before System.gc() so that image can be reclaimed.
        GameScreen.sceneImages[1] = null;
        state.counter = 0;
        companion.counter = 0;
        System.gc();
    }

    // 关卡表第 10 列的任务由 1 置为 2，第 1 列的任务由 0 置为 1
    void updateTasksFor(int stageId) {
        if (guardKey3 != Checksums.values[3]) {
            return;
        }

        // Columns 1 and 10 hold task indices, or -1 for none; the byte cast requires them to fit
        // in -128..127. Only the transitions 0→1 and 1→2 happen; a task in any other state is left
        // alone.
        byte onStateOn = (byte) shortTable[stageId][1];
        byte offStateOn = (byte) shortTable[stageId][10];
        if (offStateOn != -1 && GameState.taskStates[offStateOn] == 1) {
            GameState.taskStates[offStateOn] = 2;
        }
        if (onStateOn != -1 && GameState.taskStates[onStateOn] == 0) {
            GameState.taskStates[onStateOn] = 1;
        }
    }

    public void updateWorkers() {
        if (guardKey4 != Checksums.values[4]) {
            return;
        }

        // Only loaded heroes get their marker refreshed.
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].loaded) {
                drawWorkerState(i, heroes[i].kind);
            }
        }
    }

    // 根据任务状态设置头顶标记：状态 0 用 offsetTable[0]，状态 1 用 offsetTable[1]
    public void drawWorkerState(int index, int myType) {
        if (guardKey5 != Checksums.values[5]) {
            return;
        }

        // A worker with a negative groupId has its marker hidden once any task has reached state
        // 2.
        for (int i = 0; i < taskTable.length; i++) {
            if (GameState.taskStates[i] == 2 && heroes[index].groupId < 0) {
                heroes[index].marker.setActive(false);
                break;
            }
        }

        // The marker is rebuilt 7 pixels left of and 48 above the worker when its start task is in
        // state 0 or 1. If that task is in state 2, or the index is -1, the marker is left as it
        // is.
        int taskIndex = getStartTask(myType);
        for (int i = 0; i < taskTable.length; i++) {
            if (i == taskIndex) {
                if (GameState.taskStates[i] == 0) {
                    heroes[index].marker.initSprite(heroes[index].getX() - 7, heroes[index].getY() - 48, 16, 16,
                            rectTable, stepTable, offsetTable[0],
                            GameScreen.dialogImages[0], 0);
                    break;
                } else if (GameState.taskStates[i] == 1) {
                    heroes[index].marker.initSprite(heroes[index].getX() - 7, heroes[index].getY() - 48, 16, 16,
                            rectTable, stepTable, offsetTable[1],
                            GameScreen.dialogImages[0], 0);
                    break;
                }
            }
        }
    }

    /**
     * Entries whose column 3 is -1 match every taskId. The first entry not yet in state 2 is
     * returned if it has no prerequisite (column 1 is -1). Otherwise it is returned only if
     * tryUnlock accepts the prerequisite and the entry names this taskId. Returns -1 when none
     * qualifies.
     */
    public int getStartTask(int taskId) {
        if (guardKey4 != Checksums.values[4]) {
            return 0;
        }

        try {
            int index = -1;
            for (int i = 0; i < taskTable.length; i++) {
                if (taskTable[i][3] != taskId && taskTable[i][3] != -1) {
                    continue;
                }

                if (GameState.taskStates[i] != 2) {
                    if (taskTable[i][1] == -1) {
                        return i;
                    }
                    // tryUnlock has side effects: it can change taskStates, grant a reward or
                    // discard cards. Every lookup here, including the per-worker marker refresh,
                    // can apply them again.
                    if (tryUnlock(taskTable[i][1]) && taskTable[i][3] != -1) {
                        return i;
                    }
                }
            }
            return index;
        } catch (Exception ex) {
            System.out.println("getstarttask ex :" + ex);
            return 0;
        }
    }

}
