/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry here serves. Only the 4-4-4
 * pixel format is handled: a short holds red in bits 8-11, green in 4-7 and blue in 0-3.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {

    public static final int TYPE_USHORT_444_RGB = 444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Reads a rectangle of the image behind this Graphics (an image's Graphics, as the
     * emulator gives it) into 4-4-4 shorts, scanlength shorts per row from offset.
     */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
            int format) {
        int[] argb = new int[width * height];
        ((DisplayGraphics) graphics).getImage().getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = argb[row * width + col];
                pixels[offset + row * scanlength + col] = (short) ((p >> 12 & 0xf00) | (p >> 8 & 0xf0) | (p >> 4 & 0xf));
            }
        }
    }

    /**
     * Draws 4-4-4 shorts as opaque pixels at (x, y); each nibble n becomes the byte n * 17.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                argb[row * width + col] = 0xff000000 | (p & 0xf00) * 0x1100 | (p & 0xf0) * 0x110 | (p & 0xf) * 0x11;
            }
        }
        graphics.drawRGB(argb, 0, width, x, y, width, height, false);
    }
}
