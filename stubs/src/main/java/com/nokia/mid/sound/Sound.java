/*
 * Stand-in for the Nokia Sound API's Sound, which no registry here serves. It is the phone's
 * speaker, so it plays nothing: it only keeps the state a real one reports. A clip counts as
 * playing from play until stop, or until its time has run out, taken as 50 ms per data byte
 * for each loop.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private byte[] data;
    private long endTime = 0;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        endTime = 0;
    }

    public void play(int loops) {
        endTime = System.currentTimeMillis() + 50L * data.length * Math.max(loops, 1);
    }

    public void stop() {
        endTime = 0;
    }

    public int getState() {
        return System.currentTimeMillis() < endTime ? SOUND_PLAYING : SOUND_STOPPED;
    }
}
