package com.bellezo.save;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host with the memory record store,
 * presses keys on the current Displayable and reads the canvas' fields.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_5 = 53;

    /**
     * Boots the host with the MIDlet once per JVM, so that its record store exists; later calls
     * do nothing.
     */
    static void boot(String midlet) {
        if (Game.getInstance() == null) {
            Headless.main(new String[] {"--appclassloader", "system", midlet});
            waitFor(() -> current() != null, 5000);
        }
    }

    /** Starts a fresh instance of the booted MIDlet, as the host does, and returns its Displayable. */
    static Displayable restart() {
        Displayable old = current();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(() -> current() != null && current() != old, 5000);
        return current();
    }

    static Displayable current() {
        return Display.getDisplay(Game.getInstance()).getCurrent();
    }

    /** A short press: down, held 40 ms, up. */
    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sleep(40);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!c.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out after " + ms + " ms");
                }
                sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Object o, String name) throws Exception {
        for (Class<?> k = o instanceof Class ? (Class<?>) o : o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Reads a field of an object, or a static field when o is a Class. */
    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o instanceof Class ? null : o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    static Object call(Object o, String name) {
        try {
            Method m = o.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
