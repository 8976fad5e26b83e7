package com.bellezo.save;

import static com.bellezo.save.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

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

    @Test
    public void startShowsSplashThenMenuWithSavedSettings() {
        RescueCanvas canvas = startGame(3, 0);
        assertEquals(0, getInt(canvas, "state"));
        sleep(1900);
        assertEquals(0, getInt(canvas, "state"));
        waitFor(() -> getInt(canvas, "state") == 1, 1500);
        assertEquals(3, getInt(canvas, "scoreCount"));
        assertFalse(SoundManager.getInstance().enabled);
    }
}
