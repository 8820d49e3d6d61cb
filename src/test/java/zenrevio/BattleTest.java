package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenrevio.GameHarness.*;

import java.lang.reflect.Array;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battle (issue 13): opponents of layer 9, the hero's attack with 5 and its class skill, mp,
 * kills, exp, drops and pickups (bag full), level up, bosses that stay beaten, the game-over
 * screen, and the last boss's ending that returns to the title. Each test sets up its own fight:
 * the hero is put into the scene by the game's own door call and next to the enemy.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    static final int STAR = 42;

    @Before
    public void inGame() {
        start();
        if (num("GameCanvas", "scene") != 2 || phase() != 2 || dialog()) {
            toMap();
        }
    }

    /** The game's own door change (enterScene), the hero placed at x, y. */
    static void goTo(final int scene, int x, int y) {
        call(hero(), "enterScene", new Class[] {int.class, int.class, int.class, int.class, int.class},
                new Object[] {scene, x, y, x, y + 24});
        until("scene " + scene, new Condition() {
            public boolean holds() {
                return num("GameCanvas", "scene") == 2 && num("GameScreen", "sceneId") == scene
                        && phase() == 2 && num(hero(), "actionState") == 1;
            }
        });
    }

    static Object enemyOfType(int type) {
        Object[] b = (Object[]) get("GameCanvas", "foes");
        for (int i = 0; i < b.length; i++) {
            if (num(b[i], "enemyType") == type) {
                return b[i];
            }
        }
        return null;
    }

    static int foesLeft(int scene) {
        return ((byte[]) get("GameCanvas", "foesLeft"))[scene];
    }

    /**
     * Faces each enemy and strikes with 5 until it has died (its death animation ends); the hero
     * is put back beside an enemy that was knocked or walked out of reach.
     */
    static void strike(Object... opponents) {
        long end = System.currentTimeMillis() + 10000;
        for (Object e : opponents) {
            while (num(e, "enemyType") != 0) {
                assertTrue("the enemy falls", System.currentTimeMillis() < end);
                if (num(e, "actionState") == 7) {
                    sleep(20);
                    continue;
                }
                int ex = num(e, "posX"), ey = num(e, "posY"), dx = ex - x(), dy = ey - y();
                if (Math.abs(dx) > 28 || Math.abs(dy) > 28 || (Math.abs(dx) > 12 && Math.abs(dy) > 12)) {
                    dx = ex > 300 ? 22 : -22;
                    dy = 0;
                    call(hero(), "setPosition", new Class[] {int.class, int.class}, new Object[] {ex - dx, ey});
                }
                int dir = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 1 : 0);
                if (num(hero(), "direction") != dir) {
                    press(new int[] {UP, DOWN, LEFT, RIGHT}[dir]);
                }
                press(KEY_5);
            }
        }
    }

    /** Walks onto a pickup (a dropPool drop) as a player does, until done holds. */
    static void walkOnto(Object drop, Condition done) {
        int tx = num(drop, "worldX") + 12, ty = num(drop, "worldY") + 20;
        for (int i = 0; i < 4 && !done.holds(); i++) {
            walk(tx < x() ? LEFT : RIGHT, tx);
            walk(ty < y() ? UP : DOWN, ty);
        }
        until("the hero reached the pickup", done);
    }

    @Test
    public void a_heroFightsWithFiveAndCollectsExpAndDrops() {
        final Object h = hero();
        goTo(2, 148, 300); // 42 stands at (120, 300), 47 at (264, 300)
        Object a = enemyOfType(42), b = enemyOfType(47);
        assertTrue(a != null && b != null);
        final int hp = num(h, "hp");
        until("enemy 42 strikes the hero", new Condition() {
            public boolean holds() {
                return num(h, "hp") < hp;
            }
        });
        // 47 joins 42; both fall to one blow, both drop money (item 0)
        call(b, "setPosition", new Class[] {int.class, int.class}, new Object[] {num(a, "posX"), num(a, "posY")});
        for (Object e : new Object[] {a, b}) {
            set(e, "hitPoints", 1);
            short[] spawn = (short[]) get(e, "spawnData");
            for (int i = 12; i < spawn.length; i++) {
                spawn[i] = 0;
            }
        }
        set(h, "expAccum", 0);
        int money = num(h, "money"), left = foesLeft(2);
        strike(a, b);
        // each kill counts, also two at once
        assertEquals(20, num(h, "expAccum"));
        assertEquals(left - 2, foesLeft(2));
        final Object[] drops = (Object[]) get("GameCanvas", "dropPool");
        int count = 0;
        for (int i = 0; i < drops.length; i++) {
            count += flag(drops[i], "onGround") ? 1 : 0;
        }
        for (int i = 0; i < drops.length; i++) {
            final Object d = drops[i];
            if (flag(d, "onGround")) {
                walkOnto(d, new Condition() {
                    public boolean holds() {
                        return !flag(d, "onGround");
                    }
                });
            }
        }
        assertEquals(2, count);
        assertEquals(money + 2 * 5, num(h, "money")); // item 0 is 5 money
    }

    @Test
    public void b_classSkillSpendsMpThatComesBack() {
        final Object h = hero();
        goTo(4, 148, 300);
        final int max = num(h, "maxMp");
        set(h, "mp", max);
        press(STAR);
        until("the skill (action 10) runs and spends mp", new Condition() {
            public boolean holds() {
                return num(h, "mp") < max;
            }
        });
        int particles = 0;
        Object[] p = (Object[]) get("GameCanvas", "skillParticles");
        for (int i = 0; i < p.length; i++) {
            particles += ((Boolean) call(p[i], "isActive", new Class[0], new Object[0])).booleanValue() ? 1 : 0;
        }
        assertTrue("the class skill sends its particles", particles > 0);
        until("the skill ends", new Condition() {
            public boolean holds() {
                return num(h, "actionState") == 1;
            }
        });
        // without full mp the star key starts nothing
        final int spent = num(h, "mp");
        press(STAR);
        assertEquals(1, num(h, "actionState"));
        until("mp comes back while idle", new Condition() {
            public boolean holds() {
                return num(h, "mp") > spent + 2;
            }
        });
    }

    @Test
    public void c_bossStaysBeatenAndHeroLevelsUp() {
        final Object h = hero();
        setByte("GameState", "bossDefeated", 0, 0);
        goTo(12, 192, 212); // boss 101 stands at (192, 180)
        Object boss = enemyOfType(101);
        assertTrue(boss != null);
        int level = num(h, "level"), attack = num(h, "attack"), maxHp = num(h, "maxHp");
        set(h, "expAccum", num(h, "expToNext") - 1);
        set(boss, "hitPoints", 1);
        strike(boss);
        // boss 101 gives 100 exp: the next level, with its effect and stats
        assertEquals(level + 1, num(h, "level"));
        assertTrue(flag(h, "levelUpEffect"));
        until("the level-up notice has run", new Condition() {
            public boolean holds() {
                return !flag(h, "levelUpEffect");
            }
        });
        assertTrue(num(h, "attack") > attack && num(h, "maxHp") > maxHp);
        assertEquals(1, ((byte[]) get("GameState", "bossDefeated"))[0]);
        goTo(11, 192, 300);
        goTo(12, 192, 300);
        assertTrue(enemyOfType(40 + 12 % 11) != null);
        assertTrue("a beaten boss stays beaten", enemyOfType(101) == null);
    }

    /** A behavior-6 enemy at half health jumps through all four rows of its script, then again. */
    @Test
    public void c2_halfHealthScriptRunsEveryRowAndStartsOver() throws Exception {
        final Object h = hero();
        goTo(26, 160, 160); // amid the script's points
        final Object e = enemyOfType(40 + 26 % 11);
        set(e, "behaviorMode", 6);
        field(e.getClass(), "awake").setBoolean(e, true);
        set(e, "hitPoints", num(e, "maxHitPoints") / 2);
        for (final int row : new int[] {4, 0}) {
            waitFor("script row " + row, new Condition() {
                public boolean holds() {
                    set(h, "hp", num(h, "maxHp"));
                    return num(e, "pathIndex") == row;
                }
            }, 30000);
        }
        assertEquals(154, num(e, "posX")); // the fourth row's point
        assertEquals(106, num(e, "posY"));
    }

    @Test
    public void d_fullBagKeepsThePickupAndShowsItsMessage() {
        goTo(6, 192, 300);
        Object[] slots = (Object[]) get("GameState", "slotTable");
        try {
            for (int i = 0; i < slots.length; i++) {
                Array.setInt(slots[i], 0, 1);
            }
            call(canvas, "dropPickup", new Class[] {int.class, int.class, int.class}, new Object[] {180, 240, 6});
            Object[] drops = (Object[]) get("GameCanvas", "dropPool");
            Object drop = null;
            for (int i = 0; i < drops.length; i++) {
                drop = flag(drops[i], "onGround") ? drops[i] : drop;
            }
            assertTrue(drop != null);
            walkOnto(drop, new Condition() {
                public boolean holds() {
                    return flag("GameCanvas", "bagFullShown");
                }
            });
            assertTrue("the item stays on the ground", flag(drop, "onGround"));
            until("the message goes away", new Condition() {
                public boolean holds() {
                    return !flag("GameCanvas", "bagFullShown");
                }
            });
        } finally {
            for (int i = 0; i < slots.length; i++) {
                Array.setInt(slots[i], 0, -1);
            }
        }
    }

    /** With 1 hp left beside enemy 42, its blow ends the hero; the game-over panel (游戏失败) opens. */
    static void die() {
        goTo(2, 148, 300);
        set(hero(), "hp", 1);
        until("game over", new Condition() {
            public boolean holds() {
                return num("GameCanvas", "scene") == 5;
            }
        });
        assertEquals(6, num("GameCanvas", "pageType"));
        // the panel slides open before it takes a choice
        waitFor("GameScreen", "scrollOffset", num("GameScreen", "screenHeight") - 6);
    }

    @Test
    public void e_gameOverOffersRetryOrTitle() {
        die();
        // first choice: back into the game with full hp
        press(SELECT);
        waitFor("GameCanvas", "scene", 2);
        assertEquals(num(hero(), "maxHp"), num(hero(), "hp"));
        setByte("GameState", "bossDefeated", 0, 1);
        die();
        press(DOWN);
        assertEquals(1, num(canvas, "focusIndex"));
        press(SELECT);
        waitFor("GameCanvas", "scene", 1);
        assertEquals(2, num("GameCanvas", "titlePage"));
        assertEquals(0, ((byte[]) get("GameState", "bossDefeated"))[0]);
    }

    @Test
    public void f_lastBossLeadsToEndingThenTitle() throws Exception {
        goTo(34, 192, 212);
        final Object boss = enemyOfType(105);
        assertTrue(boss != null);
        until("the last boss leaves its hit-proof start", new Condition() {
            public boolean holds() {
                return num(boss, "actionState") != 2;
            }
        });
        set(boss, "hitPoints", 1);
        strike(boss);
        waitFor("GameCanvas", "scene", 5);
        assertEquals(4, num("GameCanvas", "pageType"));
        until("the band opens", new Condition() {
            public boolean holds() {
                return num(canvas, "rollOffset") > 110;
            }
        });
        field(canvas.getClass(), "textScrollY").setShort(canvas, (short) -100); // the last lines
        until("the ending text has run", new Condition() {
            public boolean holds() {
                return flag("GameScreen", "gameOver");
            }
        });
        press(KEY_5);
        waitFor("GameCanvas", "scene", 1);
        assertEquals(2, num("GameCanvas", "titlePage"));
    }
}
