/*
 * Plays the chase game in the headless host. Each test boots Game, writes a level and music flag
 * with SaveData, and restarts so the new ChaseCanvas reads them. Tests then press keys, read
 * private fields by reflection and poll the walker with waitFor. The grid and player fields are
 * static, and each new canvas stops the one before, so every test starts from the layout.
 */
package com.bellezo.save;

import static com.bellezo.save.testkit.Phone.*;
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The chase game's jobs, played through Game and ChaseCanvas in the headless host. */
public class ChaseGameTest {

    /** Writes level and music flag with the game's own SaveData, as a previous run would. */
    private static void saved(int level, int music) {
        SaveData data = new SaveData();
        data.setLevel(level);
        data.setMusic(music);
        data.save();
        data.close();
    }

    /**
     * Saving between boot and restart matters: the canvas made by restart reads the level and the
     * flag in its constructor.
     */
    private static ChaseCanvas startGame(int level, int music) {
        boot("com.bellezo.save.Game");
        saved(level, music);
        return (ChaseCanvas) restart();
    }

    private static PathWalker walker(ChaseCanvas canvas) {
        return (PathWalker) get(canvas, "walker");
    }

    /**
     * Sound indexes follow ChaseCanvas: 0 is the step, 1 the catch and 2 the exit.
     */
    private static Sound sound(int index) {
        return ((Sound[]) get(SoundManager.getInstance(), "sounds"))[index];
    }

    @Test
    public void startReadsLevelAndMusicAndSetsTheWalkerGoing() {
        // Level 3 means two speedUp calls. The delays checked in these tests are 190, 180 and 10
        // for levels 2, 3 and 20, which is 10 less per call. Music 0 turns soundOn off.
        ChaseCanvas canvas = startGame(3, 0);
        assertEquals(3, getInt(canvas, "level"));
        assertFalse(SoundManager.getInstance().soundOn);
        assertEquals(56, ChaseCanvas.playerCell);
        assertEquals(10, ChaseCanvas.grid[7][0]);
        PathWalker walker = walker(canvas);
        assertEquals(180, walker.frameDelay);
        assertTrue(walker.running);
        // Cell 7 holds the layout's 40, so leaving it shows that the walker thread runs.
        waitFor(() -> walker.cell != 7, 2000);
    }

    @Test
    public void keysMoveThePlayerOntoFloorOnly() {
        ChaseCanvas canvas = startGame(1, 1);
        // From cell 56, UP gives cell 48 with origin 4 + 0 * 15 = 4 and 4 + 6 * 15 = 94, and the
        // old cell turns to floor. RIGHT into the wall at row 6, column 1 is refused.
        press(canvas, UP);
        assertEquals(48, ChaseCanvas.playerCell);
        assertEquals(4, ChaseCanvas.playerX);
        assertEquals(94, ChaseCanvas.playerY);
        assertEquals(10, ChaseCanvas.grid[6][0]);
        assertEquals(-1, ChaseCanvas.grid[7][0]);
        press(canvas, RIGHT);
        assertEquals(48, ChaseCanvas.playerCell);
        // Key codes 56, 50, 54 and 52 are the digits 8, 2, 6 and 4: down to 56, up three times to
        // 32, right to 33 and left to 32. LEFT at column 0 would leave the grid and is refused.
        press(canvas, 56);
        assertEquals(56, ChaseCanvas.playerCell);
        press(canvas, 50, 3);
        press(canvas, 54);
        assertEquals(33, ChaseCanvas.playerCell);
        press(canvas, 52);
        press(canvas, LEFT);
        assertEquals(32, ChaseCanvas.playerCell);
    }

    @Test
    public void walkerFollowsTheShortestPathTowardThePlayer() {
        ChaseCanvas canvas = startGame(1, 1);
        PathWalker walker = walker(canvas);
        List<Integer> cells = new ArrayList<Integer>();
        cells.add(walker.cell);
        waitFor(() -> {
            if (walker.cell != cells.get(cells.size() - 1)) {
                cells.add(walker.cell);
            }
            return walker.cell == 19;
        }, 6000);
        // The walker goes along row 0 and down column 5 to cell 19, the bait at row 2, column 3.
        assertEquals(Arrays.asList(7, 6, 5, 13, 21, 20, 19), cells);
    }

    @Test
    public void baitHoldsTheWalkerThenItGoesOn() {
        ChaseCanvas canvas = startGame(1, 1);
        PathWalker walker = walker(canvas);
        // moving is the flag the canvas draws orange while a bait holds the walker. The hold on
        // cell 19 must last over 4.5 s and leave that cell as floor.
        waitFor(() -> walker.moving, 6000);
        long held = System.currentTimeMillis();
        assertEquals(19, walker.cell);
        waitFor(() -> !walker.moving, 6000);
        held = System.currentTimeMillis() - held;
        assertTrue("held " + held + " ms", held > 4500);
        waitFor(() -> walker.cell != 19, 2000);
        assertEquals(-1, ChaseCanvas.grid[2][3]);
    }

    @Test
    public void caughtRestartsTheLevel() {
        // At level 20 the delay is 10 ms, so the catch comes soon. Before restartLevel clears
        // restarted, the walker is back at 4 + 7 * 15 = 109, 4; after that, the player, the bait
        // and the delay are back at their start.
        ChaseCanvas canvas = startGame(20, 1);
        press(canvas, UP);
        PathWalker walker = walker(canvas);
        waitFor(() -> walker.restarted, 10000);
        assertEquals(109, walker.x);
        assertEquals(4, walker.y);
        waitFor(() -> !walker.restarted, 2000);
        assertEquals(56, ChaseCanvas.playerCell);
        assertEquals(10, ChaseCanvas.grid[7][0]);
        assertEquals(60, ChaseCanvas.grid[2][3]);
        assertEquals(10, walker.frameDelay);
        waitFor(() -> walker.cell != 7, 2000);
    }

    @Test
    public void exitSavesTheNextLevelAndSpeedsTheWalkerUp() {
        ChaseCanvas canvas = startGame(1, 1);
        // Seven UPs climb column 0 from cell 56 to the exit at cell 0. The exit saves level 2,
        // plays sound 2 and restarts the level with one more speed-up.
        press(canvas, UP, 7);
        assertEquals(2, new SaveData().getLevel());
        assertEquals(2, getInt(canvas, "level"));
        assertEquals(56, ChaseCanvas.playerCell);
        assertEquals(Sound.SOUND_PLAYING, sound(2).getState());
        assertEquals(190, walker(canvas).frameDelay);
    }

    @Test
    public void levelsPastTwentyStartAgainAtOne() {
        SaveData data = new SaveData();
        data.setLevel(20);
        assertEquals(20, data.getLevel());
        data.setLevel(21);
        assertEquals(1, data.getLevel());
    }

    @Test
    public void leftSoftKeyTogglesMusicAndKeepsIt() {
        // SOFT_LEFT reaches toggleMusic, which stops playback and saves 0; with soundOn off, a
        // step starts no sound 0.
        ChaseCanvas canvas = startGame(1, 1);
        press(canvas, UP);
        assertEquals(Sound.SOUND_PLAYING, sound(0).getState());
        press(canvas, SOFT_LEFT);
        assertFalse(SoundManager.getInstance().soundOn);
        assertNotEquals(Sound.SOUND_PLAYING, sound(0).getState());
        assertEquals(0, new SaveData().getMusic());
        press(canvas, DOWN);
        assertNotEquals(Sound.SOUND_PLAYING, sound(0).getState());
        press(canvas, SOFT_LEFT);
        assertTrue(SoundManager.getInstance().soundOn);
        assertEquals(1, new SaveData().getMusic());
    }

    @Test
    public void stepsAndCatchesPlayTheirSounds() {
        ChaseCanvas canvas = startGame(20, 1);
        press(canvas, UP);
        assertEquals(Sound.SOUND_PLAYING, sound(0).getState());
        assertNotEquals(Sound.SOUND_PLAYING, sound(1).getState());
        PathWalker walker = walker(canvas);
        waitFor(() -> walker.restarted, 10000);
        assertEquals(Sound.SOUND_PLAYING, sound(1).getState());
    }
}
