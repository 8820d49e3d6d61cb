package zenrevio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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

    static Object hero() {
        return get(canvas, "gameState");
    }

    static void key(String method, int key) {
        call(canvas, method, new Class[] {int.class}, new Object[] {new Integer(key)});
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

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
