/*
 * Plays the story game in the headless host. Each test writes a checkpoint and sound flag with
 * SaveData, restarts into RescueCanvas, and drives it by key presses while reading its private
 * fields. The tests use these state numbers: 0 is the splash, 1 the menu, 2 the map, 3 a fight, 4
 * a dialog, 5 the credits and 6 the help. Map positions come from garfX and garfY. Several tests
 * continue from a checkpoint so they start directly on a map or in a fight.
 */
package com.bellezo.save;

import static com.bellezo.save.testkit.Phone.*;
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The story game's jobs, played through Game and RescueCanvas in the headless host. */
public class StoryGameTest {

    /** Writes checkpoint and sound flag with the game's own SaveData, as a previous run would. */
    private static void saved(int checkpoint, int sound) {
        SaveData data = new SaveData();
        data.setLevel(checkpoint);
        data.setSound(sound);
        data.save();
        data.close();
    }

    /** Starts the game on a record store that holds this checkpoint and sound flag. */
    private static RescueCanvas startGame(int checkpoint, int sound) {
        boot("com.bellezo.save.Game");
        saved(checkpoint, sound);
        return (RescueCanvas) restart();
    }

    /** Starts the game and waits for its menu. */
    private static RescueCanvas menu(int checkpoint, int sound) {
        RescueCanvas canvas = startGame(checkpoint, sound);
        waitFor(() -> getInt(canvas, "state") == 1, 5000);
        settle(canvas);
        return canvas;
    }

    /** From the menu, continue (row 0) at the saved checkpoint. */
    private static RescueCanvas play(int checkpoint) {
        // The menu opens with the cursor on row 0, continue, so one SELECT resumes at the saved
        // checkpoint.
        RescueCanvas canvas = menu(checkpoint, 1);
        press(canvas, SELECT);
        return canvas;
    }

    private static void cursorTo(RescueCanvas canvas, int row) {
        // Eight presses are more than a lap of the menu, so a row that can't be reached fails the
        // assertion instead of looping.
        for (int i = 0; i < 8 && getInt(canvas, "menuCursor") != row; i++) {
            press(canvas, DOWN);
        }
        assertEquals(row, getInt(canvas, "menuCursor"));
    }

    /** Any key advances a dialog: presses 5 until the game is in the given state. */
    private static void advanceUntil(RescueCanvas canvas, int state) {
        // Thirty presses bound the loop, so a dialog that never reaches the state fails on the
        // assertion.
        for (int i = 0; i < 30 && getInt(canvas, "state") != state; i++) {
            press(canvas, KEY_5);
        }
        assertEquals(state, getInt(canvas, "state"));
    }

    private static int savedCheckpoint() {
        return new SaveData().getLevel();
    }

    private static int savedSound() {
        return new SaveData().getSound();
    }

    private static int col(RescueCanvas canvas) {
        // Inverts the map origin 4 + col * 15: garfX 34 gives column 2, and row does the same with
        // garfY.
        return (getInt(canvas, "garfX") - 4) / 15;
    }

    private static int row(RescueCanvas canvas) {
        return (getInt(canvas, "garfY") - 4) / 15;
    }

    private static void assertAt(RescueCanvas canvas, int level, int r, int c) {
        assertEquals(level, getInt(canvas, "levelIndex"));
        assertEquals(r, row(canvas));
        assertEquals(c, col(canvas));
    }

    @Test
    public void startShowsSplashThenMenuWithSavedSettings() {
        // State 0, the splash, still shows after 1.5 s, and the menu follows within 2 s more. The
        // saved checkpoint 3 and sound 0 are in place by then.
        RescueCanvas canvas = startGame(3, 0);
        assertEquals(0, getInt(canvas, "state"));
        sleep(1500);
        assertEquals(0, getInt(canvas, "state"));
        waitFor(() -> getInt(canvas, "state") == 1, 2000);
        assertEquals(3, getInt(canvas, "checkpoint"));
        assertFalse(SoundManager.getInstance().enabled);
    }

    @Test
    public void menuMovesBothWaysAndWraps() {
        RescueCanvas canvas = menu(0, 1);
        // DOWN, RIGHT and the digits 6 and 8 all move down. With sound on, row 4 is skipped, so 3
        // goes to 5, and 6 wraps to 0. The second list goes back the same way with UP, LEFT, 2 and
        // 4.
        int[] next = {DOWN, RIGHT, 54, 56, DOWN, DOWN};
        int[] rows = {1, 2, 3, 5, 6, 0};
        for (int i = 0; i < next.length; i++) {
            press(canvas, next[i]);
            assertEquals("next " + i, rows[i], getInt(canvas, "menuCursor"));
        }
        int[] previous = {UP, LEFT, 50, 52, UP, UP};
        int[] back = {6, 5, 3, 2, 1, 0};
        for (int i = 0; i < previous.length; i++) {
            press(canvas, previous[i]);
            assertEquals("previous " + i, back[i], getInt(canvas, "menuCursor"));
        }
    }

    @Test
    public void newGameSavesCheckpointZeroAndOpensFirstDialog() {
        // Row 1 starts a new game: it saves checkpoint 0 over the stored 2 and opens the first
        // dialog of level 0.
        RescueCanvas canvas = menu(2, 1);
        cursorTo(canvas, 1);
        press(canvas, SELECT);
        assertEquals(0, savedCheckpoint());
        assertEquals(4, getInt(canvas, "state"));
        assertEquals(0, getInt(canvas, "levelIndex"));
        assertEquals(0, getInt(canvas, "textIndex"));
        assertEquals(0, getInt(canvas, "dialogIndex"));
    }

    @Test
    public void continueStartsAtEachCheckpointWithItsDialog() {
        // {level, state, text index shown, portrait} for checkpoints 0 to 4
        int[][] expected = {{0, 4, 0, 0}, {2, 4, 58, 0}, {3, 4, 91, 0}, {3, 4, 135, 0}, {7, 2, 156, 0}};
        for (int cp = 0; cp < expected.length; cp++) {
            RescueCanvas canvas = play(cp);
            int[] e = expected[cp];
            assertArrayEquals("checkpoint " + cp, e, new int[] {getInt(canvas, "levelIndex"), getInt(canvas, "state"),
                getInt(canvas, "textIndex"), getInt(canvas, "dialogIndex")});
            if (cp == 1) {
                // the next line is odie's
                press(canvas, KEY_5);
                assertEquals(60, getInt(canvas, "textIndex"));
                assertEquals(1, getInt(canvas, "dialogIndex"));
            }
        }
    }

    @Test
    public void soundToggleIsSavedEachTimeItChanges() {
        // Row 3 turns sound off and puts the cursor on row 4, which takes its place. UP then skips
        // row 3 and lands on 2, and after two more UPs row 0 continues with the saved flag read
        // back as 0.
        RescueCanvas canvas = menu(4, 1);
        cursorTo(canvas, 3);
        press(canvas, SELECT);
        assertFalse(SoundManager.getInstance().enabled);
        assertEquals(4, getInt(canvas, "menuCursor"));
        press(canvas, UP);
        assertEquals(2, getInt(canvas, "menuCursor"));
        press(canvas, UP, 2);
        press(canvas, SELECT);
        assertEquals(0, savedSound());

        // SOFT_RIGHT then 5 leaves the map for the menu. Row 4 turns sound back on and puts the
        // cursor on row 3; DOWN now skips row 4, and row 6 exits with 1 saved.
        press(canvas, SOFT_RIGHT);
        press(canvas, KEY_5);
        assertEquals(1, getInt(canvas, "state"));
        cursorTo(canvas, 4);
        press(canvas, SELECT);
        assertTrue(SoundManager.getInstance().enabled);
        assertEquals(3, getInt(canvas, "menuCursor"));
        press(canvas, DOWN);
        assertEquals(5, getInt(canvas, "menuCursor"));
        press(canvas, DOWN);
        press(canvas, SELECT);
        assertEquals(1, savedSound());
    }

    @Test
    public void helpHasTwoPagesAndRightSoftKeyLeaves() {
        RescueCanvas canvas = menu(0, 1);
        // Row 2 opens the help. DOWN, UP, 8 and 2 turn between its two pages, and a second DOWN
        // stays on page 1. SELECT does not leave the help, SOFT_RIGHT does.
        cursorTo(canvas, 2);
        press(canvas, SELECT);
        assertEquals(6, getInt(canvas, "state"));
        int[] keys = {DOWN, DOWN, UP, 56, 50};
        int[] pages = {1, 1, 0, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            press(canvas, keys[i]);
            assertEquals(pages[i], getInt(canvas, "helpPage"));
        }
        press(canvas, SELECT);
        assertEquals(6, getInt(canvas, "state"));
        press(canvas, SOFT_RIGHT);
        assertEquals(1, getInt(canvas, "state"));
    }

    @Test
    public void creditsScrollUntilAKeyLeaves() {
        RescueCanvas canvas = menu(0, 1);
        // Row 5 opens the credits, whose creditsY drops below 100 as they scroll; DOWN does not
        // leave them, but 5 does.
        cursorTo(canvas, 5);
        press(canvas, SELECT);
        assertEquals(5, getInt(canvas, "state"));
        waitFor(() -> getInt(canvas, "creditsY") < 100, 3000);
        press(canvas, DOWN);
        assertEquals(5, getInt(canvas, "state"));
        press(canvas, KEY_5);
        assertEquals(1, getInt(canvas, "state"));
    }

    @Test
    public void exitDestroysTheGameAndEndsItsLoop() {
        RescueCanvas canvas = menu(0, 1);
        // Row 6 destroys the game: the host's current MIDlet is no longer this Game, and the loop
        // thread ends within 2 s.
        Game game = Game.getInstance();
        Thread loop = (Thread) get(canvas, "loopThread");
        cursorTo(canvas, 6);
        press(canvas, SELECT);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        waitFor(() -> !loop.isAlive(), 2000);
    }

    @Test
    public void mapWalkTurnsFirstIsBlockedByObjectsAndExitsLeadToAnotherMap() {
        // Checkpoint 4 starts on map 7 at row 3, column 1. A key for a new direction first only
        // turns: 2 sets garfDir 1 without a step, and the next UP is still refused by the object
        // above. 4 turns the player, so LEFT can step. Stepping west off column 1 switches to map
        // 6 at row 7, column 6.
        RescueCanvas canvas = play(4);
        assertAt(canvas, 7, 3, 1);
        press(canvas, RIGHT);
        assertAt(canvas, 7, 3, 2);
        press(canvas, 50);
        assertAt(canvas, 7, 3, 2);
        assertEquals(1, getInt(canvas, "garfDir"));
        press(canvas, UP);
        assertAt(canvas, 7, 3, 2);
        press(canvas, 52);
        press(canvas, LEFT);
        assertAt(canvas, 7, 3, 1);
        press(canvas, LEFT);
        assertAt(canvas, 6, 7, 6);
        assertEquals(2, getInt(canvas, "state"));
    }

    @Test
    public void storyTriggersDialogsScriptsAndMessageTiles() {
        RescueCanvas canvas = play(4);
        // Six RIGHTs carry the player off map 7 into map 8 at row 6, column 0.
        press(canvas, RIGHT, 6);
        assertAt(canvas, 8, 6, 0);
        press(canvas, KEY_5);
        assertEquals(2, getInt(canvas, "state"));
        press(canvas, RIGHT, 6);
        assertAt(canvas, 8, 6, 5);
        // SOFT_LEFT at (6, 5) opens a dialog at text 157; once it ends, its script has set
        // mapGrid[0][0] to 17.
        press(canvas, SOFT_LEFT);
        assertEquals(4, getInt(canvas, "state"));
        assertEquals(157, getInt(canvas, "textIndex"));
        advanceUntil(canvas, 2);
        assertEquals(17, ((int[][]) get(RescueCanvas.class, "mapGrid"))[0][0]);

        press(canvas, LEFT, 6);
        press(canvas, UP, 6);
        assertAt(canvas, 8, 1, 0);
        // SELECT at row 1, column 0 sets mapGrid[6][0] to -107, the trigger that the walk down
        // then steps on.
        press(canvas, SELECT);
        assertEquals(-107, ((int[][]) get(RescueCanvas.class, "mapGrid"))[6][0]);
        press(canvas, DOWN, 6);
        // the trigger at (6, 0) starts the guard's scene by itself
        assertEquals(4, getInt(canvas, "state"));
        advanceUntil(canvas, 2);
        assertAt(canvas, 8, 3, 5);
        assertEquals(0, getInt(canvas, "screenMode"));

        press(canvas, LEFT, 2);
        assertAt(canvas, 8, 3, 3);
        // 5 at (3, 3) shows a message tile; the next LEFT only hides it, and the player stays put.
        press(canvas, KEY_5);
        assertTrue((Boolean) get(canvas, "messageShown"));
        press(canvas, LEFT);
        assertFalse((Boolean) get(canvas, "messageShown"));
        assertAt(canvas, 8, 3, 3);
    }

    /** From checkpoint 1, through its dialog to the fight with the little cat. */
    private static RescueCanvas catFight() {
        RescueCanvas canvas = play(1);
        advanceUntil(canvas, 3);
        assertEquals(1, getInt(canvas, "fightType"));
        return canvas;
    }

    @Test
    public void fightWithAttackItemsAndRageEndsInAReward() {
        RescueCanvas canvas = catFight();
        // The first SELECT acts with the cursor where the fight opens, leaving enemy 50, player 80
        // and rage 60.
        press(canvas, SELECT);
        assertEquals(50, getInt(canvas, "enemyHealth"));
        assertEquals(80, getInt(canvas, "garfHealth"));
        assertEquals(60, getInt(canvas, "rage"));

        // Two RIGHTs and a SELECT put fightCursor at 4. Selecting there uses the only apple, which
        // raises rage from 60 to 90 with health still 80, and the cursor returns to 2.
        press(canvas, RIGHT, 2);
        press(canvas, SELECT);
        assertEquals(4, getInt(canvas, "fightCursor"));
        press(canvas, SELECT);
        assertEquals(0, getInt(canvas, "appleCount"));
        assertEquals(80, getInt(canvas, "garfHealth"));
        assertEquals(90, getInt(canvas, "rage"));
        assertEquals(2, getInt(canvas, "fightCursor"));

        press(canvas, SELECT);
        press(canvas, RIGHT);
        press(canvas, SELECT);
        assertEquals(0, getInt(canvas, "fishCount"));
        assertEquals(80, getInt(canvas, "garfHealth"));

        // Back on the first action with rage at 90, the enemy drops from 50 to 0 and rage resets.
        // screenMode 4 is the win, which adds one apple.
        press(canvas, LEFT, 2);
        press(canvas, SELECT);
        assertEquals(0, getInt(canvas, "enemyHealth"));
        assertEquals(0, getInt(canvas, "rage"));
        assertEquals(4, getInt(canvas, "screenMode"));
        assertEquals(1, getInt(canvas, "appleCount"));

        press(canvas, KEY_5);
        assertEquals(2, getInt(canvas, "state"));
        assertTrue(((boolean[]) get(canvas, "storyFlags"))[4]);
    }

    @Test
    public void defeatShowsGameOverThenTheMenuAndANewGameStarts() {
        RescueCanvas canvas = catFight();
        // LEFT and SELECT give one of two results, and both are accepted: 80 against 70, or 100
        // against 50.
        press(canvas, LEFT);
        press(canvas, SELECT);
        int garf = getInt(canvas, "garfHealth");
        int enemy = getInt(canvas, "enemyHealth");
        assertTrue(garf + "/" + enemy, garf == 80 && enemy == 70 || garf == 100 && enemy == 50);

        // From there each SELECT costs the player 6 health, floored at 0. From 100, 16 presses
        // reach 4 and the 17th reaches 0, within the 20 allowed; screenMode 3 is the game over.
        press(canvas, RIGHT, 2);
        for (int i = 0; i < 20 && getInt(canvas, "screenMode") != 3; i++) {
            press(canvas, SELECT);
            assertEquals(Math.max(0, garf -= 6), getInt(canvas, "garfHealth"));
        }
        assertEquals(3, getInt(canvas, "screenMode"));
        press(canvas, KEY_5);
        assertEquals(1, getInt(canvas, "state"));

        cursorTo(canvas, 1);
        press(canvas, SELECT);
        assertEquals(4, getInt(canvas, "state"));
        assertTrue(((Thread) get(canvas, "loopThread")).isAlive());
    }

    @Test
    public void streetFightsStartOnlyFromMapFourAfterCheckpointThree() {
        // Checkpoint 3's dialog ends on map 3 at row 0, column 1. Each leg of the route keeps the
        // state on the map until it reaches map 4, row 1, column 0.
        RescueCanvas canvas = play(3);
        advanceUntil(canvas, 2);
        assertAt(canvas, 3, 0, 1);
        int[][] route = {{RIGHT, 1}, {DOWN, 3}, {RIGHT, 3}, {DOWN, 3}, {LEFT, 3}, {DOWN, 4}, {LEFT, 3}};
        for (int[] leg : route) {
            press(canvas, leg[0], leg[1]);
            assertEquals(2, getInt(canvas, "state"));
        }
        assertAt(canvas, 4, 1, 0);
        // Walks down six times and then up six times (i / 6 % 2) until the state leaves the map,
        // at most 40 presses; it must become a fight of type 2 or 3.
        for (int i = 0; i < 40 && getInt(canvas, "state") == 2; i++) {
            press(canvas, i / 6 % 2 == 0 ? DOWN : UP);
        }
        assertEquals(3, getInt(canvas, "state"));
        int type = getInt(canvas, "fightType");
        assertTrue("type " + type, type == 2 || type == 3);
    }

    @Test
    public void checkpointTwoIsSavedAlongTheStoryAndContinueResumesThere() {
        RescueCanvas canvas = catFight();
        press(canvas, SELECT, 3);
        assertEquals(4, getInt(canvas, "screenMode"));
        press(canvas, KEY_5);
        int[][] route = {{RIGHT, 3}, {UP, 3}, {RIGHT, 4}};
        for (int[] leg : route) {
            press(canvas, leg[0], leg[1]);
        }
        assertAt(canvas, 3, 0, 1);
        route = new int[][] {{RIGHT, 1}, {DOWN, 3}, {RIGHT, 3}, {DOWN, 5}, {LEFT, 4}};
        for (int[] leg : route) {
            press(canvas, leg[0], leg[1]);
        }
        assertEquals(4, getInt(canvas, "state"));
        assertEquals(3, getInt(canvas, "dialogIndex"));
        // The walk ends in dialog 3. Checkpoint 2 is written at some press inside it, so 5 is
        // pressed until it is, at most 20 times.
        for (int i = 0; i < 20 && savedCheckpoint() != 2; i++) {
            press(canvas, KEY_5);
        }
        assertEquals(2, savedCheckpoint());
        advanceUntil(canvas, 2);
        // SOFT_RIGHT and 5 reach the menu, and SELECT continues at checkpoint 2's place: map 3 at
        // text 91.
        press(canvas, SOFT_RIGHT);
        press(canvas, KEY_5);
        press(canvas, SELECT);
        assertEquals(3, getInt(canvas, "levelIndex"));
        assertEquals(91, getInt(canvas, "textIndex"));
    }

    @Test
    public void exitBarOnTheMapCancelsOrLeavesForTheMenu() {
        RescueCanvas canvas = play(4);
        // SOFT_RIGHT opens the exit bar, screenMode 1, and RIGHT does not move while it is open. A
        // second SOFT_RIGHT closes it; SOFT_RIGHT then 5 leaves for the menu.
        press(canvas, SOFT_RIGHT);
        assertEquals(1, getInt(canvas, "screenMode"));
        press(canvas, RIGHT);
        assertAt(canvas, 7, 3, 1);
        press(canvas, SOFT_RIGHT);
        assertEquals(0, getInt(canvas, "screenMode"));
        press(canvas, RIGHT);
        assertAt(canvas, 7, 3, 2);
        press(canvas, SOFT_RIGHT);
        press(canvas, KEY_5);
        assertEquals(1, getInt(canvas, "state"));
    }

    private static int[] pixels(Image image) {
        int[] argb = new int[128 * 128];
        image.getRGB(argb, 0, 128, 0, 0, 128, 128);
        return argb;
    }

    @Test
    public void fadeReadsTheSceneBackAsFourBitPixelsAndDrawsItDarker() throws Exception {
        RescueCanvas canvas = play(4);
        Image scene = Image.createImage(128, 128);
        call(canvas, "drawScene", new Class<?>[] {Graphics.class}, scene.getGraphics());
        call(canvas, "captureScreen", new Class<?>[0]);
        short[] captured = (short[]) get(canvas, "screenPixels");
        int[] drawn = pixels(scene);
        for (int i = 0; i < drawn.length; i++) {
            int p = drawn[i];
            // captureScreen keeps the top four bits of each channel as 0xRGB in a short:
            // 0xffc08040 gives 0xc84.
            assertEquals((p >> 12 & 0xf00) | (p >> 8 & 0xf0) | (p >> 4 & 0xf), captured[i]);
        }

        // drawFade scales each nibble by fadeLevel / 20 with integer division and widens it back
        // by 17. Nibble 12 gives 204 at level 20, 12 * 8 / 20 = 4 and so 68 at level 8, and 0 at
        // level 0.
        int[] levels = {20, 8, 0};
        for (int level : levels) {
            field(canvas, "fadeLevel").setInt(canvas, level);
            Image faded = Image.createImage(128, 128);
            call(canvas, "drawFade", new Class<?>[] {Graphics.class}, faded.getGraphics());
            int[] out = pixels(faded);
            for (int i = 0; i < out.length; i++) {
                for (int shift = 0; shift < 12; shift += 4) {
                    int nibble = captured[i] >> shift & 0xf;
                    // Shifting by twice the nibble shift lines up blue at bit 0, green at bit 8
                    // and red at bit 16.
                    assertEquals(nibble * level / 20 * 17, out[i] >> 2 * shift & 0xff);
                }
            }
        }
        call(canvas, "loadMapImages", new Class<?>[] {int.class, int.class}, -1, 7);
    }

    @Test
    public void menuSoundsPlayThroughSoundManagerUnlessSoundIsOff() {
        RescueCanvas canvas = menu(0, 1);
        Sound[] sounds = (Sound[]) get(SoundManager.getInstance(), "sounds");
        press(canvas, DOWN);
        assertEquals(Sound.SOUND_PLAYING, sounds[1].getState());
        cursorTo(canvas, 3);
        press(canvas, SELECT);
        // Row 3 has just turned sound off, and the 900 ms pause lets the earlier sound 1 end, so
        // the UP after it can be seen to start none. Row 4 then turns sound on, and that SELECT
        // plays sound 0.
        sleep(900);
        press(canvas, UP);
        assertNotEquals(Sound.SOUND_PLAYING, sounds[1].getState());
        press(canvas, DOWN);
        press(canvas, SELECT);
        assertEquals(Sound.SOUND_PLAYING, sounds[0].getState());
    }
}
