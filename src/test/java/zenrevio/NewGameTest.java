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
    static void openHeroChoice() {
        waitFor("GameCanvas", "titlePage", 2);
        sleep(400);
        press(SELECT);
        waitFor("GameCanvas", "scene", 6);
    }

    @Test
    public void a_rightSoftKeyLeavesTheHeroChoice() {
        start();
        waitFor("GameCanvas", "titlePage", 1);
        press(SELECT);
        openHeroChoice();
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "scene", 1);
        assertEquals(2, num("GameCanvas", "titlePage"));
        assertEquals(0, num("GameCanvas", "heroClass"));
    }

    @Test
    public void b_heroChosenIntroSkippedOpeningScenePlays() {
        openHeroChoice();
        // right wraps from the first hero to the last of the three
        press(RIGHT);
        assertEquals(2, num("GameCanvas", "focusIndex"));
        press(SELECT);
        waitFor("GameCanvas", "scene", 7);
        assertEquals(2, num("GameCanvas", "heroClass"));
        sleep(300);
        press(KEY_5);
        // the opening scene: stage 1 on map 1, its first line shown in phase 3
        waitFor("the opening scene's first line", new Condition() {
            public boolean holds() {
                return num("GameCanvas", "scene") == 2 && phase() == 3 && flag("GameCanvas", "worldStopped");
            }
        }, 15000);
        assertEquals(1, num("GameScreen", "sceneId"));
        assertEquals(1, num("GameState", "activeStage"));
        assertEquals(52, num("GameCanvas", "dialogLineIndex"));
        assertNotNull("hero sheet at2", ((Object[]) get("GameScreen", "actorImages"))[2]);
        // '#' does not skip while a line is up
        press(KEY_POUND);
        sleep(300);
        assertEquals(3, phase());
        assertEquals(1, num("GameState", "activeStage"));
        // a later stage's NPC (x 270) walks to 230 while the camera stays where the hero put it
        final Object npc = ((Object[]) get(canvas, "npcs"))[0];
        final int[] camera = {-1};
        waitFor("the opening NPC's walk", new Condition() {
            public boolean holds() {
                if (dialog()) {
                    press(KEY_5);
                }
                if (num(npc, "posX") == 270) {
                    camera[0] = num("GameScreen", "cameraX");
                }
                return camera[0] != -1 && num(npc, "posX") == 230;
            }
        }, 40000);
        assertEquals(camera[0], num("GameScreen", "cameraX"));
    }

    @Test
    public void c_poundSkipsTheOpeningToMap35WithTheHud() {
        playUntilMap(35);
        assertEquals(125, x());
        assertEquals(266, y());
        assertEquals(500, num(hero(), "hp"));
        assertEquals(2, num(get(canvas, "renderer"), "threadState"));
        // the HUD sheets (s1 status icons, s2 bar panel)
        assertNotNull(((Object[]) get("GameScreen", "screenImages"))[2]);
        assertNotNull(((Object[]) get("GameScreen", "screenImages"))[3]);
    }
}
