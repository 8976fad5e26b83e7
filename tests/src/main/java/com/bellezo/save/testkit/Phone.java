package com.bellezo.save.testkit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs a MIDlet in MicroEmulator's headless host with the memory record store,
 * presses keys on the current Displayable and reads a canvas' fields. The canvas must keep its
 * loop thread in a field loopThread and a waiting key in keyPending.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int KEY_5 = 53;

    private static boolean booted = false;

    /** Boots the host with the MIDlet once per JVM, so that its record store exists. */
    public static void boot(String midlet) {
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--appclassloader", "system", midlet});
            waitFor(() -> current() != null, 5000);
        }
    }

    /** Starts a fresh instance of the booted MIDlet, as the host does, and returns its Displayable. */
    public static Displayable restart() {
        Displayable old = current();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(() -> current() != null && current() != old, 5000);
        return current();
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /**
     * Waits until the host has delivered every event queued so far, or the MIDlet has ended. The
     * MIDlet's Display is taken before its key goes down, since a key may end the MIDlet.
     */
    private static void flush(MIDlet midlet, Display screen) {
        boolean[] done = {false};
        screen.callSerially(() -> done[0] = true);
        if (!poll(() -> done[0] || MIDletBridge.getCurrentMIDlet() != midlet, 2000, 1)) {
            throw new AssertionError("the host delivered no events for 2000 ms");
        }
    }

    /**
     * A press as a player makes it, once the canvas' loop thread is idle: down, held until the
     * loop has taken the key (or 300 ms, for a key it ignores), then up; returns when the loop is
     * idle again.
     */
    public static void press(Object canvas, int key) {
        settle(canvas);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        flush(midlet, display.getDisplay());
        poll(() -> !(Boolean) get(canvas, "keyPending") || !idle(canvas), 300, 1);
        display.keyReleased(key);
        flush(midlet, display.getDisplay());
        settle(canvas);
    }

    public static void press(Object canvas, int key, int times) {
        for (int i = 0; i < times; i++) {
            press(canvas, key);
        }
    }

    /** Waits until the loop thread has been idle for ten samples in a row. */
    public static void settle(Object canvas) {
        int[] calm = {0};
        waitFor(() -> (calm[0] = idle(canvas) ? calm[0] + 1 : 0) >= 10, 20000);
    }

    /** Idle: the loop thread runs no handler or script, only its loop, idle work or painting. */
    static boolean idle(Object canvas) {
        Thread loop = (Thread) get(canvas, "loopThread");
        for (StackTraceElement e : loop.getStackTrace()) {
            String m = e.getMethodName();
            if (e.getClassName().equals(canvas.getClass().getName()) && !m.equals("run") && !m.equals("tick")
                    && !m.equals("paint") && !m.startsWith("draw") && !m.equals("handleTileEvent")) {
                return false;
            }
        }
        return true;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition c, long ms) {
        if (!poll(c, ms)) {
            throw new AssertionError("timed out after " + ms + " ms");
        }
    }

    /** Whether the condition came to hold within the time. */
    public static boolean poll(Condition c, long ms) {
        return poll(c, ms, 10);
    }

    /**
     * The same, checking every step ms. A press looks every millisecond, so that the key is let go
     * well within the 30 ms that a turn on the story game's map takes: held longer, it walks too.
     */
    private static boolean poll(Condition c, long ms, long step) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!c.holds()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                sleep(step);
            }
            return true;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field declared by the object's class, or by o itself when o is a Class. */
    public static Field field(Object o, String name) throws NoSuchFieldException {
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Reads a field of an object, or a static field when o is a Class. */
    public static Object get(Object o, String name) {
        try {
            return field(o, name).get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    /** Calls a method of the object, whatever its access. */
    public static Object call(Object o, String name, Class<?>[] types, Object... args) {
        try {
            Method m = o.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(o, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
