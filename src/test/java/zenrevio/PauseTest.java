package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenrevio.GameHarness.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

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
    static final int STARTED = 400, PREFETCHED = 300;
    static final int PAUSE_BACKGROUND = 14217464;

    /**
     * A key event without Method.invoke: after 15 reflective calls of one method the JDK generates
     * an accessor class, which MicroEmulator's MIDlet class loader cannot link (IllegalAccessError).
     */
    static void key(String method, int key) {
        try {
            MethodHandle h = MethodHandles.privateLookupIn(type("GameCanvas"), MethodHandles.lookup())
                    .findVirtual(type("GameCanvas"), method, MethodType.methodType(void.class, int.class));
            h.invoke(canvas, key);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(int key) {
        key("keyPressed", key);
        sleep(150);
        key("keyReleased", key);
        sleep(150);
    }

    static void notify(String method) {
        call(canvas, method, new Class[0], new Object[0]);
        sleep(200);
    }

    static void until(String what, Condition c) {
        waitFor(what, c, 10000);
    }

    static void untilNum(final String cls, final String name, final int value) {
        until(cls + "." + name + " == " + value, new Condition() {
            public boolean holds() {
                return num(cls, name) == value;
            }
        });
    }

    static int musicState() {
        return ((Integer) call(get("GameScreen", "musicPlayer"), "getState", new Class[0], new Object[0])).intValue();
    }

    static boolean forwarded() {
        return flag("GameCanvas", "keysForwarded");
    }

    static int musicLabel() {
        return ((byte[]) get("GameCanvas", "keyMapA"))[4];
    }

    /** The colour of one pixel of a frame painted now, as the phone paints the canvas. */
    static int paintedPixel(int x, int y) {
        Image frame = Image.createImage(240, 320);
        call(canvas, "paint", new Class[] {Graphics.class}, new Object[] {frame.getGraphics()});
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void assertPausedWithMusicOff() {
        assertFalse("keys are no longer forwarded", forwarded());
        assertFalse(flag("GameScreen", "ready"));
        assertEquals("the music is stopped", PREFETCHED, musicState());
        assertEquals(11, musicLabel());
        assertEquals(11, ((byte[]) get("GameCanvas", "dataTable"))[1]);
    }

    static void resumeWith5() {
        tap(KEY_5);
        until("the game resumes", new Condition() {
            public boolean holds() {
                return forwarded();
            }
        });
    }

    @Test
    public void a_onTheTitleWithMusicOffOnlyFiveResumesAndTheMusicStaysOff() {
        start();
        waitFor("GameCanvas", "pendingState", 1);
        tap(SELECT);
        for (int i = 0; i < 2; i++) {
            tap(DOWN);
        }
        untilNum("GameScreen", "selectedIndex", 2);
        tap(SELECT);
        untilNum("GameCanvas", "pendingState", 11);
        tap(SELECT);
        until("music off", new Condition() {
            public boolean holds() {
                return !flag("GameScreen", "ready");
            }
        });
        int titleColour = paintedPixel(2, 2);

        key("keyPressed", DOWN);
        notify("hideNotify");
        byte[] keys = (byte[]) get("GameCanvas", "byteFlags");
        for (int i = 0; i < keys.length; i++) {
            assertEquals("no held key survives the pause", 0, keys[i]);
        }
        key("keyReleased", DOWN);
        assertFalse(forwarded());
        assertFalse("music was off, so nothing is kept to restore", flag("GameCanvas", "wasHidden"));
        assertEquals(PAUSE_BACKGROUND, paintedPixel(2, 2));
        assertTrue(titleColour != PAUSE_BACKGROUND);

        notify("showNotify");
        tap(SELECT);
        tap(LEFT_SOFT);
        sleep(300);
        assertFalse("only 5 resumes", forwarded());
        assertEquals(11, num("GameCanvas", "pendingState"));

        resumeWith5();
        assertEquals("back on the settings screen", 11, num("GameCanvas", "pendingState"));
        assertEquals(titleColour, paintedPixel(2, 2));
        sleep(300);
        assertFalse("the music stays off", flag("GameScreen", "ready"));
        assertEquals(PREFETCHED, musicState());
        assertEquals(11, musicLabel());

        tap(SELECT);
        until("music on", new Condition() {
            public boolean holds() {
                return flag("GameScreen", "ready") && musicState() == STARTED;
            }
        });
        tap(RIGHT_SOFT);
        untilNum("GameCanvas", "pendingState", 2);
    }

    @Test
    public void b_inTheWorldHideFreezesAndFiveResumesWithMusic() {
        assertEquals(0, num("GameScreen", "selectedIndex"));
        tap(SELECT);
        waitFor("GameCanvas", "scene", 6);
        tap(SELECT);
        waitFor("GameCanvas", "scene", 7);
        tap(SELECT);
        waitFor("GameCanvas", "scene", 2);
        for (int i = 0; i < 50 && num("GameCanvas", "phase") != 2; i++) {
            if (num("GameCanvas", "phase") == 0 && !flag("GameCanvas", "paused2")) {
                tap(KEY_POUND);
            }
            sleep(200);
        }
        assertEquals("the opening scenes were skipped", 2, num("GameCanvas", "phase"));
        sleep(500);

        notify("hideNotify");
        assertPausedWithMusicOff();
        assertTrue(flag("GameCanvas", "wasHidden"));
        assertEquals(PAUSE_BACKGROUND, paintedPixel(2, 2));
        int x = num(hero(), "posX"), y = num(hero(), "posY");
        key("keyPressed", LEFT);
        sleep(600);
        key("keyReleased", LEFT);
        assertEquals("the world is frozen", x, num(hero(), "posX"));
        assertEquals(y, num(hero(), "posY"));

        resumeWith5();
        until("the music plays again", new Condition() {
            public boolean holds() {
                return flag("GameScreen", "ready") && musicState() == STARTED;
            }
        });
        assertEquals(12, musicLabel());
        assertEquals(12, ((byte[]) get("GameCanvas", "dataTable"))[1]);
        assertFalse(flag("GameCanvas", "wasHidden"));
        assertEquals("resumed where it was", 2, num("GameCanvas", "scene"));
        assertEquals(2, num("GameCanvas", "phase"));
        assertTrue(PAUSE_BACKGROUND != paintedPixel(2, 2));
    }

    @Test
    public void c_inTheGameMenuFiveResumesThroughTheMenuIntoTheGame() {
        tap(LEFT_SOFT);
        waitFor("GameCanvas", "phase", 4);
        tap(DOWN);
        notify("hideNotify");
        assertPausedWithMusicOff();

        resumeWith5();
        until("back in the game", new Condition() {
            public boolean holds() {
                return num("GameCanvas", "scene") == 2 && num("GameCanvas", "phase") == 2;
            }
        });
        assertEquals("the menu selection is reset", 0, num("GameScreen", "selectedIndex"));
        until("the music plays again", new Condition() {
            public boolean holds() {
                return flag("GameScreen", "ready") && musicState() == STARTED;
            }
        });
        assertEquals(12, musicLabel());
    }
}
