/*
 * Runs PathWalker on its own, with no canvas. Each test writes ChaseCanvas's static grid and
 * player fields, starts the walker's thread with a 5 ms frame delay and polls its cell; @After
 * ends the thread by clearing running.
 */
package com.bellezo.save;

import static com.bellezo.save.testkit.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The walker's rules, on grids laid out here; ChaseCanvas's grid and player fields are all it reads. */
public class PathWalkerTest {
    private PathWalker walker;

    /** An open grid with the player at (row, col) and a fast walker at the top-left corner. */
    private void start(int row, int col, int[]... walls) {
        for (int[] r : ChaseCanvas.grid) {
            Arrays.fill(r, -1);
        }
        for (int[] w : walls) {
            ChaseCanvas.grid[w[0]][w[1]] = w[2];
        }
        ChaseCanvas.grid[row][col] = 10;
        ChaseCanvas.playerCell = row * 8 + col;
        ChaseCanvas.playerX = 4 + col * 15;
        ChaseCanvas.playerY = 4 + row * 15;
        ChaseCanvas.grid[0][0] = 40;
        walker = new PathWalker(4, 4);
        walker.frameDelay = 5;
        walker.running = true;
        new Thread(walker).start();
    }

    @After
    public void stop() {
        walker.running = false;
    }

    @Test
    public void goesRoundWallsToThePlayerAndNeverEntersItsCell() {
        // Row 3 is wall in columns 0 to 6, so cell 31 is the only way down. Cells 40 and 49 are
        // the neighbours of the player at (6, 0) on those sides, and the walker must still stand
        // there 300 ms later.
        int[][] walls = new int[7][];
        for (int i = 0; i < 7; i++) {
            walls[i] = new int[] {3, i, 0};
        }
        start(6, 0, walls);
        List<Integer> cells = new ArrayList<Integer>();
        waitFor(() -> {
            if (cells.isEmpty() || walker.cell != cells.get(cells.size() - 1)) {
                cells.add(walker.cell);
            }
            return walker.cell == 40 || walker.cell == 49;
        }, 5000);
        int next = walker.cell;
        sleep(300);
        assertEquals(next, walker.cell);
        assertEquals(10, ChaseCanvas.grid[6][0]);
        assertTrue(cells.toString(), cells.contains(31));
        for (int cell : cells) {
            assertFalse(cells.toString(), cell / 8 == 3 && cell % 8 < 7);
        }
    }

    @Test
    public void waitsAtABaitThenGoesOn() {
        // The bait at (0, 3) lies on the run to the player at (0, 7). The walker must hold there
        // for over 4.5 s, then go on to cell 6 and leave the bait cell changed.
        start(0, 7, new int[] {0, 3, 60});
        waitFor(() -> walker.moving, 2000);
        long held = System.currentTimeMillis();
        assertEquals(3, walker.cell);
        waitFor(() -> walker.cell == 6, 7000);
        held = System.currentTimeMillis() - held;
        assertTrue("held " + held + " ms", held > 4500);
        assertNotEquals(60, ChaseCanvas.grid[0][3]);
    }
}
