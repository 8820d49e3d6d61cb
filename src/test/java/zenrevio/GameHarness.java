package zenrevio;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a display, as a phone does (startApp, then
 * Checksums), and presses keys on the game's canvas.
 */
public class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_0 = 48, KEY_5 = 53, KEY_POUND = 35;

    interface Condition {
        boolean holds();
    }

    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "zenrevio.ARPGmidlet"});
            waitFor("the canvas is shown", new Condition() {
                public boolean holds() {
                    return ARPGmidlet.instance != null && ARPGmidlet.instance.canvas != null;
                }
            }, 20000);
            canvas = ARPGmidlet.instance.canvas;
        }
        return canvas;
    }

    static void waitFor(String what, Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            sleep(20);
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
        sleep(150);
        canvas.keyReleased(key);
        sleep(150);
    }

    static void hold(int key, long millis) {
        canvas.keyPressed(key);
        sleep(millis);
        canvas.keyReleased(key);
        sleep(100);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
