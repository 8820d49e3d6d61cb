/*
 * Saves game progress from the in-game menu into one of four records and loads it back from the
 * title, all by simulated key presses and page checks. save climbs menu pages 3, 12 and 10 and
 * back out; load reaches title page 9; snapshot gathers thirteen values that must match after a
 * load. The tests carry no fixed order, so each one reaches its own starting point through toMap
 * or toTitle.
 */
package zenrevio;

import static org.junit.Assert.assertEquals;
import static zenrevio.GameHarness.*;
import static zenrevio.GameMenuTest.choose;
import static zenrevio.GameMenuTest.give;
import static zenrevio.GameMenuTest.openMenu;
import static zenrevio.GameMenuTest.slot;

import org.junit.Test;

/** Issue 16: four record stores, save from the in-game menu, load from the title's 旧的回忆. */
public class SaveLoadTest {

    /** 系统功能 → 存储游戏 → 存储记录 A..D (record 0..3). */
    static void save(int record) {
        // Page sequence: 3 is the system menu, 12 the record list, 10 the success message; SELECT
        // returns to 3, and two RIGHT_SOFT presses go back through page 1 to the map.
        openMenu();
        choose(3);
        waitFor("GameCanvas", "gameMenuPage", 3);
        choose(0);
        waitFor("GameCanvas", "gameMenuPage", 12);
        choose(record);
        waitFor("GameCanvas", "gameMenuPage", 10); // 存储成功
        press(SELECT);
        waitFor("GameCanvas", "gameMenuPage", 3);
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "gameMenuPage", 1);
        press(RIGHT_SOFT);
        inGame();
    }

    /** 系统功能 → 退出游戏, to the title menu. */
    static void toTitle() {
        start();
        // From the game, exits through system menu entry 3; if the title is already showing, only
        // the waits below run.
        if (num("GameCanvas", "scene") == 2) {
            toMap();
            openMenu();
            choose(3);
            waitFor("GameCanvas", "gameMenuPage", 3);
            choose(3);
        }
        waitFor("GameCanvas", "scene", 1);
        waitFor("GameCanvas", "titlePage", 2);
    }

    /** 旧的回忆 → 存储记录 A..D. */
    static void load(int record) {
        toTitle();
        // One step per loop, sent only once menuSettled holds; from entry 3 this takes two UP
        // presses, from 0 one DOWN.
        while (num("GameScreen", "selectedIndex") != 1) {
            waitFor("the title list at rest", new Condition() {
                public boolean holds() {
                    return flag("GameCanvas", "menuSettled");
                }
            }, 5000);
            press(num("GameScreen", "selectedIndex") < 1 ? DOWN : UP);
        }
        press(SELECT);
        waitFor("GameCanvas", "titlePage", 9);
        choose(record);
        press(SELECT);
    }

    /**
     * Order is fixed, and the arrays are compared as strings so a failure shows every value at
     * once.
     */
    static int[] snapshot() {
        Object h = hero();
        return new int[] {num("GameScreen", "sceneId"), x(), y(), num(h, "hp"), num(h, "mp"),
            num(h, "money"), num(h, "level"), num(h, "expAccum"), num(h, "defense"), num("GameCanvas", "heroClass"),
            slot(2), ((byte[]) get("GameState", "taskStates"))[0], ((byte[]) get("GameCanvas", "townUnlocked"))[0]};
    }

    static void inGame() {
        waitFor("back on the map", new Condition() {
            public boolean holds() {
                return num("GameCanvas", "scene") == 2 && phase() == 2;
            }
        }, 20000);
    }

    @Test
    public void saveInGameAndLoadFromTitle() {
        // Odd values are set so the snapshot after loading cannot match the defaults by chance.
        toMap();
        set(hero(), "hp", 123);
        set(hero(), "money", 456);
        set(hero(), "expAccum", 42);
        give(9);
        setByte("GameState", "taskStates", 0, 1);
        setByte("GameCanvas", "townUnlocked", 0, 1);
        save(1);
        int[] saved = snapshot();
        toTitle(); // progress wiped
        load(1);
        inGame();
        assertEquals(java.util.Arrays.toString(saved), java.util.Arrays.toString(snapshot()));
    }

    @Test
    public void emptyRecordSaysNoRecordAndRightSoftGoesBack() {
        // No test here saves to record 3, so it is expected to be empty and to show page 8.
        load(3);
        waitFor("GameCanvas", "titlePage", 8); // 没有存储记录！
        assertEquals(1, num("GameCanvas", "scene"));
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "titlePage", 2);
        // Going back keeps the cursor on entry 1 that opened the load list.
        assertEquals(1, num("GameScreen", "selectedIndex"));
    }

    @Test
    public void saveOverARecordReplacesIt() {
        toMap();
        set(hero(), "money", 111);
        // Two saves into record 2 with different money; the load must show the second, 222.
        save(2);
        set(hero(), "money", 222);
        save(2);
        load(2);
        inGame();
        assertEquals(222, num(hero(), "money"));
    }
}
