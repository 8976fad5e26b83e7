/*
 * MIDlet entry point: the constructor stores itself for the static getInstance, startApp shows a
 * RescueCanvas, and destroyApp clears the display and then reports the MIDlet destroyed.
 */
package com.bellezo.save;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {

  private static Game instance = null;

  public static Game getInstance() {
    return instance;
  }

  public Game() {
    instance = this;
  }

  protected void pauseApp() {
  }

  protected void startApp()  throws MIDletStateChangeException  {
    // A new canvas is built on every startApp call, including resumes.
    Display.getDisplay(this).setCurrent(new RescueCanvas());
  }

  protected void destroyApp(final boolean unconditional) throws
      MIDletStateChangeException {
    Display.getDisplay(this).setCurrent(null);
    notifyDestroyed();
  }
}
