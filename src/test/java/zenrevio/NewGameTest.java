package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static zenrevio.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game: hero choice, intro text, the opening scene with its '#' skip, arrival on map 35. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    /** A key press as keyPressed/keyReleased leave it, without a reflective call per press. */
    static void tap(int key) {
        byte[] f = (byte[]) get("GameCanvas", "byteFlags");
        f[2] = f[3] = (byte) key;
        sleep(120);
        f[3] = 0;
        sleep(120);
    }

    static Condition sceneAndPhase(final int scene, final int phase) {
        return new Condition() {
            public boolean holds() {
                return num("GameCanvas", "scene") == scene && num("GameCanvas", "phase") == phase;
            }
        };
    }

    static void openHeroChoice() {
        waitFor("GameCanvas", "pendingState", 2);
        sleep(400);
        tap(SELECT);
        waitFor("GameCanvas", "scene", 6);
    }

    @Test
    public void a_rightSoftKeyLeavesTheHeroChoice() {
        start();
        waitFor("GameCanvas", "pendingState", 1);
        tap(SELECT);
        openHeroChoice();
        tap(RIGHT_SOFT);
        waitFor("GameCanvas", "scene", 1);
        assertEquals(2, num("GameCanvas", "pendingState"));
        assertEquals(0, num("GameCanvas", "menuMax"));
    }

    @Test
    public void b_heroChosenIntroSkippedOpeningScenePlays() {
        openHeroChoice();
        // right wraps from the first hero to the last of the three
        tap(RIGHT);
        assertEquals(2, num("GameCanvas", "focusIndex"));
        tap(SELECT);
        waitFor("GameCanvas", "scene", 7);
        assertEquals(2, num("GameCanvas", "menuMax"));
        sleep(300);
        tap(KEY_5);
        // the opening scene: stage 1 on map 1, its first line shown in phase 3
        waitFor("the opening scene's first line", new Condition() {
            public boolean holds() {
                return sceneAndPhase(2, 3).holds() && flag("GameCanvas", "paused2");
            }
        }, 15000);
        assertEquals(1, num("GameScreen", "sceneId"));
        assertEquals(1, num("GameState", "selectedIndex"));
        assertEquals(52, num("GameCanvas", "lastIndex"));
        assertNotNull("hero sheet at2", ((Object[]) get("GameScreen", "actorImages"))[2]);
        // '#' does not skip while a line is up
        tap(KEY_POUND);
        sleep(300);
        assertEquals(3, num("GameCanvas", "phase"));
        assertEquals(1, num("GameState", "selectedIndex"));
    }

    @Test
    public void c_poundSkipsTheOpeningToMap35WithTheHud() {
        waitFor("the opening scene skipped to map 35", new Condition() {
            public boolean holds() {
                if (sceneAndPhase(2, 3).holds()) {
                    tap(KEY_5);
                } else if (sceneAndPhase(2, 0).holds()) {
                    tap(KEY_POUND);
                }
                return num("GameScreen", "sceneId") == 35 && sceneAndPhase(2, 2).holds();
            }
        }, 30000);
        Object hero = hero();
        assertEquals(125, num(hero, "posX"));
        assertEquals(266, num(hero, "posY"));
        assertEquals(500, num(hero, "hp"));
        assertEquals(2, num(get(canvas, "renderer"), "threadState"));
        // the HUD sheets (s1 status icons, s2 bar panel)
        assertNotNull(((Object[]) get("GameScreen", "screenImages"))[2]);
        assertNotNull(((Object[]) get("GameScreen", "screenImages"))[3]);
    }
}
