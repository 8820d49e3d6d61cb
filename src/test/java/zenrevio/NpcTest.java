package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenrevio.GameHarness.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 12: talking to the NPCs of town 3 (quest NPC kind 7, talk NPC kind 3). A new game is
 * played to the first map (scene 35) and the hero walks through its door into town 3.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest {
    static MethodHandle down, up;

    /** Keys through method handles: Method.invoke on the game's loader fails after 15 calls. */
    static void key(boolean pressed, int key) {
        try {
            if (down == null) {
                down = MethodHandles.lookup().unreflect(canvas.getClass().getMethod("keyPressed", int.class));
                up = MethodHandles.lookup().unreflect(canvas.getClass().getMethod("keyReleased", int.class));
            }
            (pressed ? down : up).invoke(canvas, key);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    static void press(int key) {
        key(true, key);
        sleep(150);
        key(false, key);
        sleep(150);
    }

    static int phase() {
        return num("GameCanvas", "phase");
    }

    static int pos(boolean x) {
        return num(hero(), x ? "posX" : "posY");
    }

    /** Holds a direction until the hero reaches target, stops, or the phase leaves play. */
    static void walk(int dir, int target) {
        boolean x = dir == LEFT || dir == RIGHT;
        int sign = dir == RIGHT || dir == DOWN ? 1 : -1;
        key(true, dir);
        long end = System.currentTimeMillis() + 8000, moved = System.currentTimeMillis();
        int last = pos(x);
        while (phase() == 2 && (pos(x) - target) * sign < 0 && System.currentTimeMillis() < end
                && System.currentTimeMillis() - moved < 800) {
            sleep(20);
            if (pos(x) != last) {
                last = pos(x);
                moved = System.currentTimeMillis();
            }
        }
        key(false, dir);
        sleep(200);
    }

    /** Presses 5 (or '#' in a cut scene) until the hero walks in scene sceneId, for 1 s. */
    static void playUntilMap(int sceneId) {
        long end = System.currentTimeMillis() + 40000, since = -1;
        while (since == -1 || System.currentTimeMillis() - since < 1000) {
            assertTrue("reached scene " + sceneId, System.currentTimeMillis() < end);
            int scene = num("GameCanvas", "scene");
            if (scene == 2 && phase() == 2 && num("GameScreen", "sceneId") == sceneId) {
                since = since == -1 ? System.currentTimeMillis() : since;
                sleep(20);
                continue;
            }
            since = -1;
            if (scene == 2 && phase() == 0) {
                press(KEY_POUND);
            } else if (scene == 2 && (phase() == 1 || phase() == 3)) {
                press(KEY_5);
            } else {
                sleep(100);
            }
        }
    }

    static void enterTown() {
        if (canvas != null) {
            return;
        }
        start();
        waitFor("GameCanvas", "pendingState", 1);
        for (int i = 0; i < 10 && num("GameCanvas", "scene") != 6; i++) {
            press(SELECT); // 新的旅途
            sleep(300);
        }
        waitFor("GameCanvas", "scene", 6);
        press(SELECT); // the first hero
        waitFor("GameCanvas", "scene", 7);
        press(KEY_5); // skip the intro text
        playUntilMap(35);
        walk(RIGHT, 192);
        walk(UP, 0); // the door to town 3
        playUntilMap(3);
    }

    static Object npc(int kind) {
        Object[] npcs = (Object[]) get(canvas, "heroes");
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
        assertEquals("talking at " + pos(true) + "," + pos(false), 1, phase());
        return num(canvas, "lastIndex");
    }

    static void closeDialog() {
        for (int i = 0; i < 10 && phase() == 1; i++) {
            press(KEY_5);
        }
        assertEquals(2, phase());
        assertEquals(-1, num(canvas, "lastIndex"));
    }

    @Test
    public void a_talkStartsTheTaskAndTheTaskListShowsIt() {
        enterTown();
        assertTrue(marked(7)); // task 0 can be started there
        assertTrue(!marked(3));
        // Kind 3 offers task 1 only after task 0: before it, it says its own line (zone 5).
        walk(RIGHT, 320);
        assertEquals(5, talkUp());
        assertEquals(0xd8f0f8, num("GameCanvas", "bgColor"));
        assertEquals(0, tasks()[1]);
        closeDialog();
        walk(DOWN, 290);
        walk(LEFT, 80);
        // Kind 7 starts task 0 with its line gridLayout[0][5] = 3.
        assertEquals(3, talkUp());
        assertEquals(0xf7f6ce, num("GameCanvas", "bgColor"));
        assertEquals(1, tasks()[0]);
        closeDialog();
        assertTrue(marked(7)); // now the marker of a task under way
        // 任务列表: left soft key, down twice, 5.
        press(LEFT_SOFT);
        waitFor("GameCanvas", "phase", 4);
        press(DOWN);
        press(DOWN);
        assertEquals(2, num("GameScreen", "selectedIndex"));
        press(KEY_5);
        assertEquals(2, num("GameCanvas", "battleTurn"));
        assertEquals(0, ((Integer) call("GameCanvas", "findSelectedMenu", new Class[0], new Object[0])).intValue());
        press(RIGHT_SOFT);
        for (int i = 0; i < 5 && phase() != 2; i++) {
            press(RIGHT_SOFT);
        }
        assertEquals(2, phase());
    }

    @Test
    public void b_taskWithMetPrerequisitePaysItsReward() {
        enterTown();
        // Tasks 0 to 3 done: kind 7 offers task 4, whose prerequisite pays 100 money.
        for (int i = 0; i < 4; i++) {
            tasks()[i] = 2;
        }
        if (pos(true) > 100) {
            walk(DOWN, 290);
            walk(LEFT, 80);
        } else {
            walk(DOWN, pos(false) + 24);
        }
        int money = num(hero(), "mana");
        assertEquals(12, talkUp()); // gridLayout[4][5]
        assertEquals(1, tasks()[4]);
        assertTrue(num(hero(), "mana") >= money + 100);
        closeDialog();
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
        assertEquals(4, claim(29)); // gridLayout[0][6]
        assertEquals(2, t[0]);
        assertEquals(-1, claim(29)); // claimed once only
        System.arraycopy(saved, 0, t, 0, t.length);
    }

    static int claim(int kind) {
        return ((Integer) call(canvas, "claimReward", new Class[] {int.class}, new Object[] {new Integer(kind)})).intValue();
    }
}
