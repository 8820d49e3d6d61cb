package zenrevio;

import static org.junit.Assert.assertEquals;
import static zenrevio.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 15: the shop of town 3 (NPC kind 10, shop id 0). A new game is played to the first map
 * (scene 35), the hero walks through its door into town 3 and into the shop keeper.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    /** New game, first map, the door up into town 3, up to the shop keeper: the shop menu. */
    static void openShop() {
        if (canvas == null) {
            enterTown();
            walk(RIGHT, 280);
            walk(UP, 260);
            walk(LEFT, 192);
        }
        if (phase() == 2) {
            walk(UP, 0); // into the shop keeper
        }
        assertEquals(7, phase());
        assertEquals(0, num("GameScreen", "shopId"));
    }

    static int bagCount() {
        int count = 0;
        int[][] bag = (int[][]) get("GameState", "slotTable");
        for (int i = 0; i < bag.length; i++) {
            if (bag[i][0] != -1) {
                count++;
            }
        }
        return count;
    }

    static int money() {
        return num(hero(), "money");
    }

    static int boot() {
        return num("GameCanvas", "shopStage");
    }

    @Test
    public void a_buyAnItemAndLeave() {
        openShop();
        int money = money(), bag = bagCount();
        press(KEY_5); // 购买
        waitPhase(5);
        press(KEY_5); // goods 0: item 0, price 20
        assertEquals(6, boot());
        press(KEY_5); // confirm
        assertEquals(0, boot());
        assertEquals(money - 20, money());
        assertEquals(bag + 1, bagCount());
        press(RIGHT_SOFT);
        waitPhase(7);
        press(RIGHT_SOFT);
        waitPhase(2);
    }

    @Test
    public void b_buyRefusals() {
        openShop();
        press(KEY_5);
        waitPhase(5);
        // Goods 1 is item 7 at 500: money 80 is short (金币不足).
        int money = money();
        press(RIGHT);
        assertEquals(1, num("GameScreen", "selectedIndex"));
        press(KEY_5);
        assertEquals(4, boot());
        press(KEY_5);
        assertEquals(0, boot());
        assertEquals(money, money());
        // Goods 5 is item 24 for class 1 only: the first hero (class 0) may not buy it.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(5, num("GameScreen", "selectedIndex"));
        press(KEY_5);
        assertEquals(5, boot());
        press(KEY_5);
        assertEquals(0, boot());
        // A full bag refuses the goods (物品已满) and keeps the money.
        int[][] bag = (int[][]) get("GameState", "slotTable");
        int[] saved = new int[bag.length];
        for (int i = 0; i < bag.length; i++) {
            saved[i] = bag[i][0];
            if (bag[i][0] == -1) {
                bag[i][0] = 0;
            }
        }
        for (int i = 0; i < 5; i++) {
            press(LEFT);
        }
        assertEquals(0, num("GameScreen", "selectedIndex"));
        press(KEY_5);
        assertEquals(6, boot());
        press(KEY_5);
        assertEquals(3, boot());
        assertEquals(money, money());
        for (int i = 0; i < bag.length; i++) {
            bag[i][0] = saved[i];
        }
        press(KEY_5);
        assertEquals(0, boot());
        press(RIGHT_SOFT);
        waitPhase(7);
    }

    @Test
    public void c_sellGivesHalfThePriceBack() {
        openShop();
        press(DOWN); // 出售
        assertEquals(1, num("GameScreen", "selectedIndex"));
        press(KEY_5);
        waitPhase(8);
        int[][] bag = (int[][]) get("GameState", "slotTable");
        int slot = 0;
        while (bag[slot][0] != 0) {
            slot++; // the item 0 bought in a_ (price 20)
        }
        for (int i = 0; i < slot; i++) {
            press(RIGHT);
        }
        int money = money(), count = bagCount();
        press(KEY_5);
        assertEquals(6, boot()); // 确定出售吗?
        press(KEY_5);
        assertEquals(0, boot());
        assertEquals(money + 10, money());
        assertEquals(count - 1, bagCount());
        assertEquals(-1, bag[slot][0]);
        press(RIGHT_SOFT);
        waitPhase(7);
        press(RIGHT_SOFT);
        waitPhase(2);
    }
}
