/*
 * Drives the canvas through hideNotify and showNotify by reflection at three points (the settings
 * page of the title, the map and the in-game menu) and checks that keys stop being forwarded, held
 * keys are cleared, the music stops with its labels switched to 11, and a freshly painted frame
 * shows the pause background. a_ starts the MIDlet and leaves music on at title page 2, b_ reaches
 * the map from there, and c_ opens the menu over the map that b_ left running.
 */
package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenrevio.GameHarness.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 17: hiding the canvas (the phone calls hideNotify) pauses the game with a message and stops
 * the music; '5' resumes it. The tests share one MIDlet and run in name order: title, world, menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /**
     * Compared with paintedPixel's result, which has its alpha bits masked off, so this must be a
     * plain 24-bit RGB value.
     */
    static final int PAUSE_BACKGROUND = 14217464;

    /**
     * The 200 ms sleep gives the running game time to act on the call before the caller asserts
     * anything.
     */
    static void notify(String method) {
        call(canvas, method, new Class[0], new Object[0]);
        sleep(200);
    }

    /**
     * False while paused; resumeWith5 polls it to learn that play has resumed.
     */
    static boolean forwarded() {
        return flag("GameCanvas", "keysForwarded");
    }

    /**
     * Entry 4 of the title menu's text ids: 11 with the music off, 12 with it on.
     */
    static int musicLabel() {
        return ((byte[]) get("GameCanvas", "titleMenuTextIds"))[4];
    }

    /** The colour of one pixel of a frame painted now, as the phone paints the canvas. */
    static int paintedPixel(int x, int y) {
        Image frame = Image.createImage(240, 320);
        // paint is called directly with the Graphics of an off-screen 240x320 image, so the pixel
        // reflects the game's state at this moment rather than a frame the emulator shows.
        call(canvas, "paint", new Class[] {Graphics.class}, new Object[] {frame.getGraphics()});
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops alpha, so a colour compares equal whatever alpha getRGB reports.
        return rgb[0] & 0xffffff;
    }

    static void assertPausedWithMusicOff() {
        assertFalse("keys are no longer forwarded", forwarded());
        assertFalse(flag("GameScreen", "musicEnabled"));
        // Stopped music is expected to fall back to PREFETCHED rather than be closed.
        assertEquals("the music is stopped", PREFETCHED, musicState());
        assertEquals(11, musicLabel());
        assertEquals(11, ((byte[]) get("GameCanvas", "systemMenuTextIds"))[1]);
    }

    static void resumeWith5() {
        press(KEY_5);
        until("the game resumes", new Condition() {
            public boolean holds() {
                return forwarded();
            }
        });
    }

    @Test
    public void a_onTheTitleWithMusicOffOnlyFiveResumesAndTheMusicStaysOff() {
        start();
        waitFor("GameCanvas", "titlePage", 1);
        press(SELECT);
        for (int i = 0; i < 2; i++) {
            press(DOWN);
        }
        waitFor("GameScreen", "selectedIndex", 2);
        press(SELECT);
        waitFor("GameCanvas", "titlePage", 11);
        press(SELECT);
        until("music off", new Condition() {
            public boolean holds() {
                return !flag("GameScreen", "musicEnabled");
            }
        });
        // Sampled before the pause so a later check can prove the pause colour is not simply the
        // title's own colour.
        int titleColour = paintedPixel(2, 2);

        // DOWN is held while the canvas is hidden, so keyState must be wiped by hideNotify itself.
        key("keyPressed", DOWN);
        notify("hideNotify");
        byte[] keys = (byte[]) get("GameCanvas", "keyState");
        for (int i = 0; i < keys.length; i++) {
            assertEquals("no held key survives the pause", 0, keys[i]);
        }
        key("keyReleased", DOWN);
        assertFalse(forwarded());
        // wasHidden only records music to restore, so with music already off it stays false.
        assertFalse("music was off, so nothing is kept to restore", flag("GameCanvas", "wasHidden"));
        assertEquals(PAUSE_BACKGROUND, paintedPixel(2, 2));
        assertTrue(titleColour != PAUSE_BACKGROUND);

        notify("showNotify");
        // showNotify alone must not resume, and SELECT and LEFT_SOFT are ignored; the settings
        // page (11) stays put.
        press(SELECT);
        press(LEFT_SOFT);
        sleep(300);
        assertFalse("only 5 resumes", forwarded());
        assertEquals(11, num("GameCanvas", "titlePage"));

        resumeWith5();
        assertEquals("back on the settings screen", 11, num("GameCanvas", "titlePage"));
        assertEquals(titleColour, paintedPixel(2, 2));
        sleep(300);
        assertFalse("the music stays off", flag("GameScreen", "musicEnabled"));
        assertEquals(PREFETCHED, musicState());
        assertEquals(11, musicLabel());

        // Turns the music back on and returns to page 2 with the cursor on entry 0, the state b_
        // begins from.
        press(SELECT);
        until("music on", new Condition() {
            public boolean holds() {
                return flag("GameScreen", "musicEnabled") && musicState() == STARTED;
            }
        });
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "titlePage", 2);
    }

    @Test
    public void b_inTheWorldHideFreezesAndFiveResumesWithMusic() {
        assertEquals(0, num("GameScreen", "selectedIndex"));
        toMap();
        assertEquals("the opening scenes were skipped", 2, phase());
        sleep(500);

        notify("hideNotify");
        assertPausedWithMusicOff();
        // Music was playing here, so wasHidden is set to restore it on resume.
        assertTrue(flag("GameCanvas", "wasHidden"));
        assertEquals(PAUSE_BACKGROUND, paintedPixel(2, 2));
        int x = x(), y = y();
        // LEFT is held for 600 ms while paused; the hero's position must not change.
        key("keyPressed", LEFT);
        sleep(600);
        key("keyReleased", LEFT);
        assertEquals("the world is frozen", x, x());
        assertEquals(y, y());

        resumeWith5();
        until("the music plays again", new Condition() {
            public boolean holds() {
                return flag("GameScreen", "musicEnabled") && musicState() == STARTED;
            }
        });
        assertEquals(12, musicLabel());
        assertEquals(12, ((byte[]) get("GameCanvas", "systemMenuTextIds"))[1]);
        assertFalse(flag("GameCanvas", "wasHidden"));
        assertEquals("resumed where it was", 2, num("GameCanvas", "scene"));
        assertEquals(2, phase());
        assertTrue(PAUSE_BACKGROUND != paintedPixel(2, 2));
    }

    @Test
    public void c_inTheGameMenuFiveResumesThroughTheMenuIntoTheGame() {
        // DOWN moves the menu cursor off 0 before hiding, so the reset checked after resuming can
        // be seen.
        press(LEFT_SOFT);
        waitPhase(4);
        press(DOWN);
        notify("hideNotify");
        assertPausedWithMusicOff();

        resumeWith5();
        until("back in the game", new Condition() {
            public boolean holds() {
                return num("GameCanvas", "scene") == 2 && phase() == 2;
            }
        });
        assertEquals("the menu selection is reset", 0, num("GameScreen", "selectedIndex"));
        until("the music plays again", new Condition() {
            public boolean holds() {
                return flag("GameScreen", "musicEnabled") && musicState() == STARTED;
            }
        });
        assertEquals(12, musicLabel());
    }
}
