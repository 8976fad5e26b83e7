/*
 * Moves one chasing walker through the shared static ChaseCanvas.grid from its own thread. While
 * idle, each run iteration calls findPath, which searches breadth-first toward
 * ChaseCanvas.playerCell and plans one neighbouring step; step then plays it out as three timed
 * sub-moves that update x, y, frame and cell. Entering a cell holding 60 starts a pause of about
 * five seconds in which animate plays once. Grid values -1 and 60 are passable to the search, 40
 * blocks it, and findPath refuses a first step onto 10. run returns at once unless running is
 * already true when the thread starts.
 */
package com.bellezo.save;

/**
 * Animation thread for one walker on an 8x8 grid of 15-pixel cells offset by 4 pixels. frameDelay is
 * the sleep in ms per frame.
 */
class PathWalker implements Runnable {
    /**
     * Played once by animate during the pause; the walker stays on frame 12 until stopMoving
     * restores 3.
     */
    private static final int[] FRAMES = {0, 10, 11, 12};

    /**
     * Checked only at the top of each run iteration, so clearing it ends the thread after the
     * current step or animation finishes.
     */
    public volatile boolean running = false;
    /**
     * While true, run keeps looping but does no searching, stepping or animating.
     */
    public boolean restarted = false;
    public boolean moving = false;
    public boolean animationPending = false;
    private long startTime = 0;
    public int x = 0;
    public int y = 0;
    public int cell = 0;
    public int frame = 3;
    public int direction = 0;
    public int frameDelay = 1;
    private boolean stepPlanned = false;

    PathWalker(int x1, int y1) {
        x = x1;
        y = y1;
        // Cells sit 15 pixels apart from an offset of 4 and are numbered row*8+col; for example
        // x=49, y=19 gives column 3, row 1, cell 11.
        cell = (y - 4) / 15 * 8 + (x - 4) / 15;
        frame = 3;
        direction = 0;
        frameDelay = 200;
        stepPlanned = false;
        moving = false;
        running = false;
        restarted = false;
        animationPending = false;
    }

    /**
     * Unlike the constructor it leaves running untouched and sets restarted, so a live thread
     * keeps looping but idles.
     */
    public void reset(int x1, int y1) {
        restarted = true;
        x = x1;
        y = y1;
        cell = (y - 4) / 15 * 8 + (x - 4) / 15;
        frame = 3;
        direction = 0;
        frameDelay = 200;
        stepPlanned = false;
        moving = false;
        animationPending = false;
    }

    /**
     * Neither slowDown nor speedUp bounds frameDelay; once it is negative Thread.sleep throws
     * IllegalArgumentException, which the catch blocks swallow, so frames then change with no
     * delay.
     */
    public void slowDown() {
        frameDelay += 10;
    }

    public void speedUp() {
        frameDelay -= 10;
    }

    public void run() {
        while (running) {
            if (!restarted) {
                if (moving) {
                    if (animationPending) {
                        animate();
                        animationPending = false;
                        continue;
                    }
                    if (System.currentTimeMillis() - startTime > 5000) {
                        stopMoving();
                        continue;
                    }
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                    }
                } else {
                    if (stepPlanned) {
                        step();
                        continue;
                    }
                    // If findPath plans nothing, the next iteration simply searches again.
                    findPath();
                }
            }
        }
    }

    public void startMoving() {
        frame = 3;
        moving = true;
        animationPending = true;
        startTime = System.currentTimeMillis();
    }

    private void animate() {
        for (int i = 0; i < 4; i++) {
            frame = FRAMES[i];
            try {
                Thread.sleep(frameDelay);
            } catch (Exception e) {
            }
        }
    }

    public void stopMoving() {
        frame = 3;
        // Undoes the 30 ms that step adds on entering a 60 cell: 200 becomes 230 for the pause and
        // returns to 200 here.
        frameDelay -= 30;
        moving = false;
    }

    private void step() {
        for (int i = 0; i < 3; i++) {
            // Three sub-steps, each moving by the ChaseCanvas.stepX/stepY offset for the direction. The
            // cell index changes once the move ends: 0 is down (+8), 1 up (-8), 2 left (-1), 3 right
            // (+1).
            x += ChaseCanvas.stepX[direction];
            y += ChaseCanvas.stepY[direction];
            frame = ChaseCanvas.frames[direction][i];
            try {
                Thread.sleep(frameDelay);
            } catch (Exception e) {
            }
        }
        switch (direction) {
            case 0:
                cell += 8;
                break;
            case 1:
                cell -= 8;
                break;
            case 2:
                cell--;
                break;
            case 3:
                cell++;
                break;
        }
        stepPlanned = false;
        // A 60 cell triggers the pause and is overwritten with 40; the delay is raised after
        // startMoving, so animate runs 30 ms slower per frame.
        if (ChaseCanvas.grid[cell / 8][cell % 8] == 60) {
            startMoving();
            ChaseCanvas.grid[cell / 8][cell % 8] = 40;
            frameDelay += 30;
        }
        try {
            Thread.sleep(1);
        } catch (Exception e) {
        }
    }

    // Breadth-first search over the 8x8 grid from the walker's cell toward the player's cell,
    // then takes the first step of the found path.
    private void findPath() {
        // Compares pixel positions; with no step planned, run calls this again at once.
        if (x == ChaseCanvas.playerX && y == ChaseCanvas.playerY) {
            return;
        }
        // Target is cell ChaseCanvas.playerCell. prev[k]==k marks cell k unvisited, and the start
        // gets -1. Each cell is queued at most once, so 64 entries suffice.
        int row = ChaseCanvas.playerCell / 8;
        int col = ChaseCanvas.playerCell % 8;
        int[] queue = new int[64];
        int[] prev = new int[64];
        int next = 0;
        for (int k = 0; k < 64; k++) {
            prev[k] = k;
        }
        int i = (y - 4) / 15;
        int j = (x - 4) / 15;
        int tail = 1;
        int head = 0;
        queue[head] = i * 8 + j;
        prev[queue[head]] = -1;

        // Neighbours are tried up, right, down, left. An adjacent target is taken at once whatever
        // its grid value; other cells need -1 or 60 and must be unvisited.
        while (head < tail) {
            next = queue[head] - 8;
            if (i - 1 == row && j == col) {
                queue[tail] = next;
                prev[next] = queue[head];
                tail++;
                break;
            }
            if (i > 0 && (ChaseCanvas.grid[i - 1][j] == -1 || ChaseCanvas.grid[i - 1][j] == 60) && prev[next] == next) {
                queue[tail] = next;
                prev[next] = queue[head];
                tail++;
            }
            next = queue[head] + 1;
            if (i == row && j + 1 == col) {
                queue[tail] = next;
                prev[next] = queue[head];
                tail++;
                break;
            }
            if (j < 7 && (ChaseCanvas.grid[i][j + 1] == -1 || ChaseCanvas.grid[i][j + 1] == 60) && prev[next] == next) {
                queue[tail] = next;
                prev[next] = queue[head];
                tail++;
            }
            next = queue[head] + 8;
            if (i + 1 == row && j == col) {
                queue[tail] = next;
                prev[next] = queue[head];
                tail++;
                break;
            }
            if (i < 7 && (ChaseCanvas.grid[i + 1][j] == -1 || ChaseCanvas.grid[i + 1][j] == 60) && prev[next] == next) {
                queue[tail] = next;
                prev[next] = queue[head];
                tail++;
            }
            next = queue[head] - 1;
            if (i == row && j - 1 == col) {
                queue[tail] = next;
                prev[next] = queue[head];
                tail++;
                break;
            }
            if (j > 0 && (ChaseCanvas.grid[i][j - 1] == -1 || ChaseCanvas.grid[i][j - 1] == 60) && prev[next] == next) {
                queue[tail] = next;
                prev[next] = queue[head];
                tail++;
            }
            // head may reach tail here; queue[head] then reads an unused slot, but the loop
            // condition stops before it is expanded.
            head++;
            i = queue[head] / 8;
            j = queue[head] % 8;
        }

        // The queue ran out without a break, so the player is unreachable and no step is planned.
        if (head >= tail) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
            return;
        }

        // walk back to the cell right after the start
        next = queue[tail - 1];
        // If the target is next to the start, prev[target] is already queue[0], the body never
        // runs, and next is the target itself.
        while (prev[next] != queue[0]) {
            next = prev[next];
        }

        row = next / 8;
        col = next % 8;
        // A first step onto a 10 cell is not taken; the walker stays put this round.
        if (ChaseCanvas.grid[row][col] == 10) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
            return;
        }
        // Marking the chosen cell 40 blocks it for later searches; a 60 is kept so step still sees
        // it and starts the pause.
        if (ChaseCanvas.grid[row][col] != 60) {
            ChaseCanvas.grid[row][col] = 40;
        }

        row = queue[0] / 8;
        col = queue[0] % 8;
        // The cell being left becomes passable again unless it holds 10.
        if (ChaseCanvas.grid[row][col] != 10) {
            ChaseCanvas.grid[row][col] = -1;
        }

        // The offset from start to next picks the direction; for example start 9 and next 17 is
        // +8, direction 0 (down), matching step's cell += 8.
        if (next == queue[0] - 8) {
            stepPlanned = true;
            direction = 1;
        }
        if (next == queue[0] + 8) {
            stepPlanned = true;
            direction = 0;
        }
        if (next == queue[0] + 1) {
            stepPlanned = true;
            direction = 3;
        }
        if (next == queue[0] - 1) {
            stepPlanned = true;
            direction = 2;
        }
    }
}
