package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenrevio.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 12: talking to the NPCs of town 3 (quest NPC kind 7, talk NPC kind 3). A new game is
 * played to the first map (scene 35) and the hero walks through its door into town 3.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest {
    static Object npc(int kind) {
        Object[] npcs = (Object[]) get(canvas, "npcs");
        for (int i = 0; i < npcs.length; i++) {
            if (num(npcs[i], "kind") == kind) {
                return npcs[i];
            }
        }
        throw new AssertionError("no NPC of kind " + kind);
    }

    static boolean marked(int kind) {
        return ((Boolean) call(get(npc(kind), "marker"), "isActive", new Class[0], new Object[0])).booleanValue();
    }

    static byte[] tasks() {
        return (byte[]) get("GameState", "taskStates");
    }

    /** Walks up into the NPC standing above; its dialog opens (phase 1) with the line shown. */
    static int talkUp() {
        walk(UP, 0);
        assertEquals("talking at " + x() + "," + y(), 1, phase());
        return num(canvas, "dialogLineIndex");
    }

    static void closeDialog() {
        for (int i = 0; i < 10 && phase() == 1; i++) {
            press(KEY_5);
        }
        assertEquals(2, phase());
        assertEquals(-1, num(canvas, "dialogLineIndex"));
    }

    @Test
    public void a_talkStartsTheTaskAndTheTaskListShowsIt() {
        enterTown();
        assertTrue(marked(7)); // task 0 can be started there
        assertTrue(!marked(3));
        // Kind 3 offers task 1 only after task 0: before it, it says its own line (ownLine 5).
        walk(RIGHT, 320);
        assertEquals(5, talkUp());
        assertEquals(0xd8f0f8, num("GameCanvas", "bgColor"));
        assertEquals(0, tasks()[1]);
        // Line 5 has four rows (lineCount is the last index), two pages: 5 turns to the second
        // one and the dialog stays open.
        waitFor("GameScreen", "lineCount", 3);
        press(KEY_5);
        assertEquals(3, num("GameScreen", "lineStart"));
        assertEquals(1, phase());
        closeDialog();
        walk(DOWN, 290);
        walk(LEFT, 80);
        // Kind 7 starts task 0 with its line taskRows[0][5] = 3.
        assertEquals(3, talkUp());
        assertEquals(0xf7f6ce, num("GameCanvas", "bgColor"));
        assertEquals(1, tasks()[0]);
        closeDialog();
        assertTrue(marked(7)); // now the marker of a task under way
        // 任务列表: left soft key, down twice, 5.
        press(LEFT_SOFT);
        waitPhase(4);
        press(DOWN);
        press(DOWN);
        assertEquals(2, num("GameScreen", "selectedIndex"));
        press(KEY_5);
        assertEquals(2, num("GameCanvas", "gameMenuPage"));
        assertEquals(0, ((Integer) call("GameCanvas", "findActiveTask", new Class[0], new Object[0])).intValue());
        press(RIGHT_SOFT);
        for (int i = 0; i < 5 && phase() != 2; i++) {
            press(RIGHT_SOFT);
        }
        assertEquals(2, phase());
    }

    @Test
    public void b_taskWithMetPrerequisitePaysItsReward() {
        enterTown();
        // Tasks 0 to 3 done: kind 7 offers task 4, whose prerequisite pays 100 money once.
        for (int i = 0; i < 4; i++) {
            tasks()[i] = 2;
        }
        if (x() > 100) {
            walk(DOWN, 290);
            walk(LEFT, 80);
        } else {
            walk(DOWN, y() + 24);
        }
        int money = num(hero(), "money");
        assertEquals(12, talkUp()); // taskRows[4][5]
        assertEquals(1, tasks()[4]);
        assertEquals(money + 100, num(hero(), "money"));
        closeDialog();
        // the markers looked the task up again as the dialog closed: paid once only
        assertEquals(money + 100, num(hero(), "money"));
        // Tasks 4 to 6 done, three category-14 cards in the bag: task 7 takes two, once.
        for (int i = 4; i < 7; i++) {
            tasks()[i] = 2;
        }
        int[][] slots = (int[][]) get("GameState", "slotTable");
        for (int i = 1; i <= 3; i++) {
            slots[slots.length - i][0] = 14;
        }
        try {
            walk(DOWN, y() + 24);
            assertEquals(20, talkUp()); // taskRows[7][5]
            assertEquals(1, cards(slots));
            closeDialog();
            assertEquals(1, cards(slots));
        } finally {
            for (int i = 1; i <= 3; i++) {
                slots[slots.length - i][0] = -1;
            }
        }
    }

    static int cards(int[][] slots) {
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            count += slots[i][0] == 14 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void c_finishingNpcClaimsOnlyATaskUnderWay() {
        enterTown();
        byte[] t = tasks();
        byte[] saved = (byte[]) t.clone();
        for (int i = 0; i < t.length; i++) {
            t[i] = 0;
        }
        // Kind 29 finishes task 0: nothing to claim before it is started.
        assertEquals(-1, claim(29));
        t[0] = 1;
        assertEquals(4, claim(29)); // taskRows[0][6]
        assertEquals(2, t[0]);
        assertEquals(-1, claim(29)); // claimed once only
        System.arraycopy(saved, 0, t, 0, t.length);
    }

    static int claim(int kind) {
        return ((Integer) call(canvas, "claimReward", new Class[] {int.class}, new Object[] {new Integer(kind)})).intValue();
    }
}
