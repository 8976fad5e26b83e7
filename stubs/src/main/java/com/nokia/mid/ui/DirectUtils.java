/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry here serves: filled mutable
 * images and the DirectGraphics view of a Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    /**
     * A mutable image of the given size filled with the colour's RGB part; MIDP mutable images
     * are opaque, so the alpha byte is not kept.
     */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xffffff);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
