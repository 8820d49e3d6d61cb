/*
 * Exercises the title screens on one shared MIDlet by key presses: start with music, the main-menu
 * cursor's bounds and scrolling, the music toggle in settings, paging through help and about, and
 * exit ending both the game thread and the MIDlet. selectedIndex serves as the menu cursor and
 * also as the page number on text screens.
 */
package zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static zenrevio.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Issue 9: start, title intro, main menu, settings (music), help and about paging, exit. The tests
 * share one MIDlet and run in name order; the exit test comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    /**
     * On text screens the same field holds the current page, which pageThrough relies on.
     */
    static int menuEntry() {
        return num("GameScreen", "selectedIndex");
    }

    /** Moves the main-menu cursor as a player does, waiting out the list's slide after each press. */
    static void moveTo(int entry) {
        while (menuEntry() != entry) {
            int from = menuEntry();
            press(from < entry ? DOWN : UP);
            // The expected index after one press; each press moves the cursor by exactly one
            // entry.
            final int to = from < entry ? from + 1 : from - 1;
            until("the menu list slides to entry " + to, new Condition() {
                public boolean holds() {
                    // The list slides 18 per entry only once the cursor passes entry 2: entry 2
                    // needs a scroll of 0, entry 5 needs 18 * 3 = 54.
                    return menuEntry() == to && num("GameCanvas", "menuScrollY") == 18 * Math.max(0, to - 2)
                            && flag("GameCanvas", "menuSettled");
                }
            });
        }
    }

    static void openEntry(int entry, int titlePage) {
        moveTo(entry);
        press(SELECT);
        waitFor("GameCanvas", "titlePage", titlePage);
    }

    @Test
    public void a_startShowsTitleMenu() {
        start();
        // Confirms the MIDlet registered itself in the static instance field at start.
        assertTrue("Checksums registers the MIDlet", get("ARPGmidlet", "instance") == midlet);
        waitFor("GameCanvas", "scene", 1);
        waitFor("GameCanvas", "titlePage", 1);
        assertEquals("the title music plays", STARTED, musicState());
        press(SELECT);
        assertEquals(2, num("GameCanvas", "titlePage"));
        assertEquals(0, menuEntry());
    }

    @Test
    public void b_menuCursorStopsAtBothEndsAndScrollsTheList() {
        moveTo(5);
        assertEquals("the list slides so the last entry is inside the clip", 18 * 3, num("GameCanvas", "menuScrollY"));
        // Entry 5 is the last, so DOWN there and UP at entry 0 leave the cursor unchanged.
        press(DOWN);
        assertEquals(5, menuEntry());
        moveTo(0);
        assertEquals(0, num("GameCanvas", "menuScrollY"));
        press(UP);
        assertEquals(0, menuEntry());
        assertEquals(2, num("GameCanvas", "titlePage"));
    }

    @Test
    public void c_settingsToggleTheMusicAndGoBack() {
        openEntry(2, 11);
        // SELECT turns the music off on the settings page, and KEY_5 below turns it back on, so
        // both keys toggle it.
        press(SELECT);
        until("the music stops", new Condition() {
            public boolean holds() {
                return !flag("GameScreen", "musicEnabled") && musicState() == PREFETCHED;
            }
        });
        assertEquals("label index", 11, ((byte[]) get("GameCanvas", "titleMenuTextIds"))[4]);
        assertEquals(11, ((byte[]) get("GameCanvas", "systemMenuTextIds"))[1]);
        press(KEY_5);
        until("the music plays again", new Condition() {
            public boolean holds() {
                return flag("GameScreen", "musicEnabled") && musicState() == STARTED;
            }
        });
        assertEquals(12, ((byte[]) get("GameCanvas", "titleMenuTextIds"))[4]);
        assertEquals(12, ((byte[]) get("GameCanvas", "systemMenuTextIds"))[1]);
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "titlePage", 2);
        // Leaving settings puts the cursor back on entry 0, unlike help and about, which return to
        // their own entry.
        assertEquals(0, menuEntry());
        assertTrue(flag("GameScreen", "musicEnabled"));
    }

    /** Pages a text screen to its end and back one page, then returns to the menu entry. */
    static void pageThrough(int entry, int titlePage) {
        openEntry(entry, titlePage);
        assertEquals(0, menuEntry());
        // UP on the first page must leave the page at 0.
        press(UP);
        assertEquals("paging back stops at the first page", 0, menuEntry());
        until("the text reports more pages", new Condition() {
            public boolean holds() {
                return flag("GameCanvas", "moreText");
            }
        });
        int page = 0;
        // Pages forward while moreText holds, capped at 40 pages so a flag that never clears
        // cannot loop forever.
        while (flag("GameCanvas", "moreText") && page < 40) {
            press(DOWN);
            waitFor("GameScreen", "selectedIndex", ++page);
            sleep(150);
        }
        assertTrue("the text is longer than one page", page > 0);
        assertFalse("all of the text was shown", flag("GameCanvas", "moreText"));
        press(DOWN);
        assertEquals("paging stops at the last page", page, menuEntry());
        press(UP);
        assertEquals(page - 1, menuEntry());
        press(RIGHT_SOFT);
        waitFor("GameCanvas", "titlePage", 2);
        assertEquals("back on the entry that opened the text", entry, menuEntry());
    }

    @Test
    public void d_helpAndAboutPageAndReturnToTheirEntries() {
        // Help is entry 3 on page 5; about is entry 4 on page 4.
        pageThrough(3, 5);
        pageThrough(4, 4);
    }

    @Test
    public void z_exitEndsTheLoopAndTheMIDlet() {
        // The thread is fetched before exiting so its end can still be observed afterwards.
        final Thread loop = (Thread) get(canvas, "gameThread");
        assertTrue(loop.isAlive());
        // Page 2 is still expected after entry 5 is selected; the effect is seen only in the loop
        // ending.
        openEntry(5, 2);
        until("the game loop ends", new Condition() {
            public boolean holds() {
                return !loop.isAlive();
            }
        });
        assertFalse(flag("GameCanvas", "active"));
        assertFalse("the music is stopped", flag("GameScreen", "musicEnabled"));
        assertEquals(11, ((byte[]) get("GameCanvas", "titleMenuTextIds"))[4]);
        until("the MIDlet is destroyed", new Condition() {
            public boolean holds() {
                // Both the static instance and the emulator's current MIDlet must stop referring
                // to this MIDlet.
                return get("ARPGmidlet", "instance") == null && MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
