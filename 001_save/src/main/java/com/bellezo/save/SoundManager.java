/*
 * Lazily created singleton holding three tone-format Sound clips built from the byte arrays below.
 * play restarts a clip that is already playing, while playIfIdle leaves it alone. Both ignore
 * out-of-range indices, do nothing while soundOn is false, print failures instead of throwing, and
 * record the index that stop later uses.
 */
package com.bellezo.save;

import com.nokia.mid.sound.Sound;

public class SoundManager {
    private static SoundManager instance = null;
    private static final int SOUND_COUNT = 3;
    private final Sound[] sounds = new Sound[SOUND_COUNT];
    /**
     * Stays -1 until the first successful start; stop does nothing while it is negative.
     */
    private int currentSound = -1;

    /**
     * Checked only when starting playback, so clearing it does not silence a sound already
     * playing.
     */
    public boolean soundOn = true;

    private static final byte[] clipOne = {
        2, 74, 58, 64, 4, 0, 15, 20, -59, 26, -95, 10, 19, -95, 10, 0, 0
    };
    private static final byte[] clipTwo = {
        2, 74, 58, 64, 4, 0, 15, 20, -53, -27, 104, 66, -124, 104, 66, -128, 0
    };
    private static final byte[] clipThree = {
        2, 74, 58, 64, 4, 0, 95, 28, -126, -84, 42, -62, -88, 42, -62, -84, 42, -126, -84, 48, -62, 44, 38, -62, -88,
        44, -62, -52, 44, -126, -52, 42, -62, -88, 42, -62, 108, 38, -62, -84, 38, -125, 8, 42, -62, -84, 42, -126,
        -84, 42, -62, -88, 42, -61, 12, 34, -62, 108, 42, -126, -52, 44, -62, -56, 44, -62, -84, 42, -125, 12, 48, -62,
        -52, 38, -62, 36, 0
    };

    /**
     * The first call builds and initialises all three clips.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundManager() {
        sounds[0] = new Sound(clipOne, Sound.FORMAT_TONE);
        sounds[0].init(clipOne, Sound.FORMAT_TONE);
        sounds[1] = new Sound(clipTwo, Sound.FORMAT_TONE);
        sounds[1].init(clipTwo, Sound.FORMAT_TONE);
        sounds[2] = new Sound(clipThree, Sound.FORMAT_TONE);
        sounds[2].init(clipThree, Sound.FORMAT_TONE);
    }

    public synchronized void play(int index, int loops) {
        if (index < 0 || index >= SOUND_COUNT) {
            return;
        }
        if (!soundOn) {
            return;
        }
        try {
            if (sounds[index].getState() == Sound.SOUND_PLAYING) {
                sounds[index].stop();
            }
            sounds[index].play(loops);
            // Set only after play returns without throwing, so a failed start leaves stop aimed at
            // the previously started clip.
            currentSound = index;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public synchronized void playIfIdle(int index, int loops) {
        if (index < 0 || index >= SOUND_COUNT) {
            return;
        }
        if (!soundOn) {
            return;
        }
        try {
            if (sounds[index].getState() == Sound.SOUND_PLAYING) {
                return;
            }
            sounds[index].play(loops);
            currentSound = index;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Only the most recently started sound is stopped, and only while it is still playing.
     */
    public void stop() {
        if (currentSound < 0) {
            return;
        }
        if (sounds[currentSound].getState() != Sound.SOUND_PLAYING) {
            return;
        }
        sounds[currentSound].stop();
    }
}
