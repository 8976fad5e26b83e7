/*
 * Lazily created singleton that builds three Nokia tone sounds from fixed byte arrays and plays
 * them by index. play restarts a sound that is already playing, while playIfIdle leaves it
 * running. Both ignore out-of-range indexes and do nothing while enabled is false. The index of
 * the last started sound is remembered so that stop can halt it.
 */
package com.bellezo.save;

import com.nokia.mid.sound.Sound;

public class SoundManager {

	private static SoundManager	instance		= null;

	private final static int	SOUND_COUNT		= 3;

	private final Sound[]		sounds			= new Sound[SOUND_COUNT];

	/**
	 * Stays -1 until a sound has been started; stop() stops only this last-started sound.
	 */
	private int					currentIndex	= -1;

	/**
	 * Public switch checked only when a sound starts; turning it off does not stop a sound already
	 * playing.
	 */
	public boolean				enabled			= true;

	private final static byte[]	SOUND_DATA_1	= new byte[] { 2, 74, 58, 64,
			4, 0, 15, 20, -59, 26, -95, 10, 19, -95, 10, 0, 0					};

	private final static byte[]	SOUND_DATA_2	= new byte[] { 2, 74, 58, 64,
			4, 0, 15, 20, -53, -27, 104, 66, -124, 104, 66, -128, 0				};

		private final static byte[]	SOUND_DATA_3	= new byte[] { 2, 74, 58, 64,
			4, 0, 95, 28, -126, -84, 42, -62, -88, 42, -62, -84, 42, -126, -84,
			48, -62, 44, 38, -62, -88, 44, -62, -52, 44, -126, -52, 42, -62,
			-88, 42, -62, 108, 38, -62, -84, 38, -125, 8, 42, -62, -84, 42,
			-126, -84, 42, -62, -88, 42, -61, 12, 34, -62, 108, 42, -126, -52,
			44, -62, -56, 44, -62, -84, 42, -125, 12, 48, -62, -52, 38, -62,
			36, 0																};

	/**
	 * The first call constructs and initialises all sounds; later calls return the same object.
	 */
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	private SoundManager() {
		sounds[0] = new Sound(SOUND_DATA_1, Sound.FORMAT_TONE);
		sounds[0].init(SOUND_DATA_1, Sound.FORMAT_TONE);

		sounds[1] = new Sound(SOUND_DATA_2, Sound.FORMAT_TONE);
		sounds[1].init(SOUND_DATA_2, Sound.FORMAT_TONE);

		sounds[2] = new Sound(SOUND_DATA_3, Sound.FORMAT_TONE);
		sounds[2].init(SOUND_DATA_3, Sound.FORMAT_TONE);
	}
	public synchronized void play( final int soundIndex,
			final int loopCount) {
		// Indexes outside 0 to 2 are dropped silently, so play(3, 1) does nothing.
		if (soundIndex < 0 || soundIndex >= SOUND_COUNT) {
			return;
		}
		if (!enabled) {
			return;
		}
		try {
				// restart the sound if it is already playing
				if (sounds[soundIndex].getState() == Sound.SOUND_PLAYING)
				{
					sounds[soundIndex].stop();
				}
				sounds[soundIndex].play(loopCount);
				currentIndex = soundIndex;
			} catch (final Exception e) {
				// A failure is only printed, and currentIndex keeps its previous value because the
				// assignment is skipped.
				System.out.println(e);
			}
		}
	/**
	 * Unlike play, a sound that is already playing is left untouched instead of being restarted.
	 */
	public synchronized void playIfIdle( final int soundIndex,
			final int loopCount) {
		if (soundIndex < 0 || soundIndex >= SOUND_COUNT) {
			return;
		}
		if (!enabled) {
			return;
		}
		try {
				if (sounds[soundIndex].getState() == Sound.SOUND_PLAYING)
				{
				return;
				}
				sounds[soundIndex].play(loopCount);
				currentIndex = soundIndex;
			} catch (final Exception e) {
				System.out.println(e);
			}
		}

	public void stop() {
		if (currentIndex < 0) {
			return;
		}
		// A last-started sound that has already finished is left alone rather than stopped again.
		if (sounds[currentIndex].getState() != Sound.SOUND_PLAYING) {
			return;
		}
		sounds[currentIndex].stop();
	}
}
