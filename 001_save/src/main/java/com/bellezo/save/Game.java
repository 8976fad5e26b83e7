/*
 * MIDlet entry point: the constructor publishes itself through a static field for getInstance,
 * startApp shows a ChaseCanvas, and destroyApp clears the display before notifying the platform
 * that the MIDlet has ended, while pauseApp does nothing.
 */
package com.bellezo.save;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {
    /**
     * Null until the platform constructs the MIDlet.
     */
    private static Game instance = null;

    public static Game getInstance() {
        return instance;
    }

    public Game() {
        instance = this;
    }

    protected void pauseApp() {
    }

    /**
     * Each call, including a resume after pauseApp, sets a newly constructed ChaseCanvas as the
     * current displayable.
     */
    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        display.setCurrent(new ChaseCanvas());
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        display.setCurrent(null);
        notifyDestroyed();
    }
}
