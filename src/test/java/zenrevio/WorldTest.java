package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenrevio.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Walking the world from the first map: doors, the locked door, town portals, the minimap, the companion. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    static final int KEY_6 = 54;

    /** Holds a key until the condition holds (fails after 15 s). */
    static void walk(int key, String what, Condition until) {
        key("keyPressed", key);
        try {
            waitFor(what, until, 15000);
        } finally {
            key("keyReleased", key);
            sleep(100);
        }
    }

    static Condition at(final int sceneId, final int phase) {
        return new Condition() {
            public boolean holds() {
                return num("GameScreen", "sceneId") == sceneId && num("GameCanvas", "scene") == 2
                        && phase() == phase;
            }
        };
    }

    /** '5' pages a dialog until the game is back in the given phase. */
    static void closeDialog(final int phase) {
        waitFor("a dialog closed", new Condition() {
            public boolean holds() {
                if (phase() == phase) {
                    return true;
                }
                press(KEY_5);
                return false;
            }
        }, 15000);
    }

    @Test
    public void a_walkToTheDoorOfMap35IntoTown3() {
        toMap();
        assertEquals(125, x());
        assertEquals(266, y());
        int camX = num("GameScreen", "cameraX");
        walk(KEY_6, "walked right (6) past the pillar", new Condition() {
            public boolean holds() {
                return x() >= 188;
            }
        });
        assertTrue("the camera follows", num("GameScreen", "cameraX") > camX);
        walk(UP, "through door 72 into town 3", at(3, 1));
        // the door's spawn point in town 3, and the town's greeting line
        assertEquals(192, x());
        assertEquals(400, y());
        assertEquals(50, num("GameCanvas", "dialogLineIndex"));
        closeDialog(2);
    }

    @Test
    public void b_townHealsAndZeroTogglesTheMinimap() {
        set(hero(), "hp", 100);
        waitFor("the town healed the hero", new Condition() {
            public boolean holds() {
                return num(hero(), "hp") == num(hero(), "maxHp");
            }
        }, 10000);
        assertFalse(flag("GameCanvas", "miniMapShown"));
        press(KEY_0);
        assertTrue(flag("GameCanvas", "miniMapShown"));
        press(KEY_0);
        assertFalse(flag("GameCanvas", "miniMapShown"));
    }

    @Test
    public void c_lockedDoorShowsItsLine() {
        // door 6 of town 3 (box 328,224) leads to map 37 behind doorUnlocked flag 1 (task 1 not taken)
        walk(RIGHT, "at the east side", new Condition() {
            public boolean holds() {
                return x() >= 340;
            }
        });
        walk(UP, "stopped by the locked door", at(3, 1));
        assertEquals(40, num("GameCanvas", "dialogLineIndex"));
        assertEquals(3, num("GameScreen", "sceneId"));
        closeDialog(2);
        // behind flag 3 (task 3 under way) it stays shut while only task 6 has started
        short[] door = ((short[][]) get("Enemy3", "linkTable"))[6];
        byte[] tasks = (byte[]) get("GameState", "taskStates");
        door[4] = 3;
        tasks[6] = 1;
        try {
            GameHarness.walk(DOWN, y() + 16);
            walk(UP, "stopped by the door behind flag 3", at(3, 1));
            assertEquals(3, num("GameScreen", "sceneId"));
            closeDialog(2);
        } finally {
            door[4] = 1;
            tasks[6] = 0;
        }
    }

    @Test
    public void d_wallsStopTheHero() {
        walk(RIGHT, "pushed into the east wall", new Condition() {
            int last = -1, same;
            public boolean holds() {
                same = x() == last ? same + 1 : 0;
                last = x();
                return same > 20;
            }
        });
        // the wall column starts at x 368; the 24 px walking box stops at its edge
        assertTrue("hero at " + x(), x() <= 368 - 12 && x() > 340);
        assertEquals("camera clamped at the map's edge", 384 - 240, num("GameScreen", "cameraX"));
    }

    @Test
    public void e_portalListsVisitedTownsAndTeleports() {
        walk(LEFT, "above the portal of town 3", new Condition() {
            public boolean holds() {
                return x() <= 194;
            }
        });
        walk(DOWN, "on portal 78: the teleport menu", at(3, 10));
        assertEquals("the menu of town 3's list", 1, ((short[]) get("GameState", "checkpoints"))[3]);
        // town 14 (first entry) is not visited yet: confirming it keeps the menu
        press(KEY_5);
        sleep(300);
        assertEquals(10, phase());
        // the other button leaves the menu
        press(RIGHT);
        press(KEY_5);
        waitFor("back on the map", at(3, 2), 5000);
        // visiting 14 (scenes mark their town on entry) makes it a destination
        setByte("GameCanvas", "townUnlocked", 1, 1);
        press(DOWN);
        waitFor("the teleport menu again", at(3, 10), 5000);
        press(KEY_5);
        waitFor("teleported to town 14", at(14, 2), 10000);
        assertEquals(192, x());
        assertEquals(280, y());
    }

    @Test
    public void f_companionJoinsFollowsAndComesThroughTheDoor() {
        walk(RIGHT, "east of the portal", new Condition() {
            public boolean holds() {
                return x() >= 290;
            }
        });
        walk(DOWN, "at the south wall", new Condition() {
            public boolean holds() {
                return y() >= 456;
            }
        });
        walk(LEFT, "through door 28 into map 7", at(7, 2));
        Object companion = get(canvas, "companion");
        assertEquals(152, num(companion, "posX"));
        assertFalse(flag(companion, "canMove"));
        // the companion joins once bosses 101 and 102 are beaten and the hero comes near
        setByte("GameState", "bossDefeated", 0, 1);
        setByte("GameState", "bossDefeated", 1, 1);
        walk(LEFT, "the companion's line", at(7, 1));
        assertEquals(52, num("GameCanvas", "dialogLineIndex"));
        assertTrue(flag(companion, "canMove"));
        closeDialog(2);
        walk(UP, "back through door 14 into map 14", at(14, 2));
        assertEquals(192, x());
        assertEquals(400, y());
        final Object c = get(canvas, "companion");
        assertEquals(192, num(c, "posX"));
        assertEquals(376, num(c, "posY"));
        walk(RIGHT, "walked east", new Condition() {
            public boolean holds() {
                return x() >= 330;
            }
        });
        waitFor("the companion follows", new Condition() {
            public boolean holds() {
                return num(c, "posX") >= 260;
            }
        }, 10000);
    }
}
