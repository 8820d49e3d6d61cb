package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static zenrevio.GameHarness.*;

import org.junit.Test;

/** Issue 14: the in-game menu on the left soft key. */
public class GameMenuTest {

    /** Puts itemTable row r into the bag the way the shop does (GameState.addSlot). */
    static void give(int r) {
        short[] row = ((short[][]) get("GameScreen", "itemTable"))[r];
        Integer[] a = {r, (int) row[1], (int) row[2], row[row.length - 3] - 1};
        call(hero(), "addSlot", new Class[] {int.class, int.class, int.class, int.class}, a);
    }

    static int slot(int i) {
        return ((int[][]) get("GameState", "slotTable"))[i][0];
    }

    static int equipped(int i) {
        return ((byte[]) get("GameState", "equipment"))[i];
    }

    static void openMenu() {
        press(LEFT_SOFT);
        waitFor("GameCanvas", "gameMenuPage", 1);
        assertEquals(4, phase());
    }

    /** Moves the in-game menu cursor to entry i (down key) and selects it. */
    static void choose(int i) {
        while (num("GameScreen", "selectedIndex") != i) {
            press(num("GameScreen", "selectedIndex") < i ? DOWN : UP);
        }
        assertEquals(i, num("GameScreen", "selectedIndex"));
        press(SELECT);
    }

    /** In the bag grid: moves to cell i, opens its options and picks option o. */
    static void itemOption(int i, int o) {
        while (num(canvas, "itemCell") != i) {
            press(num(canvas, "itemCell") < i ? RIGHT : LEFT);
        }
        press(SELECT);
        waitFor("GameCanvas", "itemMode", 4);
        for (int k = num(canvas, "focusRow"); k < o; k++) {
            press(RIGHT);
        }
        assertEquals(o, num(canvas, "focusRow"));
        press(SELECT);
    }

    @Test
    public void playerUsesEveryMenuPage() {
        toMap();
        Object hero = hero();
        set(hero, "hp", 100);
        openMenu();
        choose(0); // 物品装备
        waitFor("GameCanvas", "gameMenuPage", 7);
        assertEquals(5, num("GameCanvas", "itemMode"));
        int hp = num(hero, "hp");
        itemOption(1, 0); // the HP potion in cell 1: use
        waitFor("GameCanvas", "itemMode", 5);
        assertEquals(Math.min(num(hero, "maxHp"), hp + 50 * num(hero, "maxHp") / 100), num(hero, "hp"));
        assertEquals(-1, slot(1));
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "gameMenuPage", 1);
        choose(1); // 人物状态
        waitFor("GameCanvas", "gameMenuPage", 14);
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "gameMenuPage", 1);
        choose(2); // 任务列表
        waitFor("GameCanvas", "gameMenuPage", 2);
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "gameMenuPage", 1);
        choose(3); // 系统功能
        waitFor("GameCanvas", "gameMenuPage", 3);
        boolean music = flag("GameScreen", "musicEnabled");
        choose(1); // music off / on: label and player follow
        assertEquals(!music, flag("GameScreen", "musicEnabled"));
        assertEquals(music ? 11 : 12, ((byte[]) get("GameCanvas", "systemMenuTextIds"))[1]);
        press(SELECT);
        assertEquals(music, flag("GameScreen", "musicEnabled"));
        assertEquals(music ? 12 : 11, ((byte[]) get("GameCanvas", "systemMenuTextIds"))[1]);
        press(UP);
        choose(2); // help
        waitFor("GameCanvas", "gameMenuPage", 8);
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "gameMenuPage", 3);
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "gameMenuPage", 1);
        choose(4); // 返回游戏
        waitPhase(2);
        openMenu();
        press(RIGHT_SOFT); // the right soft key also goes back
        waitPhase(2);
    }

    @Test
    public void equipFollowsClassAndDiscardAsksFirst() {
        toMap();
        int heroClass = num("GameCanvas", "heroClass");
        int mine = 21 + 4 * heroClass; // itemTable rows 20.. are the weapons 40..51, four per class
        int other = 21 + 4 * ((heroClass + 1) % 3);
        give(mine);
        give(other);
        openMenu();
        choose(0);
        waitFor("GameCanvas", "gameMenuPage", 7);
        itemOption(2, 0); // own weapon: equip
        waitFor("GameCanvas", "itemMode", 5);
        short[][] items = (short[][]) get("GameScreen", "itemTable");
        assertEquals(items[mine][0], equipped(0));
        assertEquals(2, equipped(5));
        // another class's weapon: the equip button is off, the cursor starts on discard
        press(RIGHT);
        press(SELECT);
        waitFor("GameCanvas", "focusRow", 1);
        press(SELECT);
        waitFor("GameCanvas", "itemMode", 6);
        press(RIGHT_SOFT); // the confirm's right soft key keeps the item
        waitFor("GameCanvas", "itemMode", 5);
        assertEquals(other, slot(3));
        assertEquals(items[mine][0], equipped(0));
        press(SELECT);
        waitFor("GameCanvas", "focusRow", 1);
        press(SELECT);
        waitFor("GameCanvas", "itemMode", 6);
        press(LEFT_SOFT); // confirmed: gone
        waitFor("GameCanvas", "itemMode", 5);
        assertEquals(-1, slot(3));
        // the equipped weapon is not discarded
        itemOption(2, 1);
        waitFor("GameCanvas", "itemMode", 6);
        press(LEFT_SOFT);
        waitFor("GameCanvas", "itemMode", 5);
        assertEquals(mine, slot(2));
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "gameMenuPage", 1);
        press(RIGHT_SOFT);
        waitPhase(2);
    }

    @Test
    public void backToTitleWipesProgress() {
        toMap();
        give(9);
        setByte("GameState", "taskStates", 0, 1);
        openMenu();
        choose(3);
        waitFor("GameCanvas", "gameMenuPage", 3);
        choose(3); // 退出游戏
        waitFor("GameCanvas", "scene", 1);
        assertEquals(2, num("GameCanvas", "titlePage"));
        assertEquals(-1, slot(2));
        assertEquals(0, ((byte[]) get("GameState", "taskStates"))[0]);
        assertFalse(slot(0) == -1);
    }
}
