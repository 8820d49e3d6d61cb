package zenrevio;

import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a display, as a phone does (startApp, then
 * Checksums), presses keys on the game's canvas and reads the game's state. MicroEmulator loads
 * the game with its own MIDlet class loader (which serves the resources), so the game's classes
 * are reached by reflection through that loader.
 */
public class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_0 = 48, KEY_5 = 53, KEY_POUND = 35;
    /** Player.getState() of the music player. */
    static final int STARTED = 400, PREFETCHED = 300;

    interface Condition {
        boolean holds();
    }

    static MIDlet midlet;
    static Object canvas;

    static synchronized void start() {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"zenrevio.ARPGmidlet"});
        waitFor("the canvas is shown", new Condition() {
            public boolean holds() {
                midlet = MIDletBridge.getCurrentMIDlet();
                return midlet != null && get(midlet, "canvas") != null;
            }
        }, 20000);
        canvas = get(midlet, "canvas");
    }

    static Class type(String name) {
        try {
            return midlet.getClass().getClassLoader().loadClass("zenrevio." + name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Class c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException("no field " + name);
    }

    /** A static field of a game class, or a field of a game object. */
    static Object get(Object classNameOrObject, String name) {
        try {
            if (classNameOrObject instanceof String) {
                return field(type((String) classNameOrObject), name).get(null);
            }
            return field(classNameOrObject.getClass(), name).get(classNameOrObject);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static int num(Object classNameOrObject, String name) {
        return ((Number) get(classNameOrObject, name)).intValue();
    }

    static boolean flag(Object classNameOrObject, String name) {
        return ((Boolean) get(classNameOrObject, name)).booleanValue();
    }

    static Object call(Object target, String name, Class[] types, Object[] args) {
        try {
            Class c = target instanceof String ? type((String) target) : target.getClass();
            for (; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            throw new RuntimeException("no method " + name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets an int field: a static one of a game class, or one of a game object. */
    static void set(Object classNameOrObject, String name, int value) {
        try {
            boolean isStatic = classNameOrObject instanceof String;
            Class c = isStatic ? type((String) classNameOrObject) : classNameOrObject.getClass();
            field(c, name).setInt(isStatic ? null : classNameOrObject, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets element i of a static byte[] of a game class. */
    static void setByte(String cls, String name, int i, int value) {
        ((byte[]) get(cls, name))[i] = (byte) value;
    }

    static Object hero() {
        return get(canvas, "gameState");
    }

    static int x() {
        return num(hero(), "posX");
    }

    static int y() {
        return num(hero(), "posY");
    }

    static int phase() {
        return num("GameCanvas", "phase");
    }

    static int musicState() {
        return ((Integer) call(get("GameScreen", "musicPlayer"), "getState", new Class[0], new Object[0])).intValue();
    }

    static final HashMap<String, MethodHandle> keyHandles = new HashMap<String, MethodHandle>();

    /**
     * keyPressed or keyReleased on the canvas through a method handle: after 15 Method.invoke calls
     * of one method the JDK generates an accessor class, which MicroEmulator's MIDlet class loader
     * cannot link (IllegalAccessError).
     */
    static void key(String method, int key) {
        try {
            MethodHandle h = keyHandles.get(method);
            if (h == null) {
                h = MethodHandles.publicLookup().unreflect(canvas.getClass().getMethod(method, int.class));
                keyHandles.put(method, h);
            }
            h.invoke(canvas, key);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    static void press(int key) {
        key("keyPressed", key);
        sleep(150);
        key("keyReleased", key);
        sleep(150);
    }

    static void hold(int key, long millis) {
        key("keyPressed", key);
        sleep(millis);
        key("keyReleased", key);
        sleep(100);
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

    static void waitFor(final String cls, final String name, final int value) {
        waitFor(cls + "." + name + " == " + value, new Condition() {
            public boolean holds() {
                return num(cls, name) == value;
            }
        }, 20000);
    }

    static void until(String what, Condition c) {
        waitFor(what, c, 10000);
    }

    static void waitPhase(int phase) {
        waitFor("GameCanvas", "phase", phase);
    }

    /** Holds a direction until the hero reaches target (x or y), stops, or the phase leaves play. */
    static void walk(int dir, int target) {
        boolean horizontal = dir == LEFT || dir == RIGHT;
        int sign = dir == RIGHT || dir == DOWN ? 1 : -1;
        key("keyPressed", dir);
        long end = System.currentTimeMillis() + 8000, moved = System.currentTimeMillis();
        int last = horizontal ? x() : y();
        while (phase() == 2 && ((horizontal ? x() : y()) - target) * sign < 0 && System.currentTimeMillis() < end
                && System.currentTimeMillis() - moved < 800) {
            sleep(20);
            int now = horizontal ? x() : y();
            if (now != last) {
                last = now;
                moved = System.currentTimeMillis();
            }
        }
        key("keyReleased", dir);
        sleep(200);
    }

    static boolean dialog() {
        return flag("GameCanvas", "paused") || flag("GameCanvas", "worldStopped");
    }

    /**
     * Plays on as a player does until the hero walks freely (phase 2, no dialog) in scene sceneId
     * (any scene if sceneId is -1) for 1 s: 5 pages dialogs, '#' skips cut scenes, the right soft
     * key leaves the in-game menu.
     */
    static void playUntilMap(int sceneId) {
        long end = System.currentTimeMillis() + 40000, since = -1;
        while (since == -1 || System.currentTimeMillis() - since < 1000) {
            assertTrue("reached scene " + sceneId, System.currentTimeMillis() < end);
            int scene = num("GameCanvas", "scene"), phase = phase();
            boolean dialog = dialog();
            if (scene == 2 && phase == 2 && !dialog && (sceneId == -1 || num("GameScreen", "sceneId") == sceneId)) {
                since = since == -1 ? System.currentTimeMillis() : since;
                sleep(20);
                continue;
            }
            since = -1;
            if (scene == 2 && (dialog || phase == 1)) {
                press(KEY_5);
            } else if (scene == 2 && (phase == 0 || phase == 3)) {
                press(KEY_POUND);
            } else if (scene == 2 && phase == 4) {
                press(RIGHT_SOFT);
            } else {
                sleep(100);
            }
        }
    }

    /**
     * From anywhere: in the game, menus and dialogs are closed; otherwise a new game is played
     * from the title (新的旅途, the first hero, the intro skipped, the opening scene skipped) to the
     * first map (scene 35).
     */
    static void toMap() {
        start();
        if (num("GameCanvas", "scene") == 2) {
            playUntilMap(-1);
            return;
        }
        waitFor("the title menu", new Condition() {
            public boolean holds() {
                return num("GameCanvas", "scene") == 1 && num("GameCanvas", "titlePage") >= 1;
            }
        }, 20000);
        if (num("GameCanvas", "titlePage") == 1) {
            press(SELECT);
        }
        waitFor("GameCanvas", "titlePage", 2);
        Condition atRest = new Condition() {
            public boolean holds() {
                return flag("GameCanvas", "menuSettled");
            }
        };
        while (num("GameScreen", "selectedIndex") != 0) {
            waitFor("the title list at rest", atRest, 5000);
            press(UP);
        }
        waitFor("the title list at rest", atRest, 5000);
        press(SELECT);
        waitFor("GameCanvas", "scene", 6);
        press(SELECT); // the first hero
        waitFor("GameCanvas", "scene", 7);
        press(SELECT); // skip the intro text
        waitFor("GameCanvas", "scene", 2);
        playUntilMap(35);
    }

    /**
     * Once per test JVM (nothing if the game has started): a new game played to the first map, then
     * right and up through its door into town 3.
     */
    static void enterTown() {
        if (canvas != null) {
            return;
        }
        toMap();
        walk(RIGHT, 192);
        walk(UP, 0); // the door to town 3
        playUntilMap(3);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
