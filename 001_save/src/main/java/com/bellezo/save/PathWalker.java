package com.bellezo.save;

/**
 * Animation thread for one walker on an 8x8 grid of 15-pixel cells offset by 4 pixels. speed is
 * the sleep in ms per frame, so a larger value moves more slowly.
 */
class PathWalker implements Runnable {
    private static final int[] FRAMES = {0, 10, 11, 12};

    public volatile boolean running = false;
    public boolean restarted = false;
    public boolean moving = false;
    public boolean stepPending = false;
    private long startTime = 0;
    public int x = 0;
    public int y = 0;
    public int cell = 0;
    public int frame = 3;
    public int direction = 0;
    public int speed = 1;
    private boolean moved = false;

    PathWalker(int x1, int y1) {
        x = x1;
        y = y1;
        // Example: x=34, y=19 gives column 30/15=2, row 15/15=1, cell 1*8+2=10.
        cell = (y - 4) / 15 * 8 + (x - 4) / 15;
        frame = 3;
        direction = 0;
        speed = 200;
        moved = false;
        moving = false;
        running = false;
        restarted = false;
        stepPending = false;
    }

    public void reset(int x1, int y1) {
        restarted = true;
        x = x1;
        y = y1;
        cell = (y - 4) / 15 * 8 + (x - 4) / 15;
        frame = 3;
        direction = 0;
        speed = 200;
        moved = false;
        moving = false;
        stepPending = false;
    }

    public void speedUp() {
        speed += 10;
    }

    public void slowDown() {
        speed -= 10;
    }

    /**
     * Moving phase: the pending animation runs once, then the thread waits until stopMoving or the
     * 5000 ms timeout. Idle phase: finish a planned step, or else plan one.
     */
    public void run() {
        while (running) {
            if (!restarted) {
                if (moving) {
                    if (stepPending) {
                        animate();
                        stepPending = false;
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
                    if (moved) {
                        step();
                        continue;
                    }
                    findPath();
                }
            }
        }
    }

    public void startMoving() {
        frame = 3;
        moving = true;
        stepPending = true;
        startTime = System.currentTimeMillis();
    }

    private void animate() {
        for (int i = 0; i < 4; i++) {
            frame = FRAMES[i];
            try {
                Thread.sleep(speed);
            } catch (Exception e) {
            }
        }
    }

    public void stopMoving() {
        frame = 3;
        // Cancels the 30 ms added in step when a 60 cell started the movement.
        speed -= 30;
        moving = false;
    }

    private void step() {
        for (int i = 0; i < 3; i++) {
            // Three sub-steps, each moving by the c.K/c.J offset for the direction. The cell index
            // changes once the move ends: 0 is down (+8), 1 up (-8), 2 left (-1), 3 right (+1).
            x += c.K[direction];
            y += c.J[direction];
            frame = c.Y[direction][i];
            try {
                Thread.sleep(speed);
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
        moved = false;
        // Entering a 60 cell starts the timed movement and turns the cell into 40.
        if (c.aJ[cell / 8][cell % 8] == 60) {
            startMoving();
            c.aJ[cell / 8][cell % 8] = 40;
            speed += 30;
        }
        try {
            Thread.sleep(1);
        } catch (Exception e) {
        }
    }

    // Breadth-first search over the 8x8 grid from the walker's cell toward cell c.q,
    // then takes the first step of the found path.
    private void findPath() {
        if (x == c.W && y == c.V) {
            return;
        }
        // Target is cell c.q. prev[k]==k marks cell k unvisited, and the start gets -1. Each cell
        // is queued at most once, so 64 entries suffice.
        int row = c.q / 8;
        int col = c.q % 8;
        int[] queue = new int[64];
        int[] prev = new int[64];
        int visited = 0;
        for (int k = 0; k < 64; k++) {
            prev[k] = k;
        }
        int i = (y - 4) / 15;
        int j = (x - 4) / 15;
        int tail = 1;
        int head = 0;
        queue[head] = i * 8 + j;
        prev[queue[head]] = -1;

        while (head < tail) {
            visited = queue[head] - 8;
            // The target is queued whatever its grid value, and the search ends there. Other
            // neighbours must hold -1 or 60. Order is up, right, down, left.
            if (i - 1 == row && j == col) {
                queue[tail] = visited;
                prev[visited] = queue[head];
                tail++;
                break;
            }
            if (i > 0 && (c.aJ[i - 1][j] == -1 || c.aJ[i - 1][j] == 60) && prev[visited] == visited) {
                queue[tail] = visited;
                prev[visited] = queue[head];
                tail++;
            }
            visited = queue[head] + 1;
            if (i == row && j + 1 == col) {
                queue[tail] = visited;
                prev[visited] = queue[head];
                tail++;
                break;
            }
            if (j < 7 && (c.aJ[i][j + 1] == -1 || c.aJ[i][j + 1] == 60) && prev[visited] == visited) {
                queue[tail] = visited;
                prev[visited] = queue[head];
                tail++;
            }
            visited = queue[head] + 8;
            if (i + 1 == row && j == col) {
                queue[tail] = visited;
                prev[visited] = queue[head];
                tail++;
                break;
            }
            if (i < 7 && (c.aJ[i + 1][j] == -1 || c.aJ[i + 1][j] == 60) && prev[visited] == visited) {
                queue[tail] = visited;
                prev[visited] = queue[head];
                tail++;
            }
            visited = queue[head] - 1;
            if (i == row && j - 1 == col) {
                queue[tail] = visited;
                prev[visited] = queue[head];
                tail++;
                break;
            }
            if (j > 0 && (c.aJ[i][j - 1] == -1 || c.aJ[i][j - 1] == 60) && prev[visited] == visited) {
                queue[tail] = visited;
                prev[visited] = queue[head];
                tail++;
            }
            head++;
            i = queue[head] / 8;
            j = queue[head] % 8;
        }

        // No path: sleep briefly and let run() retry.
        if (head >= tail) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
            return;
        }

        // walk back to the cell right after the start
        visited = queue[tail - 1];
        // Stops at the cell whose predecessor is the start, which is the target itself when it is
        // adjacent.
        while (prev[visited] != queue[0]) {
            visited = prev[visited];
        }

        row = visited / 8;
        col = visited % 8;
        // A 10 cell is never entered, and a start cell holding 10 is never cleared.
        if (c.aJ[row][col] == 10) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
            return;
        }
        // 60 is left in place so step() can detect it and start moving.
        if (c.aJ[row][col] != 60) {
            c.aJ[row][col] = 40;
        }

        row = queue[0] / 8;
        col = queue[0] % 8;
        if (c.aJ[row][col] != 10) {
            c.aJ[row][col] = -1;
        }

        if (visited == queue[0] - 8) {
            moved = true;
            direction = 1;
        }
        if (visited == queue[0] + 8) {
            moved = true;
            direction = 0;
        }
        if (visited == queue[0] + 1) {
            moved = true;
            direction = 3;
        }
        if (visited == queue[0] - 1) {
            moved = true;
            direction = 2;
        }
    }
}
