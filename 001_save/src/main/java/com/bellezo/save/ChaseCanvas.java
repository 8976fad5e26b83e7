package com.bellezo.save;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The chase game's canvas: the player walks an 8x8 grid of 15-pixel cells offset by 4 pixels from
 * the corner, a PathWalker comes after him on its own thread, and the exit raises the level. Key
 * callbacks only record the key; moves, catches, level changes and repaints happen on the loop
 * thread.
 */
public class ChaseCanvas extends FullCanvas implements Runnable {
    // Sub-step offsets and frames per direction: 0 down, 1 up, 2 left, 3 right.
    static int[] stepX = {0, 0, -5, 5};
    static int[] stepY = {5, -5, 0, 0};
    static int[][] frames = {{0, 1, 2}, {3, 4, 5}, {7, 6, 7}, {9, 8, 9}};

    /**
     * The grid by row and column: -1 floor and 60 bait (the walker walks on both), 0 wall, 20 exit,
     * 10 the player's cell and 40 the walker's.
     */
    static int[][] grid = new int[8][8];

    // The player's cell (row * 8 + column) and its pixel origin.
    static int playerCell = 0;
    static int playerX = 0;
    static int playerY = 0;

    private static final int FLOOR = -1;
    private static final int WALL = 0;
    private static final int PLAYER = 10;
    private static final int EXIT = 20;
    private static final int WALKER = 40;
    private static final int BAIT = 60;

    private static final int[] LAYOUT = {
        20, -1, -1, -1, 0, -1, -1, 40,
        -1, 0, 0, -1, 0, -1, 0, -1,
        -1, 0, -1, 60, -1, -1, 0, -1,
        -1, 0, -1, 0, 0, -1, 0, -1,
        -1, -1, -1, 0, -1, -1, -1, -1,
        -1, 0, 60, 0, -1, 0, 0, -1,
        -1, 0, -1, -1, -1, -1, 0, -1,
        10, 0, 0, 0, -1, -1, -1, -1
    };

    private volatile boolean running = true;
    private int lastKey = 0;
    private boolean keyPending = false;
    private int level = 1;
    private boolean musicOn = true;
    private int walkerStartX = 0;
    private int walkerStartY = 0;
    private PathWalker walker = null;
    private Thread walkerThread = null;
    private Thread loopThread = null;

    // The grid is shared, so only the newest canvas may play on it: the one before is stopped.
    private static ChaseCanvas active = null;

    ChaseCanvas() {
        if (active != null) {
            active.running = false;
            active.walker.running = false;
            try {
                active.walkerThread.join();
            } catch (Exception e) {
            }
        }
        active = this;
        SaveData data = new SaveData();
        level = data.getLevel();
        musicOn = data.getMusic() > 0;
        SoundManager.getInstance().soundOn = musicOn;
        layOut();
        walker = new PathWalker(walkerStartX, walkerStartY);
        for (int i = 1; i < level; i++) {
            walker.speedUp();
        }
        walker.running = true;
        walkerThread = new Thread(walker);
        walkerThread.start();
        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * Copies the layout into the grid and takes the player's and the walker's start cells from it.
     */
    private void layOut() {
        for (int i = 0; i < 64; i++) {
            grid[i / 8][i % 8] = LAYOUT[i];
            if (LAYOUT[i] == PLAYER) {
                playerCell = i;
                playerX = 4 + i % 8 * 15;
                playerY = 4 + i / 8 * 15;
            } else if (LAYOUT[i] == WALKER) {
                walkerStartX = 4 + i % 8 * 15;
                walkerStartY = 4 + i / 8 * 15;
            }
        }
    }

    /**
     * Puts everything back at its start for the current level. The walker stops planning at
     * reset; a step or bait animation already under way ends within four frames of 200 ms, and the
     * second reset undoes what it moved. A canvas stopped meanwhile leaves the grid to the new one.
     */
    private void restartLevel() {
        walker.reset(walkerStartX, walkerStartY);
        try {
            Thread.sleep(4 * walker.frameDelay);
        } catch (Exception e) {
        }
        if (!running) {
            return;
        }
        walker.reset(walkerStartX, walkerStartY);
        layOut();
        for (int i = 1; i < level; i++) {
            walker.speedUp();
        }
        walker.restarted = false;
    }

    public void run() {
        while (running) {
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(30);
            } catch (Exception e) {
            }
        }
    }

    private void tick() {
        if (keyPending) {
            handleKey(lastKey);
            keyPending = false;
        }
        // Caught: the walker stands still on a cell next to the player's.
        int cell = walker.cell;
        int rows = Math.abs(cell / 8 - playerCell / 8);
        int cols = Math.abs(cell % 8 - playerCell % 8);
        if (rows + cols == 1 && walker.x == 4 + cell % 8 * 15 && walker.y == 4 + cell / 8 * 15) {
            SoundManager.getInstance().play(1, 1);
            restartLevel();
        }
    }

    private void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case KEY_NUM2:
                move(-1, 0);
                break;
            case -2:
            case KEY_NUM8:
                move(1, 0);
                break;
            case -3:
            case KEY_NUM4:
                move(0, -1);
                break;
            case -4:
            case KEY_NUM6:
                move(0, 1);
                break;
            case -6:
                toggleMusic();
                break;
            default:
                break;
        }
    }

    /**
     * One cell onto floor or the exit; the exit raises the level, which SaveData turns from 21
     * back to 1.
     */
    private void move(int dr, int dc) {
        int row = playerCell / 8 + dr;
        int col = playerCell % 8 + dc;
        if (row < 0 || row > 7 || col < 0 || col > 7 || (grid[row][col] != FLOOR && grid[row][col] != EXIT)) {
            return;
        }
        boolean exit = grid[row][col] == EXIT;
        grid[playerCell / 8][playerCell % 8] = FLOOR;
        grid[row][col] = PLAYER;
        playerCell = row * 8 + col;
        playerX = 4 + col * 15;
        playerY = 4 + row * 15;
        SoundManager.getInstance().playIfIdle(0, 1);
        if (exit) {
            SoundManager.getInstance().play(2, 1);
            SaveData data = new SaveData();
            data.setLevel(level + 1);
            data.save();
            data.close();
            level = data.getLevel();
            restartLevel();
        }
    }

    private void toggleMusic() {
        musicOn = !musicOn;
        SoundManager.getInstance().soundOn = musicOn;
        if (!musicOn) {
            SoundManager.getInstance().stop();
        }
        SaveData data = new SaveData();
        data.setMusic(musicOn ? 1 : 0);
        data.save();
        data.close();
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < 64; i++) {
            switch (grid[i / 8][i % 8]) {
                case WALL:
                    g.setColor(0x606060);
                    break;
                case EXIT:
                    g.setColor(0x00c000);
                    break;
                case BAIT:
                    g.setColor(0xffd000);
                    break;
                default:
                    g.setColor(0xe0e0c0);
                    break;
            }
            g.fillRect(4 + i % 8 * 15, 4 + i / 8 * 15, 15, 15);
        }
        g.setColor(0x2040ff);
        g.fillRect(playerX + 2, playerY + 2, 11, 11);
        // The walker turns orange while a bait holds it.
        g.setColor(walker.moving ? 0xff8000 : 0xe00000);
        g.fillRect(walker.x + 2, walker.y + 2, 11, 11);
        g.setColor(0xffffff);
        g.drawString("" + level, 6, 5, Graphics.LEFT | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        lastKey = keyCode;
        keyPending = true;
    }
}
