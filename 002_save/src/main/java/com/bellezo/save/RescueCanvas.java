/*
 * Runs a small story game on a 128×128 canvas: a splash screen, a menu, an 8×8 tile map that garf
 * walks over, scripted scenes with two-line dialog boxes, turn-based fights and fade transitions.
 * The constructor starts a thread whose run method shows the splash, reads the saved checkpoint
 * and sound setting, then calls tick in a loop; keyPressed and keyReleased only set lastKey and
 * keyPending, tick hands the key to the handler for the current state, and paint picks the
 * matching draw method. Story progress lives in shared fields: mapGrid holds the current level's
 * cells with 80 marking garf and pendingTile holding what lies under him, storyFlags opens exits,
 * eventCode is the next event cell to fire and textIndex points into dialogLines. Scripts call
 * pause, which repaints and then sleeps, so each scripted step is drawn before the next; map
 * images must be loaded with loadMapImages before a scene is drawn, and captureScreen must run
 * before state is set to STATE_FADE.
 */
package com.bellezo.save;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas that runs its own loop thread. Key callbacks only record the key. Every
 * state change, scripted animation and repaint happens on the loop thread, so a long script keeps
 * keys from being handled until it returns.
 */
public class RescueCanvas extends FullCanvas implements Runnable
{
    /********************************************************************/
    private static final int UP = -1;
    /**
     * Negative values are the device key codes: -1 up, -2 down, -3 left, -4 right, -5 select, -6
     * left soft key, -7 right soft key. Number keys arrive as character codes, Canvas.KEY_NUM0 to
     * KEY_NUM9.
     */
    private static final int DOWN = -2;
    private static final int LEFT = -3;
    private static final int RIGHT = -4;
    /**
     * SOFT_LEFT works as a confirm key beside -5 and KEY_NUM5 in the menu, map and fight handlers.
     * The right soft key, -7, is written as a literal in the handlers: it leaves credits and help,
     * backs out of the fight item list and toggles the exit bar on the map.
     */
    private static final int SOFT_LEFT = -6;

    /**
     * The screen is 128 pixels square and the map grid starts MAP_MARGIN pixels in, with 15-pixel
     * cells, so cell (row r, column c) has its top-left corner at (4 + 15c, 4 + 15r), e.g. row 3,
     * column 2 is at (34, 49), and a pixel position goes back to its cell with (x - 4) / 15. The
     * drawing and movement code writes 128, 4 and 15 as plain numbers.
     */
    private static final int SCREEN_WIDTH = 128;
    private static final int SCREEN_HEIGHT = 128;
    private static final int MAP_MARGIN = 4;

    //游戏状态
    private static final int STATE_LOGO = 0;
    /**
     * state chooses both the draw method in paint and the key handler in tick. STATE_LOGO and
     * STATE_FADE have no key case, so tick's default branch clears keyPending for them.
     */
    private static final int STATE_MENU = 1;
    private static final int STATE_GAME = 2;
    private static final int STATE_FIGHT = 3;
    private static final int STATE_DIALOG = 4;
    private static final int STATE_ABOUT = 5;
    private static final int STATE_HELP = 6;
    private static final int STATE_FADE = 7;
    /**
     * Equal to the highest state value, STATE_FADE.
     */
    private static final int STATE_LAST = 7;

    //移动方向
    private static final int DIR_DOWN = 0;
    /**
     * Directions index stepX, stepY and the rows of frames, runFrames and bodyFrames, so the order
     * 0 down, 1 up, 2 left, 3 right must stay in step with those tables. The route arrays below
     * are lists of these values, one per cell, and oppositeDir swaps 0 with 1 and 2 with 3.
     */
    private static final int DIR_UP = 1;
    private static final int DIR_LEFT = 2;
    private static final int DIR_RIGHT = 3;

    /**
     * Every movement helper applies a step three times per cell, so one move covers 3 × 5 = 15
     * pixels, exactly one map cell. Changing the step without the three-pass loops would leave
     * sprites between cells, and the (x - 4) / 15 lookups would then land on the wrong cell.
     */
    private final static int[] stepX = {0, 0, -5, 5};
    /**
     * Rows of frames, runFrames and bodyFrames are indexed by direction and their three columns by
     * the sub-step; each value is a column in a sprite strip, and the draw code shifts the strip
     * left by frame × sprite width. Walking left uses frames row 2, {7, 6, 7}, so garf's 16-pixel
     * strip is drawn at garfX - 112, garfX - 96, then garfX - 112. runFrames serve the little cat,
     * the host and the level 7-8 animals, bodyFrames the guard.
     */
    private final static int[] stepY = {5, -5, 0, 0};

    //移动的步伐
    private final static int[][] frames = {{0, 1, 2}, {3, 4, 5}, {7, 6, 7}, {9, 8, 9}};

    //不同方向奔跑步伐
    private final static int[][] runFrames = {{0, 1, 2}, {0, 0, 0}, {4, 3, 4}, {6, 5, 6}};

    //警卫的步伐
    private final static int[][] bodyFrames = {{0, 0, 0}, {0, 0, 0}, {1, 0, 1}, {3, 2, 3}};

    //各场景的地图数据（8x8）
    private final static int[][] mapLevels = {
        {
            1, -1, -1, -1, -1, -1, -1, -2, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, 2, -1, -101, -1, -101, -1, -1, -1, -103, -1, 3, 0, 0, 4, -1, -1, 5, -1, 0, 0, 0, 4, -1, -1, 0, -1,
            -1, -104, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -4
        },
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -100, -100, -1, -1, 8, 0, -1, -100, 6, 0, 7, -1, 0, 0, -1, -100, 0, 0,
            -100, -1, -1, -1, -1, -100, 0, 0, -100, -1, -1, -1, -1, -1, -100, -100, -1, -1, 9, -1, -1, -1, -1, -1, -1,
            -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -3
        },
        {
            -1, 21, 0, 11, -1, -1, -1, -6, -1, -5, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, 12, 12, 12, -1, 23, 0, -1, -1, 12, 12, 12, -1, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1
        },
        {
            -7, -1, -1, -1, 22, 0, -1, -1, -1, 13, -1, -1, 0, 0, -1, -1, 13, -1, -1, -1, -1, -1, -1, -1, -1, -1, 12,
            12, -1, 13, -1, -1, 23, 0, -1, -1, -1, -1, -1, -1, 0, 0, -1, -1, -1, -1, -1, -1, -1, -102, -1, -1, -1, -1,
            -1, -1, -8, -102, -1, -1, -1, -1, -1, -1
        },
        {
            -9, 11, 22, 0, -1, -1, 13, 13, -1, 0, 0, 0, 13, -1, 21, 0, -1, -1, -1, -1, -1, -1, 0, 0, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 22, 0, 23, 0, -1, -1, -1, -1, 0, 0, 0, 0, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -10
        },
        {
            -1, -1, -1, -1, -1, -1, -1, -11, -1, -1, -1, -1, 22, 0, -1, -1, 23, 0, -1, -1, 0, 0, 13, -1, 0, 0, -1, -1,
            -1, 21, 0, -1, -1, -1, -1, -1, -1, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 11, 22, 0, 13, 13, -1, -1,
            -12, 0, 0, 0, -1, -1, -1, -1
        },
        {
            -13, -1, 13, 22, 0, 11, -1, -1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 23, 0,
            21, 0, -1, -1, -1, -1, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 22, 0, -1, -1, -1, 13, -1, -1, 0,
            0, -1, -1, 13, -1, -1, -14
        },
        {
            14, 0, 0, 0, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -15, -1, -1, -1, -1, -1, -1, -16,
            -1, -1, -1, -1, -1, -1, -1, -1, 15, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        },
        {
            -1, 16, -1, -108, -1, -1, -1, -1, -106, 0, -1, -1, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, 0,
            -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -105, -105,
            -1, -17, -1, -1, -1, -1, -1, -1, -1
        }
    };

    //当前地图
    private static int[][] mapGrid = {
        {
            1, -1, -1, -1, -1, -1, -1, -1
        },
        {
            0, -1, -1, -1, -1, -1, -1, -1
        },
        {
            -1, -1, -1, -1, -1, -1, 2, -1
        },
        {
            -1, -1, -1, -1, -1, -1, -1, -1
        },
        {
            3, 0, 0, 4, -1, -1, 5, -1
        },
        {
            0, 0, 0, 4, -1, -1, 0, -1
        },
        {
            -1, -1, -1, -1, -1, -1, -1, -1
        },
        {
            -1, -1, -1, -1, -1, -1, -1, 100
        }
    };

    //对话信息
    private final static String[] dialogLines = {"\u65e9\u6668\uff0c\u6211\u8ba8\u538c\u65e9\u6668\uff0c",
            "\u5b83\u6bcf\u5929\u8981\u662f\u665a\u70b9\u5230\u5c31", "\u597d\u4e86\u3002", null,
            "\u6c6a\u6c6a\u6c6a\uff01", null, "\u65e9\u4e0a\u597d\u6b27\u8fea\uff0c\u660e\u5e74\u7684",
            "\u4eca\u5929\u5c31\u662f\u4f60\u7684\u5fcc\u65e5\u3002", null, "\u6c6a\u6c6a\u6c6a\uff01", null,
            "\u65e2\u7136\u8d77\u5e8a\u4e86\uff0c\u5c31\u5f97\u628a", "\u65e9\u996d\u5403\u4e86\u3002",
            "\u6211\u7684\u4e3b\u4eba\u4e00\u5b9a\u8fd8\u5728\u7761", "\u61d2\u89c9\u3002",
            "\u8fd9\u65e5\u5b50\u627e\u4e00\u4e2a\u597d\u4e3b\u4eba", "\u53ef\u771f\u96be\u554a\u3002",
            "\u6211\u60f3\uff0c\u6211\u5f97\u53bb\u53eb\u9192\u90a3", "\u4e2a\u5bb6\u4f19\u3002", null,
            "\u5582\uff0c\u4f60\u8fd8\u6d3b\u7740\u5417\uff1f", null, "Zzzz\u2026\u2026", null,
            "\u5582\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026", null,
            "\u65e9\u4e0a\u597d\uff0c\u5feb\u4e50\u7684\u4e00\u5929", "\u53c8\u6765\u5230\u4e86\u2026\u2026", null,
            "\u54e6\uff0c\u6211\u60f3\u4f60\u662f\u8981\u5403\u65e9", "\u996d\u4e86\u3002", null,
            "\u6211\u5f97\u8d76\u5feb\u53bb\u9910\u684c\u4e86\uff0c", "\u5feb\uff01", null,
            "\u4f60\u65e9\u4e0a\u60f3\u5403\u70b9\u4ec0\u4e48\uff0c", "\u52a0\u83f2\u732b\uff1f", null,
            "\u5496\u5561\u548c\u85b0\u8089\uff0c\u8fd8\u8981\u4e00", "\u4efd\u62a5\u7eb8\u3002", null,
            "\u597d\u7684\uff0c\u4e00\u7897\u732b\u98df\uff0c\u9a6c", "\u4e0a\u5c31\u597d\u3002", null,
            "\u2026\u2026\u770b\u6765\u771f\u5f97\u6362\u4e2a\u4e3b\u4eba", "\u4e86\u3002",
            "\u55ef\uff0c\u8fd9\u732b\u98df\u8fd8\u4e0d\u9519\u3002", null, "\u6c6a\u6c6a\u6c6a\uff01", null,
            "\u6b27\u8fea\uff0c\u5728\u6211\u5403\u996d\u7684\u65f6", "\u5019\u4e0d\u8981\u6253\u6405\u6211\u3002",
            "\u73b0\u5728\uff0c\u662f\u6559\u8bad\u4f60\u7684\u65f6", "\u95f4\u4e86\u3002", null,
            "\u8981\u6253\u67b6\uff0c\u4e3a\u4ec0\u4e48\u4e0d\u5230", "\u5916\u9762\u53bb\u6253\uff1f", null,
            "\u6b27\u8fea\uff0c\u8fc7\u6765\u3002", null, "\u6c6a\u6c6a\u6c6a\uff01", null,
            "\u4f5c\u4e3a\u4e00\u6761\u50bb\u72d7\uff0c\u4e0d\u8981", "\u548c\u7b28\u732b\u4e00\u8d77\u73a9\u3002",
            "\u90a3\u6837\u4f60\u4f1a\u66f4\u8822\u7684\u3002", null, "\u6c6a\u6c6a\u6c6a\uff01", null,
            "\u597d\u4e86\uff0c\u73b0\u5728\uff0c\u6211\u4eec\u53bb",
            "\u6559\u8bad\u90a3\u53ea\u5c0f\u7b28\u732b\u3002", null,
            "\u4ec0\u4e48\uff01\u4ed6\u4eec\u53c8\u6b3a\u8d1f\u4f60", "\u4e86\uff1f",
            "\u597d\u7684\uff0c\u8fd9\u6b21\u8ba9\u4ed6\u4eec\u77e5", "\u9053\u5389\u5bb3\uff01",
            "\u5582\uff0c\u6253\u72d7\u961f\u4e48\uff1f", "\u8fd9\u91cc\u6709\u4e24\u53ea\u6ca1\u4eba\u8981\u7684",
            "\u52a8\u7269\uff0c\u5feb\u6765\u628a\u4ed6\u4eec\u6293", "\u8d70\uff01", null,
            "\u6b27\u8fea\uff0c\u8d70\uff0c\u56de\u53bb\uff0c\u522b",
            "\u50bb\u4e4e\u4e4e\u7684\u5446\u5728\u8fd9\u91cc\u3002", null,
            "\u54e6\uff01\u662f\u6253\u72d7\u961f\u7684\uff01",
            "\u5feb\uff0c\u54b1\u4eec\u5f97\u5feb\u70b9\u8dd1\u3002", null,
            "\u6b27\u8fea\uff0c\u4f60\u771f\u7b28\uff01", "\u4f60\u73b0\u5728\u60c5\u51b5\u5f88\u5371\u9669\uff0c",
            "\u6211\u4e5f\u8bb8\u518d\u4e5f\u89c1\u4e0d\u5230\u4f60", "\u4e86\u3002", null,
            "\u54e6\u5475\uff0c\u7b97\u4e86\uff0c\u6b27\u8fea\u3002",
            "\u53cd\u6b63\u6211\u4e5f\u4e0d\u559c\u6b22\u4f60\u3002",
            "\u8fd9\u4e2a\u57ce\u5e02\u7684\u50bb\u72d7\u6210\u5343",
            "\u4e0a\u4e07\uff0c\u6211\u968f\u4fbf\u5c31\u80fd\u627e", "\u4e00\u4e2a\u505a\u670b\u53cb\u3002",
            "\u597d\u4e86\uff0c\u809a\u5b50\u997f\u4e86\uff0c\u5148", "\u56de\u5bb6\u5427\u3002", null,
            "\u6b27\u8fea\u4e0d\u5728\uff0c\u665a\u4e0a\u53ef\u4ee5",
            "\u597d\u597d\u7684\u770b\u770b\u7535\u89c6\u4e86\u3002", null,
            "\u9e3f\u8fd0\u6c7d\u8f66\uff0c\u4f60\u6700\u597d\u7684",
            "\u670b\u53cb\u2026\u2026\u9e3f\u8fd0\u6c7d\u8f66\u2026\u2026",
            "\u9e3f\u8fd0\u6c7d\u8f66\u2026\u2026\u9e3f\u8fd0\u6c7d",
            "\u8f66\u2026\u2026\u9e3f\u8fd0\u6c7d\u8f66\u2026\u2026", null,
            "\u54e6\uff01\u5929\u554a\uff0c\u771f\u65e0\u804a\u3002",
            "\u6211\u6709\u70b9\u60f3\u6b27\u8fea\u4e86\u3002",
            "\u771f\u4e0d\u6562\u76f8\u4fe1\u5e73\u5e38\u6211\u90a3",
            "\u4e48\u8ba8\u538c\u4ed6\u3002\u6ca1\u6709\u6b27\u8fea",
            "\u6211\u90fd\u6ca1\u6709\u4eba\u53ef\u4ee5\u6349\u5f04", "\u4e86\u3002", null,
            "\u73b0\u5728\u7adf\u7136\u53c8\u60f3\u4ed6\u3002\u548c",
            "\u6211\u4e00\u8d77\u73a9\u7684\u90a3\u4e2a\u5c0f\u5bb6",
            "\u4f19\uff0c\u4ed6\u4e0d\u89c1\u4e86\uff0c\u6211\u5fc3", "\u91cc\u771f\u7684\u5f88\u96be\u8fc7\u3002",
            "\u8bb0\u5f97\u6211\u4eec\u4e24\u8fd8\u662f\u5c0f\u732b", "\u5c0f\u72d7\u7684\u65f6\u5019\u2026\u2026",
            "\u4e0d\u884c\uff0c\u6211\u5fc5\u987b\u53bb\u6551\u6b27", "\u8fea\u51fa\u6765\u3002",
            "\u4e0d\u8fc7\uff0c\u51fa\u53d1\u4e4b\u524d\u6211\u5f97", "\u597d\u597d\u586b\u9971\u809a\u5b50\u3002",
            null, "\u732a\u8089\u5377\uff01\u54b1\u4eec\u6709\u597d\u4e45",
            "\u4e0d\u89c1\u4e86\uff0c\u8001\u670b\u53cb\u3002",
            "\u77e5\u9053\u5417\uff0c\u6ca1\u6709\u4f60\u7684\u65f6",
            "\u5019\uff0c\u6211\u7684\u751f\u6d3b\u53ef\u771f\u65e0", "\u804a\u554a\u3002",
            "\u8ddf\u6211\u6765\u5171\u8fdb\u665a\u9910\u5427\u3002", "\u597d\u4e86\uff0c\u771f\u9971\u3002",
            "\u6253\u72d7\u961f\u5c0f\u5fc3\u5427\uff0c\u52a0\u83f2", "\u732b\u6765\u4e86\u3002", null,
            "\u6b27\u8fea\uff01", null, "\u6b27\u8fea--\u6b27\u8fea--", "\u6b27\u8fea--", null,
            "\u4f60\u5728\u54ea\u91cc\uff1f", null, "\u4f60\u5728\u54ea\u91cc--\u4f60\u5728\u54ea",
            "\u91cc--\u4f60\u5728\u54ea\u91cc--", null, "\u8fd9\u58f0\u97f3\u542c\u6765\u4e0d\u9519\u3002",
            "\u52a0\u83f2\u732b\u662f\u4e16\u754c\u4e0a\u6700\u7f8e", "\u4e3d\u6700\u82f1\u4fca\u7684\u732b\uff01",
            null, "\u4e0d\u53ef\u80fd--\u80e1\u8bf4--", "\u778e\u8bf4--\u9a97\u4eba\u7684--", null,
            "\u770b\u6765\u8fd9\u6837\u4e0d\u884c\u3002", "\u6211\u5f97\u53bb\u6253\u72d7\u961f\u3002",
            "\u6253\u72d7\u961f\u5c0f\u5fc3\u5427\uff0c\u52a0\u83f2", "\u732b\u6765\u4e86\u3002", null,
            "\u54e6\uff0c\u6b27\u8fea\uff0c\u4f60\u5728\u8fd9\uff01",
            "\u7b49\u7740\uff0c\u6211\u9a6c\u4e0a\u6551\u4f60\u51fa", "\u6765\u3002",
            "\u6211\u5148\u5f97\u627e\u5230\u94a5\u5319\u3002", null, "\u54e6\u54af\uff0c\u4f60\u597d\u2026\u2026",
            null, "\u6c6a\u6c6a\u6c6a\uff01", null, "\u8d70\u5f00\uff0c\u6b27\u8fea\uff0c\u90fd\u662f\u56e0",
            "\u4e3a\u4f60\uff0c\u6211\u624d\u88ab\u6293\u3002", null, "\u4f60\u662f\u8c01\uff1f", null,
            "\u542c\u7740\u4f19\u8ba1\uff0c\u5230\u8fd9\u53ef\u4e0d", "\u662f\u6765\u5ea6\u5047\u7684\u3002",
            "\u8fd9\u91cc\u662f\u6253\u72d7\u961f\uff0c\u5982\u679c",
            "\u6ca1\u4eba\u6765\u8ba4\u9886\u6211\u4eec\uff0c\u90a3", "\u4e48\uff0c\u5494\u2026\u2026", null,
            "\u90a3\u4ed6\u4eec\u4ec0\u4e48\u65f6\u5019\u5e26\u8d70", "\u6b27\u8fea\uff1f", null,
            "\u660e\u5929\u65e9\u4e0a\u3002", null, "\u54e6\uff01\u5929\u554a\u3002",
            "\u6211\u5f97\u53bb\u7167\u987e\u90a3\u4e2a\u53ef\u601c", "\u7684\u5c0f\u5bb6\u4f19\u3002", null,
            "\u542c\u8bdd\u6b27\u8fea\uff0c\u5feb\u8eba\u4e0b\u7761", "\u89c9\u3002",
            "\u522b\u5bb3\u6015\uff0c\u8001\u4f19\u8ba1\uff0c\u4f60", "\u4e0d\u4f1a\u6709\u4e8b\u7684\u3002", null,
            "\u771f\u51b7\u3002", "\u6b27\u8fea\uff0c\u522b\u6015\uff0c\u6211\u5728\u4f60", "\u65c1\u8fb9\u3002", null,
            "\u6211\u4eec\u8fd8\u4f1a\u518d\u89c1\u9762\u7684\u3002",
            "\u771f\u7684\uff0c\u4e00\u5b9a\u4f1a\u7684\u3002", "\u518d\u89c1\u4e86\uff0c\u8001\u670b\u53cb\u3002",
            null, "\u53ef\u601c\u7684\u6b27\u8fea\u2026\u2026", null, "\u5feb\u7ad9\u597d\u961f\uff01", null,
            "\u5e72\u4ec0\u4e48\uff1f", null, "\u6709\u5bb6\u4eba\u8981\u6765\u8ba4\u9886\u4e00\u53ea",
            "\u732b\u6216\u8005\u4e00\u53ea\u72d7\uff0c\u8fd9\u53ef",
            "\u662f\u6211\u4eec\u552f\u4e00\u7684\u51fa\u8def\u3002", null, "\u552f\u4e00\u7684\u51fa\u8def\uff1f",
            null, "\u55ef\uff0c\u8ba9\u6211\u60f3\u60f3\u2026\u2026", null,
            "\u5feb\u70b9\uff0c\u8fd8\u7b49\u4ec0\u4e48\uff1f", null,
            "\u6211\u8981\uff0c\u90a3\u53ea\u4e86\uff01\u5c31\u662f", "\u90a3\u53ea\uff01", null,
            "\u6211\uff1f\u5979\u773c\u529b\u4e0d\u9519\u3002",
            "\u4e0d\u8fc7\uff0c\u8fd9\u53ef\u662f\u9003\u8131\u7684", "\u597d\u673a\u4f1a\u3002",
            "\u6b27\u8fea\uff0c\u7b49\u4f1a\u513f\u8ddf\u7740\u6211", "\u8dd1\u3002", null,
            "\u522b\u6015\uff0c\u6b27\u8fea\u3002", null, "\u95ea\u5f00\uff0c\u4f60\u8fd9\u4e2a\u7b28\u86cb\uff01",
            null, "\u54e6\uff01\u6211\u731c\u4f60\u4eec\u4e24\u4e2a\u6628",
            "\u5929\u665a\u4e0a\u5728\u8857\u4e0a\u75af\u8dd1\u75af",
            "\u95f9\u50bb\u73a9\u4e86\u4e00\u591c\uff0c\u53ef\u662f",
            "\u6211\u5446\u5728\u5bb6\u91cc\uff0c\u4e00\u76f4\u4e3a",
            "\u4f60\u4eec\u62c5\u5fc3\uff0c\u771f\u7684\uff0c\u6211", "\u6ca1\u9a97\u4f60\u4eec\u3002", null,
            "\u7684\u786e\uff0c\u5bb6\u91cc\u662f\u6700\u6e29\u6696", "\u7684\u3002", null,
            "\u6c6a\uff01\u6c6a\u6c6a\u6c6a\uff01", null, "Well. Now, we'll go", null, "Well. Now, we'll go", null};

    /**
     * Milliseconds that pause sleeps after each five-pixel sub-step, so a walked cell takes at
     * least 3 × 30 = 90 ms plus three repaints. Scripted walks run on the loop thread, so an
     * eight-cell route holds off key handling for at least 720 ms.
     */
    private final static int stepDelay = 30; //动作延迟时间

    //画面模式
    private static final int MODE_PLAY = 0;
    /**
     * 0 means keys move garf. 1 shows the yes/no bar, and confirm goes to the menu. 2 means a
     * script owns the screen and map keys are dropped. 3 is the end or defeat screen, and the next
     * key goes to the menu. 4 is the fight result box.
     */
    private static final int MODE_EXIT_CONFIRM = 1;
    private static final int MODE_SCRIPT = 2;
    private static final int MODE_END = 3;
    /**
     * In a fight only MODE_RESULT and MODE_END change behaviour, since drawFight, tick and
     * handleFightKey test only those two, so a fight started from a script runs normally while
     * screenMode is still MODE_SCRIPT. On the map, MODE_END draws the closing text and the next
     * key returns to the menu.
     */
    private static final int MODE_RESULT = 4;

    /**
     * Cleared only by the menu's exit item. Both run's loop and tick's inner loop test it, so the
     * loop thread stops once that key has been handled.
     */
    private boolean running = true;

    /**
     * Only logoImage is drawn, by drawSplash; all three are dropped by releaseLogoImages after the
     * splash delay in run.
     */
    private Image logoImage1, logoImage2, logoImage; //启动画面

    private Image menuBackground, menuItems; //菜单背景，菜单选项
    private Image[] numberImages = new Image[4];
    /**
     * Map images come in a common set (mapTiles, odie, garf, exit, yes/no bar, heads), loaded
     * whenever loadMapImages gets oldLevel -1, and in three band sets for levels 0-1, 2-6 and 7-8.
     * wallImage belongs to the 7-8 band, while furnitureImage, sleepImage and deskImage belong to
     * the 0-1 band.
     */
    private Image mapTiles, wallImage; //地图元件，隔墙
    private Image littleImage, keyImage; //小动物，钥匙
    private Image dogImage, catImage, garfieldImage;
    private Image odieImage, littleCatImage, hostImage, effectImage;
    private Image guardImage, sleepImage, deskImage, furnitureImage;
    private Image houseImage, mailboxImage, treeImage, exitImage, headImage;
    private Image yesNoImage;
    private Image[] spareImages = new Image[2];
    /**
     * Loaded together by loadFightImages and dropped together by releaseFightImages; the common
     * and band map images are released before a fight's images load.
     */
    private Image fightBackImage, fightItemsImage, fightGarfImage; //战斗图片
    private Image effectImage2; //特效
    private Image gameOverImage;
    private Image enemyImage;
    private Image carImage, arrowImage; //车图片，箭头图片

    private int state = STATE_LOGO; //游戏状态
    /**
     * lastKey and keyPending are written by keyPressed and keyReleased on the event thread and
     * read by tick on the loop thread with no lock. Only the latest key code is kept, and a key
     * pressed and released before tick next checks leaves keyPending false and is never handled.
     */
    private int lastKey = 0; //记录最后按下的键值
    private boolean keyPending = false; //是否有按键等待处理
    /**
     * Menu rows 0 to 6: continue, new game, help, sound off, sound on, about, exit. Rows 3 and 4
     * are two faces of one sound entry: navigation skips whichever does not match
     * SoundManager.enabled, and choosing one moves the cursor onto the other.
     */
    private int menuCursor = 0; //菜单光标位置
    /**
     * A fresh SaveData is made for each read or write and the field is nulled straight after, so
     * no store object is kept between calls.
     */
    private SaveData saveManager = null; //游戏数据存储
    private boolean soundOn = true; //音乐是否开启
    /**
     * Set by drawScene from levelIndex: 0 for levels 0-1, 1 for 2-6, 2 for 7-8. drawMap shifts
     * mapTiles left by 15 × mapFrame, so each band paints its floor with a different 15-pixel
     * tile.
     */
    private int mapFrame = 0; //地图元件组
    /**
     * garfX and garfY are the pixel corner of garf's cell (the sprite is drawn 5 pixels higher),
     * so the start (19, 4) is row 0, column 1; garfFrame picks a 16-pixel column of garfieldImage
     * and garfDir is the DIR_ value he faces.
     */
    private int garfFrame = 2, garfX = 19, garfY = 4; //加菲猫
    private int garfDir = DIR_LEFT; //加菲猫的方向
    /**
     * mapGrid marks garf's cell with 80, so the cell's own value waits here; moveGarf writes it
     * back when he leaves and reads the next one. handleTileEvent and the select key in
     * handleGameKey read it to trigger exits, events and messages, and scripts set it directly to
     * force a check, e.g. break 223 sets -17 so the next idle pass takes the -17 exit.
     */
    private int pendingTile = -1; //加菲猫脚下的地图砖
    /**
     * odieX and odieY are pixel positions like garf's; the sprite comes from 18-pixel columns of
     * odieImage and sits 3 pixels higher. Scripts that bring odie on start him at (109, 109), the
     * bottom-right cell.
     */
    private int odieFrame = 7, odieX = 109, odieY = 109; //欧迪
    private int odieDir = DIR_LEFT;
    /**
     * Little cat position and frame. In levels 7 and 8 drawScene draws catImage at this position
     * with 16-pixel columns instead of littleCatImage, so the same fields place one of the cats
     * there.
     */
    private int littleCatFrame = 7, littleCatX = 109, littleCatY = 109; //小猫
    private int littleCatDir = DIR_LEFT;
    /**
     * Top-left corner of the 48×40 car sprite, drawn only while showCar is set.
     */
    private int carX = 109, carY = 109; //车
    /**
     * Host position and frame in hostImage's 13-pixel columns; the host is drawn through mapGrid
     * cell 82. In levels 7 and 8 drawScene reuses these fields for a second cat, drawn from
     * catImage's second row.
     */
    private int hostFrame = 2, hostX = 49, hostY = 49; //主人
    private int hostDir = DIR_LEFT;
    /**
     * First dog of levels 7 and 8, drawn from dogImage's first row; moveGroup moves it with the
     * others.
     */
    private int dogFrame = 2, dogX = 49, dogY = 49; //狗
    private int dogDir = DIR_LEFT;
    /**
     * Second dog of levels 7 and 8, drawn from dogImage's second row, 18 pixels down.
     */
    private int dog2Frame = 2, dog2X = 49, dog2Y = 49; //第二只狗
    private int dog2Dir = DIR_LEFT;
    /**
     * Guard position and frame in guardImage's 17-pixel columns, drawn 14 pixels above the cell
     * while showGuard is set.
     */
    private int guardFrame = 1, guardX = 49, guardY = 49; //打狗队员
    private int guardDir = DIR_DOWN;

    //各段剧情的移动路线
    private static final int[] introRoute = {2, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2};
    private static final int[] secondRoute = {2, 2, 2, 2, 2, 2, 1};
    private static final int[] fightRoute = {0, 0, 0, 3, 3, 3, 3, 1, 1, 1, 2, 2, 2, 2};
    /**
     * odieRoute drives the walk after the type 1 fight is won: for its first three entries the
     * little cat takes the entry three places ahead, so the two head in different directions
     * before the cat is hidden.
     */
    private static final int[] odieRoute = {3, 3, 3, 3, 1, 1};
    private static final int[] catRoute = {0, 0, 3, 0, 0, 2, 2, 0, 0, 2, 2, 1};
    private static final int[] dogRoute = {0, 0, 3, 0, 3};
    private static final int[] littleCatRoute = {3, 3};
    /**
     * garfRoute is walked whole at break 113 and from index 1 at breaks 190 and 198, so the later
     * walks skip its first left step.
     */
    private static final int[] garfRoute = {2, 3, 3, 2, 2, 3, 3, 2, 2};
    /**
     * houseSteps moves the host four cells right and four down through moveHost; carSteps takes
     * the guard out and back at break 85; guardSteps and dogSteps move the guard in the later
     * guard scenes.
     */
    private static final int[] houseSteps = {3, 3, 3, 3, 0, 0, 0, 0};
    private static final int[] carSteps = {2, 2};
    private static final int[] guardSteps = {2, 2, 2, 2, 2};
    private static final int[] dogSteps = {2, 2, 2, 2, 0, 2};

    /**
     * drawScene draws odie, the little cat, the car, the guard and littleImage only while these
     * flags are set. These sprites are not written into mapGrid, so they never block garf; scripts
     * that want one to be talked to place event or message cells next to it instead.
     */
    private boolean showOdie = false;
    private boolean showLittleCat = false;
    /**
     * drawMap's case 1 draws the bed cell from sleepImage's first 18-pixel column until this is
     * set, and from its second column after.
     */
    private boolean garfAwake = false; //加菲猫是否已起床
    private boolean showHost = false;
    private boolean showCar = false;
    private boolean showGuard = false;
    /**
     * Passed as withOdie to moveGuard at break 85: false on the way to the car and true on the way
     * back, so odie moves with the guard only on the return.
     */
    private boolean guardWithOdie = false; //警卫是否带着欧迪移动
    private boolean showLittle = false;

    /**
     * Index i opens exit cell -(i + 2): drawMap draws exitImage on that cell only while the flag
     * is set, and handleTileEvent changes level only then, e.g. storyFlags[0], set at break 19,
     * opens the -2 exit. Some indexes double as story markers: 4 and 5 are tested on entering
     * levels 2 and 3 to decide whether the opening walk scene plays, and 6 gates random fights in
     * maybeStartFight.
     */
    private boolean[] storyFlags = {false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false}; //出口是否开放
    private int screenMode = MODE_PLAY; //画面模式
    /**
     * Screen snapshot as 4-4-4 RGB shorts, 128 × 128 entries (32 KB), filled by captureScreen and
     * read by drawFade. While it is null drawFade draws nothing, and the fade scripts set it back
     * to null afterwards.
     */
    private short[] screenPixels = null; //画面像素
    /**
     * drawFade multiplies each colour field by fadeLevel / fadeMax, so 0 is black and fadeMax is
     * the captured image unchanged.
     */
    private int fadeLevel = 0;
    /**
     * The fade loops change fadeLevel by fadeMax / 5 = 4 over six repaints, giving 20, 16, 12, 8,
     * 4, 0 when darkening and 0 up to 20 when brightening.
     */
    private static final int fadeMax = 20;
    /**
     * drawMenu paints black while this is set; the menu handlers set it before loading a level so
     * the menu is not drawn during the load, and every return to the menu clears it.
     */
    private boolean hideScreen = false; //是否用黑色屏幕

    /**
     * Picks the portrait in drawDialog: 0 garf, 1 odie, 2 host, 6 cat, and 3, 4, 5 and 7 are
     * 12-pixel columns of headImage.
     */
    private int dialogIndex = 0; //对话头像索引
    /**
     * Index of the line shown from dialogLines. Blocks of one or more lines end with null;
     * advanceStory steps through a block and, on reaching a null, switches on its index to run the
     * next part of the story. Scripts outside dialog raise it by one to open the next block.
     */
    private int textIndex = 0; //对话文字索引
    /**
     * Current level, 0 to 8, the row of mapLevels; it also selects the image band, mapFrame and
     * which animals drawScene draws.
     */
    private int levelIndex = 0; //当前地图
    /**
     * The next event cell to fire. Event cells hold -100 and lower, and an event fires only when
     * garf stands on a cell equal to eventCode, after which it is lowered by one, so events happen
     * in a fixed order and none fires twice. Other checks compare it with a threshold, such as
     * eventCode < -105, to see how far the story has gone.
     */
    private int eventCode = -100; //当前事件
    /**
     * playerMove and enemyMove pick sprite columns in fightGarfImage and enemyImage; playerMove 2
     * also draws the hit effect beside garf and 3 draws it on the enemy.
     */
    private int playerMove = 0; //主角战斗动作
    private int enemyMove = 0; //敌人战斗动作
    /**
     * 1 or 2: which row of enemyImage is drawn. loadFightImages sets 2 for the strong variant of
     * types 2 and 3, and tick uses it to choose the reward.
     */
    private int enemyFrames = 1; //敌人种类（图片行）
    /**
     * 0 to 3 are the main options (attack, defend, items, random) and 4 and 5 the item list
     * (appleCount item, fishCount item); drawFight shows the item row whenever the cursor is 4 or
     * more.
     */
    private int fightCursor = 0; //战斗时选项位置
    private boolean fightMenuShown = true; //显示战斗菜单
    /**
     * Health values stop at 0 and never go below, since each hit subtracts only when the health is
     * larger than the damage and otherwise sets 0; tick ends the fight when either is exactly 0.
     * garfHealth is set back to 100 only by startLevel, so it carries from one fight to the next.
     */
    private int garfHealth = 100, enemyHealth = 80; //主角和敌人的生命力
    /**
     * enemyMaxHealth scales the enemy bar. rage runs 0 to 90, rising by 60 when garf takes a hit
     * after attacking or eating and by 30 when he defends; an attack at 90 does triple damage and
     * resets it.
     */
    private int enemyMaxHealth = 80, rage = 0; //敌人最大生命值和怒气
    private int playerDamage = 20; //敌人对主角造成的伤害
    /**
     * 0 and 1 are the two story fights, 2 and 3 the random street fights from maybeStartFight; it
     * selects enemy stats, the reward and what follows a win.
     */
    private int fightType = 0; //敌人种类
    /**
     * Shared text for the fight result box and the map message box; drawMessage rebuilds it on
     * every paint, so it holds the fight text only while the fight screen is up.
     */
    private String textBuffer = null; //文字缓存
    /**
     * Set back to one each by startLevel; wins add to them and the item options spend them.
     */
    private int appleCount = 1, fishCount = 1; //苹果、猪肉卷数量
    /**
     * Shared counter: in the menu it times the arrow flicker, in a fight the idle bobbing, and
     * handleTileEvent and startLevel also borrow it to hold a route's length during an entry
     * scene.
     */
    private int frameCounter = 0; //帧计数器
    /**
     * Cells walked since the last random fight or the last entry to level 3; maybeStartFight needs
     * at least 5, and the chance of a fight grows with it.
     */
    private int encounterSteps = 0; //遇敌步数计数器
    /**
     * Save point that startLevel switches on; it is raised at four story points and written by
     * saveProgress each time.
     */
    private int checkpoint = 0; //存档进度
    /**
     * While true, drawMap's case 16 paints floor over the two gate cells at (94, 64) and (94, 79).
     */
    private boolean gateOpen = false; //打狗队的门是否打开
    /**
     * Flipped at most every 1.2 s by handleTileEvent while the host sleeps in level 1, choosing
     * which of effectImage's two 8-pixel columns drawMap shows.
     */
    private boolean blinkState = true;
    private long lastBlinkTime = 0L;

    /**
     * Vertical offset of the credits; tick lowers it one pixel per idle pass from 128, and at -240
     * it jumps back, by which point the last line, 200 pixels below, has left the top of the
     * screen.
     */
    private int creditsY = 128;
    private int helpPage = 0; //帮助页数

    private boolean messageShown = false; //是否显示信息

    /**
     * 0 or 4: how far each menu arrow is pushed outward; tick flips it about every 101 idle
     * passes.
     */
    private int menuFlicker = 0; //菜单闪烁
    /**
     * Raised once after the splash delay; drawSplash takes it as a parameter but draws the same
     * logo whatever it holds.
     */
    private int splashFrame = 0;

    private Thread loopThread = null;

    /********************************************************************/
    RescueCanvas()
    {
        // The splash image must exist before the thread's first repaint, so it is loaded before
        // start; from here on the loop thread makes every state change.
        loadLogoImages();
        state = STATE_LOGO;
        loopThread = new Thread(this); //启动一个新线程
        loopThread.start();
    }

    /********************************************************************/
    public void paint(Graphics graphics)
    {
        // Each paint first asks for a collection, then draws the whole screen for state. The draw
        // methods mostly only read fields; drawScene also sets mapFrame and drawMessage sets
        // textBuffer. Unknown states draw nothing.
        System.gc();
        switch (state)
        {
            case STATE_LOGO: //logo
                drawSplash(graphics, splashFrame);
                break;

            case STATE_MENU: //菜单
                drawMenu(graphics);
                break;

            case STATE_GAME: //游戏
                drawScene(graphics);
                break;

            case STATE_FIGHT: //战斗
                drawFight(graphics);
                break;

            case STATE_DIALOG: //对话
                drawDialog(graphics);
                break;

            case STATE_ABOUT: //关于
                drawCredits(graphics);
                break;

            case STATE_HELP: //游戏帮助
                drawHelp(graphics);
                break;

            case STATE_FADE: //渐变
                drawFade(graphics);
                break;

            default:
                break;
        }
    }

    /********************************************************************/

    private void drawSplash(Graphics graphics, int frame)
    {
        // frame is not used: the splash is always logoImage centred on white.
        graphics.setClip(0, 0, 128, 128); //开始画面
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 128, 128);
        graphics.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
    }

    /********************************************************************/
    private void drawMenu(Graphics graphics)
    { //菜单
        // When a level is being started the menu images have been released, so only the black fill
        // is drawn.
        if (hideScreen)
        {
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            return;
        }

        if (menuBackground != null)
        {
            graphics.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        // Both arrows use 7×11 clips at y 100 and move outward by menuFlicker. The right one is
        // drawn seven pixels left of its clip, so its clip shows the second 7-pixel column of
        // arrowImage rather than the first.
        graphics.setClip(12 - menuFlicker, 100, 7, 11);
        graphics.drawImage(arrowImage, 12 - menuFlicker, 100, Graphics.LEFT | Graphics.TOP);

        graphics.setClip(108 + menuFlicker, 100, 7, 11);
        graphics.drawImage(arrowImage, 108 + menuFlicker - 7, 100, Graphics.LEFT | Graphics.TOP);

        graphics.setClip(30, 98, 69, 16);
        // menuItems is a stack of 16-pixel rows; moving it up by menuCursor × 16 inside a 69×16
        // clip shows one row. Cursor 5 draws the image at y 98 - 80 = 18, which puts row 5 at 98.
        graphics.drawImage(menuItems, 30, 98 - menuCursor * 16, Graphics.LEFT | Graphics.TOP);
    }

    /********************************************************************/
    private void drawHelp(Graphics graphics)
    {
        // Two fixed pages of white text on black; the page number and the label at the bottom
        // appear on both. Only -7 leaves this screen, in handleHelpKey.
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        switch (helpPage)
        {
            case 0: //第一页
                graphics.setColor(0xffffff);
                graphics.drawString("     利用导航键或者数字", 2, 3, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("键2、8、4、6控制加菲", 2, 18, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("猫上下左右移动。", 2, 33, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("     利用左功能键或者数", 2, 48, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("字键5和人物对话以及", 2, 63, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("触发情节。", 2, 78, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("     战斗状态中使用导航", 2, 93, Graphics.LEFT | Graphics.TOP);
                break;

            case 1: //第二页
                graphics.setColor(0xffffff);
                graphics.drawString("键或者数字键4、6控制", 2, 3, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("光标左右移动选择需要", 2, 18, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("执行的操作。", 2, 33, Graphics.LEFT | Graphics.TOP);
                break;

            default:
                break;
        }
        graphics.setColor(0xff);
        // Shows 1/2 or 2/2 from helpPage.
        graphics.drawString("" + (helpPage + 1) + "/2", 50, 112, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0xff0000);
        graphics.drawString("退出", 100, 112, Graphics.LEFT | Graphics.TOP);
    }

    /********************************************************************/
    private void drawCredits(Graphics g)
    {
        // Each line sits at a fixed offset of 0 to 200 below creditsY in 20-pixel steps, so the
        // whole block scrolls as tick lowers creditsY; the black fill is redrawn under it on every
        // paint.
        g.setClip(0, 0, 128, 208);
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString("拯救欧迪", 40, 0 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.drawString("版本号 1.0.0", 35, 20 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.drawString("版权所有 星河软件", 15, 40 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xff);
        g.drawString("策划", 52, 60 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.drawString("程序", 52, 100 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.drawString("美工", 52, 140 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.drawString("音效", 52, 180 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString("王小明", 47, 80 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.drawString("林志远", 47, 120 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.drawString("赵一凡", 47, 160 + creditsY, Graphics.LEFT | Graphics.TOP);
        g.drawString("林志远", 47, 200 + creditsY, Graphics.LEFT | Graphics.TOP);
    }

    /********************************************************************/
    private void drawMap(Graphics graphics, int xofs)
    {
        // Drawn in two passes over the 8×8 grid, first every cell's floor tile and then every
        // cell's object, so an object larger than a cell is never covered by a later floor tile.
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0x14768);
        graphics.fillRect(0, 0, 128, 128);

        //地面
        int y = 4;
        // Cell (r, c) starts at (4 + 15c, 4 + 15r). Each floor draw is clipped to one 15×15 cell
        // and mapTiles is shifted left by 15 × xofs, so xofs picks which tile of the strip fills
        // every cell.
        for (int ypos = 0; ypos < 8; ypos++)
        {
            int x = 4;
            for (int xpos = 0; xpos < 8; xpos++)
            {
                graphics.setClip(x, y, 15, 15);
                graphics.drawImage(mapTiles, x - xofs * 15, y, Graphics.LEFT | Graphics.TOP);
                x += 15;
            }
            y += 15;
        }

        //所有物体
        y = 4;
        // Objects are drawn from their top-left cell only; the rest of a larger object's area
        // holds 0 in the map, which draws nothing and, not being negative, cannot be walked on.
        // Most cases clip to the object's size and shift a shared sheet so the wanted part lands
        // inside the clip.
        for (int r = 0; r < 8; r++)
        {
            int x = 4;
            for (int c = 0; c < 8; c++)
            {
                switch (mapGrid[r][c])
                {
                    case -17:
                    case -16:
                    case -15:
                    case -14:
                    case -13:
                    case -12:
                    case -11:
                    case -10:
                    case -9:
                    case -8:
                    case -7:
                    case -6:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    { //出口
                        // Exit codes -2 to -17 map to storyFlags index -2 - code, e.g. -5 gives 3.
                        // A closed exit draws nothing here; an open one shows the second 14-pixel
                        // column of exitImage.
                        int u = -2 - mapGrid[r][c];
                        if (storyFlags[u])
                        {
                            graphics.setClip(x, y, 14, 14);
                            graphics.drawImage(exitImage, x - 14, y, Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    }

                    case 1: //床上的加菲猫
                        // sleepImage holds two 18×26 columns: the first is drawn until garfAwake
                        // is set, the second after.
                        graphics.setClip(x, y, 18, 26);
                        if (garfAwake)
                        {
                            graphics.drawImage(sleepImage, x - 18, y, Graphics.LEFT | Graphics.TOP);
                        }
                        else
                        {
                            graphics.drawImage(sleepImage, x, y, Graphics.LEFT | Graphics.TOP);
                        }
                        break;

                    // Cases 2 and 4 to 10 are parts of furnitureImage, each chosen by its clip
                    // size and sheet offset; case 2, for instance, shows the 19×16 area that
                    // starts 42 pixels right and 32 down in the sheet.
                    case 2:
                        graphics.setClip(x, y, 19, 16);
                        graphics.drawImage(furnitureImage, x - 42, y - 32, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 3:
                        graphics.setClip(x + 5, y + 5, 36, 24);
                        graphics.drawImage(deskImage, x + 5, y + 5, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 4:
                        graphics.setClip(x, y, 13, 16);
                        graphics.drawImage(furnitureImage, x - 80, y - 30, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 5:
                        graphics.setClip(x, y, 16, 25);
                        graphics.drawImage(furnitureImage, x - 64, y - 23, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 6:
                        graphics.setClip(x, y, 32, 48);
                        graphics.drawImage(furnitureImage, x, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 7:
                        graphics.setClip(x, y - 8, 16, 23);
                        graphics.drawImage(furnitureImage, x - 64, y - 8, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 8:
                        graphics.setClip(x, y, 32, 32);
                        graphics.drawImage(furnitureImage, x - 32, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 9:
                        graphics.setClip(x, y, 16, 30);
                        graphics.drawImage(furnitureImage, x - 80, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 10:
                        graphics.setClip(x, y, 10, 13);
                        graphics.drawImage(furnitureImage, x - 32, y - 32, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 11:
                        graphics.setClip(x + 2, y + 4, 12, 23);
                        graphics.drawImage(mailboxImage, x + 2, y + 4, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 12:
                        graphics.setClip(x, y, 16, 16);
                        graphics.drawImage(treeImage, x, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 13:
                        graphics.setClip(x, y, 16, 16);
                        graphics.drawImage(treeImage, x - 16, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 14:
                        graphics.setClip(x, y, 66, 50);
                        graphics.drawImage(wallImage, x - 8, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 15:
                        graphics.setClip(x, y, 66, 46);
                        graphics.drawImage(wallImage, x - 75, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 16:
                        // The wall is drawn twice from the same corner with two clips, a 9×60
                        // strip and a 125×27 band 60 pixels lower, so one cell value draws both
                        // parts of the wall.
                        graphics.setClip(x, y, 9, 60);
                        graphics.drawImage(wallImage, x, y, Graphics.LEFT | Graphics.TOP);

                        graphics.setClip(x, y + 60, 125, 27);
                        graphics.drawImage(wallImage, x, y, Graphics.LEFT | Graphics.TOP);

                        //门打开时用地面覆盖
                        if (gateOpen)
                        {
                            // Drawing mapTiles at x 64 inside a clip that starts at 94 shows the
                            // strip's third tile, offset 30 = 2 × 15, the same floor mapFrame 2
                            // gives levels 7 and 8; the two clips cover the gate's two cells.
                            graphics.setClip(94, 64, 15, 15);
                            graphics.drawImage(mapTiles, 64, 64, Graphics.LEFT | Graphics.TOP);

                            graphics.setClip(94, 79, 15, 15);
                            graphics.drawImage(mapTiles, 64, 79, Graphics.LEFT | Graphics.TOP);
                        }
                        break;

                    case 17: //钥匙
                        graphics.setClip(x, y, 15, 15);
                        graphics.drawImage(keyImage, x, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 21:
                        graphics.setClip(x, y, 29, 32);
                        graphics.drawImage(houseImage, x, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 22:
                        graphics.setClip(x, y, 29, 32);
                        graphics.drawImage(houseImage, x - 29, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 23:
                        graphics.setClip(x, y, 29, 32);
                        graphics.drawImage(houseImage, x - 58, y, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 80: //加菲猫
                        // Garf is drawn when the scan reaches his own cell, value 80, so objects
                        // in later cells are drawn over him; his sprite is 20 pixels tall and
                        // starts 5 above the cell.
                        graphics.setClip(garfX, garfY - 5, 16, 20);
                        graphics.drawImage(garfieldImage, garfX - garfFrame * 16, garfY - 5, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 82: //主人
                        // The standing host is 13×30 and starts 15 pixels above his cell, so he
                        // reaches into the cell above.
                        graphics.setClip(hostX, hostY - 15, 13, 30);
                        graphics.drawImage(hostImage, hostX - hostFrame * 13, hostY - 15, Graphics.LEFT | Graphics.TOP);
                        break;

                    case 83: //睡觉的主人
                        // The sleeping host is drawn at fixed screen places rather than from hostX
                        // and hostY, and blinkState picks one of effectImage's two 8-pixel columns
                        // above him.
                        graphics.setClip(30, 39, 9, 10);
                        graphics.drawImage(hostImage, -12, 39, Graphics.LEFT | Graphics.TOP);

                        graphics.setClip(30, 20, 8, 16);
                        if (blinkState)
                        {
                            graphics.drawImage(effectImage, 30, 20, Graphics.LEFT | Graphics.TOP);
                        }
                        else
                        {
                            graphics.drawImage(effectImage, 30 - 8, 20, Graphics.LEFT | Graphics.TOP);
                        }
                        break;

                    default:
                        break;
                }
                x += 15;
            }
            y += 15;
        }
    }

    /********************************************************************/
    private void drawScene(Graphics graphics)
    {
        graphics.setClip(0, 0, 128, 128);
        // In these two modes only the yes/no bar or the closing text is drawn; the map is not
        // painted first.
        if (screenMode == MODE_EXIT_CONFIRM)
        {
            graphics.drawImage(yesNoImage, 0, 112, Graphics.LEFT | Graphics.TOP);
            return;
        }

        if (screenMode == MODE_END)
        {
            graphics.setColor(0xff0000);
            graphics.drawString("完！", 50, 50, Graphics.LEFT | Graphics.TOP);
            return;
        }

        // A shown message is drawn alone until the next key in handleGameKey clears messageShown.
        if (messageShown)
        {
            drawMessage(graphics);
            return;
        }

        // Levels 0-1, 2-6 and 7-8 share a floor tile, the same bands that loadMapImages loads
        // images for.
        switch (levelIndex)
        {
            case 0:
            case 1:
                mapFrame = 0;
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                mapFrame = 1;
                break;

            case 7:
            case 8:
                mapFrame = 2;
                break;

            default:
                break;
        }
        drawMap(graphics, mapFrame);

        //欧迪
        if (showOdie)
        {
            // Odie's 18-pixel column comes from odieFrame and the sprite sits 3 pixels above his
            // cell; these sprites are drawn after the whole map, so they cover objects in any
            // cell.
            graphics.setClip(odieX, odieY - 3, 18, 18);
            graphics.drawImage(odieImage, odieX - odieFrame * 18, odieY - 3, Graphics.LEFT | Graphics.TOP);
        }

        //小猫
        if (showLittleCat)
        {
            graphics.setClip(littleCatX, littleCatY, 13, 15);
            graphics.drawImage(littleCatImage, littleCatX - littleCatFrame * 13, littleCatY, Graphics.LEFT | Graphics.TOP);
        }

        //车
        if (showCar)
        {
            graphics.setClip(carX, carY, 48, 40);
            graphics.drawImage(carImage, carX, carY, Graphics.LEFT | Graphics.TOP);

            //车里的欧迪
            if (!showOdie)
            {
                // With odie hidden, the car shows him inside through a 12×13 window 25 pixels
                // right and 18 down in the car, taken from odieImage at offset 36, its third
                // 18-pixel column.
                graphics.setClip(carX + 25, carY + 18, 12, 13);
                graphics.drawImage(odieImage, (carX + 25) - 36, carY + 18, Graphics.LEFT | Graphics.TOP);
            }
        }

        //打狗队员
        if (showGuard)
        {
            // The guard's 17-pixel column is picked by guardFrame and drawn 14 pixels above his
            // cell.
            graphics.setClip(guardX, guardY - 14, 17, 29);
            graphics.drawImage(guardImage, guardX - 17 * guardFrame, guardY - 14, Graphics.LEFT | Graphics.TOP);
        }

        //打狗队里的猫狗
        if (levelIndex == 7)
        {
            // While eventCode is -105, level 7 shows six animals at fixed places, taken from
            // dogImage and catImage; with any other value it draws the four movable animals from
            // their fields instead.
            if (eventCode == -105)
            {
                graphics.setClip(19, 6, 19, 18);
                graphics.drawImage(dogImage, -57, 6, Graphics.LEFT | Graphics.TOP);

                graphics.setClip(79, 6, 16, 17);
                graphics.drawImage(catImage, 47, 6, Graphics.LEFT | Graphics.TOP);

                graphics.setClip(100, 6, 19, 18);
                graphics.drawImage(dogImage, 24, -12, Graphics.LEFT | Graphics.TOP);

                graphics.setClip(13, 105, 16, 17);
                graphics.drawImage(catImage, -83, 105, Graphics.LEFT | Graphics.TOP);

                graphics.setClip(40, 105, 19, 18);
                graphics.drawImage(dogImage, 2, 105, Graphics.LEFT | Graphics.TOP);

                graphics.setClip(90, 105, 16, 17);
                graphics.drawImage(catImage, 26, 88, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                graphics.setClip(dogX, dogY - 3, 19, 18);
                graphics.drawImage(dogImage, dogX - dogFrame * 19, dogY - 3, Graphics.LEFT | Graphics.TOP);

                graphics.setClip(littleCatX, littleCatY - 2, 16, 17);
                graphics.drawImage(catImage, littleCatX - littleCatFrame * 16, littleCatY - 2, Graphics.LEFT | Graphics.TOP);

                graphics.setClip(dog2X, dog2Y - 3, 19, 18);
                // dog2 and the cat at the host position are drawn from the second row of their
                // sheets, 18 and 17 pixels down, so each pair shows two different animals from one
                // image.
                graphics.drawImage(dogImage, dog2X - dog2Frame * 19, (dog2Y - 3) - 18, Graphics.LEFT | Graphics.TOP);

                graphics.setClip(hostX, hostY - 2, 16, 17);
                graphics.drawImage(catImage, hostX - hostFrame * 16, (hostY - 2) - 17, Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (levelIndex == 8)
        {
            // Level 8 draws the same four animals from their fields, plus littleImage at a fixed
            // place while showLittle is set.
            graphics.setClip(dogX, dogY - 3, 19, 18);
            graphics.drawImage(dogImage, dogX - dogFrame * 19, dogY - 3, Graphics.LEFT | Graphics.TOP);

            graphics.setClip(littleCatX, littleCatY - 2, 16, 17);
            graphics.drawImage(catImage, littleCatX - littleCatFrame * 16, littleCatY - 2, Graphics.LEFT | Graphics.TOP);

            graphics.setClip(dog2X, dog2Y - 3, 19, 18);
            graphics.drawImage(dogImage, dog2X - dog2Frame * 19, (dog2Y - 3) - 18, Graphics.LEFT | Graphics.TOP);

            graphics.setClip(hostX, hostY - 2, 16, 17);
            graphics.drawImage(catImage, hostX - hostFrame * 16, (hostY - 2) - 17, Graphics.LEFT | Graphics.TOP);

            if (showLittle)
            {
                graphics.setClip(94, 78, 11, 22);
                graphics.drawImage(littleImage, 94, 78, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /********************************************************************/
    private void drawDialog(Graphics graphics)
    {
        // A 30-pixel band at the bottom with a one-pixel border, the portrait chosen by
        // dialogIndex and up to two text lines beside it.
        graphics.setClip(0, 98, 128, 30);
        graphics.setColor(0x1308f8);
        graphics.fillRect(0, 98, 128, 30);
        graphics.setColor(0xf3f3f8);
        graphics.fillRect(1, 99, 126, 28);
        switch (dialogIndex)
        {
            case 0:
                graphics.setClip(4, 108, 11, 10);
                graphics.drawImage(garfieldImage, -30, 108, Graphics.LEFT | Graphics.TOP);
                break;

            case 1:
                graphics.setClip(4, 108, 12, 13);
                graphics.drawImage(odieImage, -32, 108, Graphics.LEFT | Graphics.TOP);
                break;

            case 2:
                graphics.setClip(4, 108, 9, 10);
                graphics.drawImage(hostImage, -24, 108, Graphics.LEFT | Graphics.TOP);
                break;

            case 3:
                graphics.setClip(4, 108, 12, 12);
                graphics.drawImage(headImage, 4, 108, Graphics.LEFT | Graphics.TOP);
                break;

            case 4:
                graphics.setClip(4, 108, 12, 12);
                graphics.drawImage(headImage, -8, 108, Graphics.LEFT | Graphics.TOP);
                break;

            case 5:
                graphics.setClip(4, 108, 12, 12);
                graphics.drawImage(headImage, -20, 108, Graphics.LEFT | Graphics.TOP);
                break;

            case 6:
                graphics.setClip(4, 108, 11, 11);
                graphics.drawImage(catImage, -29, 108, Graphics.LEFT | Graphics.TOP);
                break;

            case 7:
                graphics.setClip(4, 108, 12, 12);
                graphics.drawImage(headImage, -32, 108, Graphics.LEFT | Graphics.TOP);
                break;

            default:
                break;
        }

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setClip(0, 98, 128, 30);
        // When textIndex rests on a block's null, the box shows only the portrait.
        if (dialogLines[textIndex] == null)
        {
            return;
        }
        graphics.setColor(0);
        graphics.drawString(dialogLines[textIndex], 20, 100, Graphics.LEFT | Graphics.TOP);

        // The next line, if the block has one, is shown below; advanceStory then steps past both.
        if (dialogLines[textIndex + 1] == null)
        {
            return;
        }
        graphics.setColor(0);
        graphics.drawString(dialogLines[textIndex + 1], 20, 113, Graphics.LEFT | Graphics.TOP);
    }

    /********************************************************************/
    private void drawMessage(Graphics graphics)
    {
        // Portrait and text follow pendingTile, the message cell garf stands on; only -206 to -201
        // have content, and any other value leaves an empty box.
        graphics.setClip(0, 98, 128, 30);
        graphics.setColor(0x1308f8);
        graphics.fillRect(0, 98, 128, 30);
        graphics.setColor(0xf3f3f8);
        graphics.fillRect(1, 99, 126, 28);

        textBuffer = "";
        switch (pendingTile)
        {
            case -206:
                graphics.setClip(4, 108, 12, 12);
                // -206 and -204 draw the second row of their sheets (18 and 17 pixels up), the
                // same rows drawScene uses for the second dog and the second cat.
                graphics.drawImage(dogImage, -34, 90, Graphics.LEFT | Graphics.TOP);
                textBuffer += "汪汪汪！";
                break;

            case -205:
                graphics.setClip(4, 108, 12, 12);
                graphics.drawImage(dogImage, -34, 108, Graphics.LEFT | Graphics.TOP);
                textBuffer += "汪汪汪！";
                break;

            case -204:
                graphics.setClip(4, 108, 11, 11);
                graphics.drawImage(catImage, -29, 108 - 17, Graphics.LEFT | Graphics.TOP);
                textBuffer += "喵，喵！";
                break;

            case -203:
                graphics.setClip(4, 108, 11, 11);
                graphics.drawImage(catImage, -29, 108, Graphics.LEFT | Graphics.TOP);
                textBuffer += "喵，喵！";
                break;

            case -202:
                graphics.setClip(4, 108, 12, 13);
                graphics.drawImage(odieImage, -32, 108, Graphics.LEFT | Graphics.TOP);
                textBuffer += "汪汪汪！";
                break;

            case -201: //吃东西
                graphics.setClip(4, 108, 9, 10);
                graphics.drawImage(hostImage, -24, 108, Graphics.LEFT | Graphics.TOP);
                textBuffer += "吃完了??!!";
                break;

            default:
                break;
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setClip(0, 98, 128, 30);
        graphics.setColor(0);
        graphics.drawString(textBuffer, 20, 100, Graphics.LEFT | Graphics.TOP);
    }

    /********************************************************************/
    private void drawFight(Graphics graphics)
    {
        graphics.setClip(0, 0, 128, 128);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        // The result box is sized to textBuffer with a 2-pixel border and centred 38 pixels below
        // the middle; with a 12-pixel font height it starts at y = (128 - 12) / 2 + 38 = 96.
        if (screenMode == MODE_RESULT) //战斗结果
        {
            int w = font.stringWidth(textBuffer);
            int h = font.getHeight();
            int x = (128 - w) / 2;
            int y = (128 - h) / 2 + 38;
            graphics.setClip(x - 2, y - 2, w + 4, h + 4);
            graphics.setColor(0x1308f8);
            graphics.fillRect(x - 2, y - 2, w + 4, h + 4);
            graphics.setColor(0xf3f3f8);
            graphics.fillRect(x - 1, y - 1, w + 2, h + 2);
            graphics.setColor(0);
            graphics.drawString(textBuffer, x, y, Graphics.LEFT | Graphics.TOP);
            return;
        }

        // A lost fight shows only gameOverImage; the next key goes to the menu.
        if (screenMode == MODE_END) //游戏结束
        {
            graphics.drawImage(gameOverImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            return;
        }

        //背景
        graphics.drawImage(fightBackImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // Three black frames, then red health bars scaled to 54 pixels and a green rage bar:
        // garfHealth 60 gives 54 × 60 / 100 = 32 pixels, and rage 60 gives 54 × 60 / 90 = 36.
        graphics.setColor(0);
        graphics.fillRect(4, 4, 56, 5); //主血框
        graphics.fillRect(68, 4, 56, 5); //敌血框
        graphics.fillRect(4, 12, 56, 5); //怒气框

        graphics.setColor(0xff0000);
        graphics.fillRect(5, 5, 54 * garfHealth / 100, 3);
        graphics.fillRect(69, 5, 54 * enemyHealth / enemyMaxHealth, 3);
        graphics.setColor(0xff00);
        graphics.fillRect(5, 13, 54 * rage / 90, 3);

        //加菲猫
        graphics.setClip(28, 52, 38, 43);
        // fightGarfImage holds 38-pixel frames and playerMove picks one; move 2 adds the hit
        // effect beside garf, and move 3 puts it on the enemy below.
        graphics.drawImage(fightGarfImage, 28 - playerMove * 38, 52, Graphics.LEFT | Graphics.TOP);

        if (playerMove == 2) //特效
        {
            graphics.setClip(44, 52, 22, 21);
            graphics.drawImage(effectImage2, 22, 52, Graphics.LEFT | Graphics.TOP);
        }

        //敌人
        int ew = enemyImage.getWidth() / 4;
        // enemyImage has four frame columns. An image taller than 65 pixels holds two rows, normal
        // above strong, so the row height is halved; drawing the image at 95 - eh × enemyFrames
        // puts row 1 or row 2 inside the clip, with its bottom at y 95.
        int eh = enemyImage.getHeight();
        if (eh > 65)
        {
            eh /= 2;
        }
        graphics.setClip(67, 95 - eh, ew, eh);
        graphics.drawImage(enemyImage, 67 - enemyMove * ew, 95 - eh * enemyFrames, Graphics.LEFT | Graphics.TOP);

        if (playerMove == 3) //特效
        {
            graphics.setClip(67, 95 - eh, 22, 21);
            graphics.drawImage(effectImage2, 67, 95 - eh, Graphics.LEFT | Graphics.TOP);
        }

        //选项
        graphics.setClip(0, 109, 128, 19);
        // fightItemsImage holds three 19-pixel rows: the main row while rage is below 90, a second
        // main row once it is full, and the item list, shown by drawing the sheet at 109, 90 or
        // 71.
        if (fightCursor < 4)
        {
            if (rage < 90)
            {
                graphics.drawImage(fightItemsImage, 0, 109, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                graphics.drawImage(fightItemsImage, 0, 90, Graphics.LEFT | Graphics.TOP);
            }
        }
        else
        {
            graphics.drawImage(fightItemsImage, 0, 71, Graphics.LEFT | Graphics.TOP);
        }

        if (!fightMenuShown)
        {
            return;
        }
        graphics.setColor(0xff0000);
        if (fightCursor < 4)
        {
            // The red marker sits under the chosen option: 32 pixels apart for the four main
            // options, 64 apart for the two items, whose counts are drawn beside them.
            graphics.fillRect(14 + fightCursor * 32, 110, 4, 4);
        }
        else
        {
            graphics.fillRect(30 + (fightCursor - 4) * 64, 110, 4, 4);
            graphics.setColor(0xff0000);
            graphics.drawString("" + appleCount, 55, 114, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("" + fishCount, 119, 114, Graphics.LEFT | Graphics.TOP);
        }
    }

    /********************************************************************/
    private void loadLogoImages()
    { //启动画面
        // Any failure is caught and ignored, so a missing file leaves the fields not yet assigned
        // as they were; loadMenuImages behaves the same.
        try
        {
            logoImage = Image.createImage("/logo.png");
            logoImage1 = Image.createImage("/logo1.png");
            logoImage2 = Image.createImage("/logo2.png");
        }
        catch (Exception exception)
        {
        }
    }

    private void releaseLogoImages()
    {
        // Called once after the splash delay; dropping the references lets the collector reclaim
        // the images.
        logoImage = null;
        logoImage1 = null;
        logoImage2 = null;
    }

    /********************************************************************/
    private void loadMenuImages()
    { //菜单
        try
        {
            // Loaded when the menu appears and released when a level starts, so the menu images
            // are held only while the menu is up.
            menuBackground = Image.createImage("/menu.png");
            menuItems = Image.createImage("/menu_items.png");
            arrowImage = Image.createImage("/arrow.png");
        }
        catch (Exception exception)
        {
        }
    }

    private void releaseMenuImages()
    {
        // The menu handlers set hideScreen before calling this, so drawMenu paints black rather
        // than using these fields.
        menuBackground = null;
        menuItems = null;
        arrowImage = null;
    }

    /********************************************************************/
    private void loadMapImages(int oldLevel, int newLevel)
    {
        //新旧地图使用同一组图片时不用重新读入
        if (oldLevel >= 0 && oldLevel <= 1 && newLevel >= 0 && newLevel <= 1 || oldLevel >= 2 && oldLevel <= 6 && newLevel >= 2 && newLevel <= 6
                || oldLevel >= 7 && oldLevel <= 8 && newLevel >= 7 && newLevel <= 8)
        {
            // Moving within one band keeps what is loaded, e.g. (0, 1), (3, 6) or (7, 8) return
            // here. oldLevel -1 never matches, so it always loads the common set and the new band
            // without releasing a band, which is how callers reload after releaseMapImages.
            return;
        }
        try
        {
            // The first switch releases the old band (or, for -1, loads the common set) and the
            // second loads the new band; (1, 2), for example, drops the host and furniture images
            // and loads the house, mailbox, tree, little cat, car and guard images.
            switch (oldLevel)
            {
                case -1:
                    mapTiles = Image.createImage("/mapunit.png");
                    odieImage = Image.createImage("/odie.png");
                    garfieldImage = Image.createImage("/garfeild.png");
                    exitImage = Image.createImage("/exit.png");
                    yesNoImage = Image.createImage("/yesno.png");
                    headImage = Image.createImage("/head.png");
                    break;

                case 0:
                case 1:
                    hostImage = null;
                    sleepImage = null;
                    furnitureImage = null;
                    deskImage = null;
                    effectImage = null;
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    houseImage = null;
                    mailboxImage = null;
                    treeImage = null;
                    littleCatImage = null;
                    carImage = null;
                    guardImage = null;
                    break;

                case 7:
                case 8:
                    guardImage = null;
                    wallImage = null;
                    littleImage = null;
                    dogImage = null;
                    catImage = null;
                    keyImage = null;
                    break;

                default:
                    break;
            }

            switch (newLevel)
            {
                case 0:
                case 1:
                    hostImage = Image.createImage("/host.png");
                    sleepImage = Image.createImage("/garfeild_sleep.png");
                    furnitureImage = Image.createImage("/furniture.png");
                    deskImage = Image.createImage("/desk.png");
                    effectImage = Image.createImage("/efect1.png");
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    houseImage = Image.createImage("/house.png");
                    mailboxImage = Image.createImage("/mailbox.png");
                    treeImage = Image.createImage("/tree.png");
                    littleCatImage = Image.createImage("/little_cat.png");
                    carImage = Image.createImage("/car.png");
                    guardImage = Image.createImage("/guard.png");
                    break;

                case 7:
                case 8:
                    guardImage = Image.createImage("/guard.png");
                    wallImage = Image.createImage("/wall.png");
                    littleImage = Image.createImage("/little.png");
                    dogImage = Image.createImage("/dog.png");
                    catImage = Image.createImage("/cat.png");
                    keyImage = Image.createImage("/key.png");
                    break;

                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // A failed load is only printed; the fields loaded before the failure keep their
            // images and the rest stay as they were.
            System.out.println("e2");
        }
    }

    private void releaseMapImages()
    {
        // Drops the common set and most band images before a fight or a fade capture; dogImage,
        // catImage, littleImage and keyImage are kept. Callers restore the rest with
        // loadMapImages(-1, levelIndex).
        mapTiles = null;
        wallImage = null;
        furnitureImage = null;
        houseImage = null;
        mailboxImage = null;
        treeImage = null;
        garfieldImage = null;
        odieImage = null;
        littleCatImage = null;
        carImage = null;
        hostImage = null;
        guardImage = null;
        sleepImage = null;
        deskImage = null;
        exitImage = null;
        yesNoImage = null;
        headImage = null;
        effectImage = null;
    }

    /********************************************************************/
    private void loadFightImages(int type)
    {
        try
        {
            fightBackImage = Image.createImage("/fight_back.png");
            fightItemsImage = Image.createImage("/fight_items.png");
            fightGarfImage = Image.createImage("/fight_garf.png");
            effectImage2 = Image.createImage("/efect.png");
            gameOverImage = Image.createImage("/gameover.png");

            // Each fight starts on enemy row 1 with the menu shown; fightCursor and garfHealth are
            // not set here, so they carry over from before. A load failure jumps past the stats
            // below.
            enemyFrames = 1;
            fightMenuShown = true;
            Random rand = new Random();
            // Stats per type, as damage to garf per hit and enemy health: 0 gives 15 and 80, 1
            // gives 20 and 70, 2 gives 12 and 140 or 25 and 90, 3 gives 20 and 120 or 30 and 100.
            switch (type)
            {
                case 0:
                    enemyImage = Image.createImage("/fight_odie.png");
                    playerDamage = 15;
                    enemyHealth = 80;
                    break;

                case 1:
                    enemyImage = Image.createImage("/fight_cat1.png");
                    playerDamage = 20;
                    enemyHealth = 70;
                    break;

                case 2: //猫，随机为强弱两种
                    playerDamage = 12;
                    enemyHealth = 140;
                    // The low bit of a random int picks the strong variant about half the time; it
                    // uses the image's second row and earns a better reward in tick.
                    if ((rand.nextInt() & 1) > 0)
                    {
                        enemyFrames++;
                        playerDamage = 25;
                        enemyHealth = 90;
                    }
                    enemyImage = Image.createImage("/fight_cat.png");
                    break;

                case 3: //狗，随机为强弱两种
                    playerDamage = 20;
                    enemyHealth = 120;
                    if ((rand.nextInt() & 1) > 0)
                    {
                        enemyFrames++;
                        playerDamage = 30;
                        enemyHealth = 100;
                    }
                    enemyImage = Image.createImage("/fight_dog.png");
                    break;

                default:
                    break;
            }
            // Taken after the switch so the enemy bar starts full whatever health the type set.
            enemyMaxHealth = enemyHealth;
        }
        catch (Exception e)
        {
        }
    }

    private void releaseFightImages(int type)
    {
        // type is not used; every fight image is dropped.
        fightBackImage = null;
        fightItemsImage = null;
        fightGarfImage = null;
        enemyImage = null;
        effectImage2 = null;
        gameOverImage = null;
    }

    //截取当前画面用于渐变
    private void captureScreen()
    {
        // Renders drawScene into an off-screen 128×128 image and copies its pixels into
        // screenPixels. The scene must be drawn before releaseMapImages frees the map images;
        // callers reload them with loadMapImages(-1, levelIndex) after the fade.
        fadeLevel = 0;
        Image fadeImg = DirectUtils.createImage(128, 128, 0x00000000);
        Graphics fadeGfx = fadeImg.getGraphics();
        drawScene(fadeGfx);
        releaseMapImages();
        fadeGfx.setClip(0, 0, 128, 128);
        DirectGraphics fadeDG = DirectUtils.getDirectGraphics(fadeGfx);
        screenPixels = new short[128 * 128];
        // TYPE_USHORT_444_RGB packs each pixel as three 4-bit colour fields in the low 12 bits of
        // a short, which drawFade scales field by field.
        fadeDG.getPixels(screenPixels, 0, 128, 0, 0, 128, 128, DirectGraphics.TYPE_USHORT_444_RGB);
        fadeGfx = null;
        fadeDG = null;
        fadeImg = null;
        System.gc();
    }

    private void drawFade(Graphics gfx)
    {
        // Without a snapshot this paint draws nothing.
        if (screenPixels == null)
        {
            return;
        }
        // A new 32 KB array is built on every paint: each 4-bit field is multiplied by fadeLevel /
        // fadeMax, so 15 at fadeLevel 8 becomes 15 × 8 / 20 = 6, and all three fields scale alike
        // so only brightness changes.
        short[] fadedPixels = new short[128 * 128];
        for (int i = 0; i < fadedPixels.length; i++)
        {
            int r = (screenPixels[i] & 0xf) * fadeLevel / fadeMax;
            int g = (screenPixels[i] >> 4 & 0xf) * fadeLevel / fadeMax;
            int b = (screenPixels[i] >> 8 & 0xf) * fadeLevel / fadeMax;
            fadedPixels[i] = (short) (r | g << 4 | b << 8);
        }
        DirectGraphics fadedDG = DirectUtils.getDirectGraphics(gfx);
        // drawPixels writes the whole 128×128 block from offset 0 with scan length 128 and no
        // transparency.
        fadedDG.drawPixels(fadedPixels, false, 0, 128, 0, 0, 128, 128, 0, DirectGraphics.TYPE_USHORT_444_RGB);
        fadedPixels = null;
        fadedDG = null;
        System.gc();
    }

    /********************************************************************/
    public void run()
    {
        // The splash is shown and held for 1.5 s before anything else runs; keys pressed meanwhile
        // only set lastKey and keyPending.
        repaint();
        serviceRepaints();
        try
        {
            Thread.sleep(1500);
        }
        catch (Exception exception)
        {
        }
        splashFrame++;
        releaseLogoImages();
        // Reads the checkpoint that continue will use and the sound setting, then drops the store.
        saveManager = new SaveData();
        checkpoint = saveManager.getLevel();
        // soundOn keeps the saved setting. The menu changes SoundManager.enabled directly, and the
        // setting is written back only when the two differ.
        if (saveManager.getSound() > 0)
        {
            soundOn = true;
        }
        else
        {
            soundOn = false;
        }
        saveManager = null;
        // SoundManager.enabled starts as the saved setting; the menu's sound rows change it later.
        SoundManager.getInstance().enabled = soundOn;

        try
        {
            Thread.sleep(800);
        }
        catch (Exception exception)
        {
        }
        // Menu images load only after the splash images are released, so the two sets are not held
        // together.
        loadMenuImages();

        state = STATE_MENU;
        hideScreen = false;
        repaint();
        serviceRepaints();

        // tick returns after each idle pass, so this 1 ms sleep runs once per pass; the menu
        // flicker and credits scroll count passes, not time.
        while (running)
        {
            tick();

            try
            {
                Thread.sleep(1);
            }
            catch (Exception exception)
            {
            }
        }
    }

    /**
     * One pass of the loop. With no key pending it does the idle work for the current state and
     * returns. With a key pending it dispatches the key and loops to check again, until Exit
     * clears running: the destroyed game's display would never service another repaint. Every
     * handler except the map one clears keyPending, so a held movement key keeps walking garf
     * until keyReleased clears it.
     */
    private void tick()
    {
        while (running)
        {
            if (!keyPending)
            {
                if (state == STATE_ABOUT)
                {
                    // One pixel per idle pass; at -240 the block restarts from 128.
                    if (creditsY > -240)
                    {
                        --creditsY;
                    }
                    else
                    {
                        creditsY = 128;
                    }
                    repaint();
                    serviceRepaints();
                }
                else if (state == STATE_GAME)
                {
                    handleTileEvent();
                }
                else if (state == STATE_MENU)
                {
                    frameCounter++;
                    // After 101 idle passes the arrows flip between offset 0 and 4.
                    if (frameCounter > 100)
                    {
                        frameCounter = 0;
                        if (menuFlicker == 4)
                        {
                            menuFlicker = 0;
                        }
                        else
                        {
                            menuFlicker = 4;
                        }
                        repaint();
                        serviceRepaints();
                    }
                }
                else if (state == STATE_FIGHT && screenMode != MODE_RESULT && screenMode != MODE_END)
                {
                    //判断战斗是否结束
                    if (garfHealth == 0)
                    {
                        // Checked on each idle pass, so a fight ends on the pass after a handler
                        // has brought a health value to 0; if both reach 0 in the same turn the
                        // loss is found first.
                        screenMode = MODE_END;
                        textBuffer = "Game Over";
                        repaint();
                        serviceRepaints();
                    }
                    else if (enemyHealth == 0)
                    {
                        //加菲猫打败敌人，显示奖励
                        screenMode = MODE_RESULT;
                        textBuffer = "";
                        // Rewards per type: 0 gives none, 1 one apple, 2 one apple for the normal
                        // cat or one fishCount item for the strong, 3 two apples for the normal
                        // dog or one of each for the strong. The counts have no cap.
                        switch (fightType)
                        {
                            case 0:
                                textBuffer = textBuffer + "赢了！";
                                break;

                            case 1:
                                textBuffer += "得到1苹果。";
                                appleCount++;
                                break;

                            case 2:
                                if (enemyFrames == 1)
                                {
                                    textBuffer += "得到1苹果。";
                                    appleCount++;
                                }
                                else
                                {
                                    textBuffer += "得到1猪肉卷。";
                                    fishCount++;
                                }
                                break;

                            case 3:
                                if (enemyFrames == 1)
                                {
                                    textBuffer += "得到2苹果。";
                                    appleCount += 2;
                                }
                                else
                                {
                                    textBuffer += "得到1苹果和1猪肉卷。";
                                    fishCount++;
                                    appleCount++;
                                }
                                break;

                            default:
                                break;
                        }
                        repaint();
                        serviceRepaints();
                    }

                    frameCounter++;
                    // Every 11 idle passes the idle pose steps: if both moves are equal garf's
                    // flips between 0 and 1, otherwise the enemy copies garf's, so the pair cycles
                    // (0,0), (1,0), (1,1), (0,1), (0,0) with the enemy one step behind.
                    if (frameCounter > 10)
                    {
                        frameCounter = 0;
                        if (playerMove == enemyMove)
                        {
                            if (playerMove == 0)
                            {
                                playerMove = 1;
                            }
                            else
                            {
                                playerMove = 0;
                            }
                        }
                        else
                        {
                            enemyMove = playerMove;
                        }
                        repaint();
                        serviceRepaints();
                    }
                }
                return;
            }

            //按键处理
            switch (state)
            {
                case STATE_MENU: //菜单
                    handleMenuKey(lastKey);
                    keyPending = false;
                    continue;

                case STATE_GAME: //游戏
                    handleGameKey(lastKey);
                    continue;

                case STATE_FIGHT: //战斗
                    handleFightKey(lastKey);
                    keyPending = false;
                    continue;

                case STATE_DIALOG: //对话
                    advanceStory(lastKey);
                    keyPending = false;
                    continue;

                case STATE_ABOUT: //关于
                    handleCreditsKey(lastKey);
                    keyPending = false;
                    continue;

                case STATE_HELP: //帮助
                    handleHelpKey(lastKey);
                    keyPending = false;
                    continue;

                default:
                    // STATE_LOGO and STATE_FADE have no handler, so the key is dropped.
                    keyPending = false;
                    continue;
            }
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Runs on the event thread; the loop thread picks the key up on its next tick.
        lastKey = keyCode;
        keyPending = true;
    }

    protected void keyReleased(int keyCode)
    {
        // Clears the pending key whichever key was released.
        keyPending = false;
    }

    protected void handleMenuKey(int keyCode)
    {
        switch (keyCode)
        {
            //左功能键，5为确认
            case SOFT_LEFT:
            case -5:
            case Canvas.KEY_NUM5:
                // Continue and new game play a click, blank the screen, drop the menu images and
                // save a changed sound setting before starting; new game also saves checkpoint 0
                // first, so a later continue starts from the beginning.
                switch (menuCursor)
                {
                    case 0: //继续
                        SoundManager.getInstance().play(0, 1);
                        hideScreen = true;
                        repaint();
                        serviceRepaints();
                        releaseMenuImages();
                        // Saved only if changed since it was last saved; setSound(0) when soundOn
                        // was true records that sound is now off. soundOn takes the new setting
                        // only once it is written, so a failed write is tried again next time.
                        if (soundOn != SoundManager.getInstance().enabled)
                        {
                            saveManager = new SaveData();
                            if (soundOn)
                            {
                                saveManager.setSound(0);
                            }
                            else
                            {
                                saveManager.setSound(1);
                            }
                            if (saveManager.save())
                            {
                                soundOn = SoundManager.getInstance().enabled;
                            }
                            saveManager = null;
                        }
                        // startLevel runs on this thread, including any fade and opening walk,
                        // before this handler returns.
                        startLevel(checkpoint);
                        break;

                    case 1: //新游戏
                        SoundManager.getInstance().play(0, 1);
                        hideScreen = true;
                        repaint();
                        serviceRepaints();
                        releaseMenuImages();
                        if (soundOn != SoundManager.getInstance().enabled)
                        {
                            saveManager = new SaveData();
                            if (soundOn)
                            {
                                saveManager.setSound(0);
                            }
                            else
                            {
                                saveManager.setSound(1);
                            }
                            if (saveManager.save())
                            {
                                soundOn = SoundManager.getInstance().enabled;
                            }
                            saveManager = null;
                        }
                        checkpoint = 0;
                        saveProgress(); //保存
                        startLevel(checkpoint);
                        break;

                    case 2: //帮助
                        SoundManager.getInstance().play(0, 1);
                        state = STATE_HELP;
                        helpPage = 0;
                        repaint();
                        serviceRepaints();
                        break;

                    case 3: //关闭声音
                        // Turning sound off moves the cursor onto row 4, so the same slot now
                        // offers turning it back on; row 4 does the reverse.
                        menuCursor++;
                        SoundManager.getInstance().enabled = false;
                        SoundManager.getInstance().play(0, 1);
                        repaint();
                        serviceRepaints();
                        break;

                    case 4: //打开声音
                        menuCursor--;
                        SoundManager.getInstance().enabled = true;
                        SoundManager.getInstance().play(0, 1);
                        repaint();
                        serviceRepaints();
                        break;

                    case 5: //关于
                        SoundManager.getInstance().play(0, 1);
                        state = STATE_ABOUT;
                        creditsY = 128;
                        repaint();
                        serviceRepaints();
                        break;

                    case 6: //退出
                        if (soundOn != SoundManager.getInstance().enabled)
                        {
                            saveManager = new SaveData();
                            if (soundOn)
                            {
                                saveManager.setSound(0);
                            }
                            else
                            {
                                saveManager.setSound(1);
                            }
                            if (saveManager.save())
                            {
                                soundOn = SoundManager.getInstance().enabled;
                            }
                            saveManager = null;
                        }
                        // running is cleared before destroyApp is called, so both loops end once
                        // this handler returns even if destroyApp throws.
                        running = false;
                        try
                        {
                            Game.getInstance().destroyApp(true);
                        }
                        catch (Exception exception)
                        {
                        }
                        break;

                    default:
                        break;
                }
                break;

            //下一项
            case RIGHT:
            case DOWN:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                SoundManager.getInstance().play(1, 1);
                // Moving down skips the sound row that does not apply: from 2 it goes to 4 with
                // sound off and to 3 with sound on, and from 3 straight to 5; past 6 it wraps to
                // 0.
                if (menuCursor < 6)
                {
                    if (menuCursor == 2 && !SoundManager.getInstance().enabled || menuCursor == 3)
                    {
                        menuCursor++;
                    }
                    menuCursor++;
                }
                else
                {
                    menuCursor = 0; //到头，切回第一个
                }
                repaint();
                serviceRepaints();
                break;

            //上一项
            case LEFT:
            case UP:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                SoundManager.getInstance().play(1, 1);
                if (menuCursor > 0)
                {
                    // Moving up mirrors that: from 5 it goes to 3 with sound on and to 4 with
                    // sound off, and from 4 straight to 2; below 0 it wraps to 6.
                    if (menuCursor == 5 && SoundManager.getInstance().enabled || menuCursor == 4)
                    {
                        menuCursor--;
                    }
                    menuCursor--;
                }
                else
                {
                    menuCursor = 6; //到头，切回最后
                }
                repaint();
                serviceRepaints();
                break;

            default:
                break;
        }
    }

    protected void handleCreditsKey(int keyCode)
    {
        // Either soft key, select or 5 leaves the credits; the credits are opened from the menu
        // without releasing its images, so nothing needs reloading.
        switch (keyCode)
        {
            case -7:
            case SOFT_LEFT:
            case -5:
            case Canvas.KEY_NUM5:
                state = STATE_MENU;
                repaint();
                serviceRepaints();
                break;

            default:
                break;
        }
    }

    protected void handleHelpKey(int keyCode)
    {
        // Only -7 leaves help; 8 or down and 2 or up turn between pages 0 and 1 and stop at the
        // ends.
        switch (keyCode)
        {
            case -7:
                state = STATE_MENU;
                repaint();
                serviceRepaints();
                break;

            case DOWN: //下一页
            case Canvas.KEY_NUM8:
                if (helpPage < 1)
                {
                    helpPage++;
                }
                repaint();
                serviceRepaints();
                break;

            case UP: //上一页
            case Canvas.KEY_NUM2:
                if (helpPage > 0)
                {
                    helpPage--;
                }
                repaint();
                serviceRepaints();
                break;

            default:
                break;
        }
    }

    protected void handleGameKey(int keyCode)
    {
        // Order matters: scripted mode drops every key, the end screen returns to the menu on any
        // key, and an open message is closed by any key before the key means anything else.
        if (screenMode == MODE_SCRIPT)
        {
            keyPending = false;
            return;
        }
        if (screenMode == MODE_END) //结束
        {
            // Nothing is saved here; continue starts from the last saved checkpoint.
            releaseMapImages();
            loadMenuImages();
            state = STATE_MENU;
            hideScreen = false;
            repaint();
            serviceRepaints();
            keyPending = false;
            return;
        }

        if (messageShown)
        {
            messageShown = false;
            repaint();
            serviceRepaints();
            keyPending = false;
            return;
        }

        switch (keyCode)
        {
            // -7 puts up the yes/no bar, and pressing it while the bar is up returns to play.
            case -7: //退出确认
                if (screenMode == MODE_PLAY)
                {
                    screenMode = MODE_EXIT_CONFIRM;
                }
                else
                {
                    screenMode = MODE_PLAY;
                }
                keyPending = false;
                repaint();
                serviceRepaints();
                break;

            //左功能键(5)
            case SOFT_LEFT:
            case -5:
            case Canvas.KEY_NUM5:
            {
                // Garf's cell from his pixel corner, e.g. (34, 49) gives column 2, row 3.
                int garfCol = (garfX - 4) / 15;
                int garfRow = (garfY - 4) / 15;
                // Confirming the exit bar drops the map images and returns to the menu without
                // saving.
                if (screenMode == MODE_EXIT_CONFIRM)
                {
                    releaseMapImages();
                    loadMenuImages();
                    state = STATE_MENU;
                    hideScreen = false;
                    repaint();
                    serviceRepaints();
                }
                else if (pendingTile == eventCode)
                {
                    // eventCode is lowered before the event runs so the same cell cannot fire
                    // twice; an event's dialog opens at textIndex + 1, the first line after the
                    // previous block's null.
                    eventCode--;
                    switch (pendingTile)
                    {
                        case -108:
                            odieFrame = 9;
                            garfFrame = 7;
                            repaint();
                            serviceRepaints();
                            state = STATE_DIALOG;
                            dialogIndex = 0;
                            textIndex++;
                            break;

                        case -106:
                            // The -106 event has no dialog: it sets row 0, column 0 to -1 and arms
                            // the next event, -107, at row 6, column 0, which handleTileEvent
                            // fires when garf steps there.
                            garfFrame = 5;
                            mapGrid[0][0] = -1;
                            mapGrid[6][0] = -107;
                            break;

                        case -105:
                        case -104:
                            garfFrame = 5;
                            repaint();
                            serviceRepaints();
                            state = STATE_DIALOG;
                            dialogIndex = 0;
                            textIndex++;
                            break;

                        case -101:
                            // In the -101 event garf's column picks the poses: in column 0 garf
                            // takes frame 9 and the host frame 4, otherwise garf takes frame 7 and
                            // the host frame 6.
                            if (garfCol == 0)
                            {
                                garfFrame = 9;
                                hostFrame = 4;
                            }
                            else
                            {
                                garfFrame = 7;
                                hostFrame = 6;
                            }
                            repaint();
                            serviceRepaints();
                            state = STATE_DIALOG;
                            dialogIndex = 2;
                            textIndex++;
                            break;

                        case -100:
                            // The cell garf stood on gets back its value before placeGarf moves
                            // him to row 3, column 2, because placeGarf writes only the new cell;
                            // pendingTile is not refreshed here.
                            mapGrid[garfRow][garfCol] = pendingTile;
                            placeGarf(3, 2, 5, 1);
                            repaint();
                            serviceRepaints();
                            state = STATE_DIALOG;
                            dialogIndex = 0;
                            textIndex++;
                            break;

                        default:
                            break;
                    }
                    repaint();
                    serviceRepaints();
                }
                else if (pendingTile >= -206 && pendingTile <= -201)
                {
                    // Message cells -206 to -201 need the select key; the box stays until the next
                    // key.
                    messageShown = true;
                    repaint();
                    serviceRepaints();
                }
                keyPending = false;
                break;
            }

            case RIGHT:
            case Canvas.KEY_NUM6:
                // Moves happen only in play mode; with the exit bar up the key does nothing, and
                // since this branch leaves keyPending set, tick keeps passing a held key back here
                // until it is released.
                if (screenMode == MODE_PLAY)
                {
                    moveGarf(DIR_RIGHT);
                }
                break;

            case LEFT:
            case Canvas.KEY_NUM4:
                if (screenMode == MODE_PLAY)
                {
                    moveGarf(DIR_LEFT);
                }
                break;

            case DOWN:
            case Canvas.KEY_NUM8:
                if (screenMode == MODE_PLAY)
                {
                    moveGarf(DIR_DOWN);
                }
                break;

            case UP:
            case Canvas.KEY_NUM2:
                if (screenMode == MODE_PLAY)
                {
                    moveGarf(DIR_UP);
                }
                break;

            default:
                keyPending = false;
                break;
        }
    }

    protected void advanceStory(int keyCode)
    {
        if (dialogLines[textIndex] != null && dialogLines[textIndex + 1] != null)
        {
            textIndex++;
        }
        textIndex++; //下一句
        if (dialogLines[textIndex] == null) //一段对话结束
        {
            // Each case is the index of a block's closing null. Cases that go on to another block
            // set dialogIndex and step past the null; cases that hand back to the map leave
            // textIndex on the null, and the next event's textIndex++ opens the following block.
            // keyCode is not read, so any key turns the page.
            switch (textIndex) //决定下步流程
            {
                case 3:
                    showOdie = true;
                    odieX = 109;
                    odieY = 109;
                    odieDir = DIR_LEFT;
                    odieFrame = 7;
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    // Setting state to STATE_GAME for the walk makes every pause inside
                    // moveTogether repaint the map, so the walk is seen; the dialog state returns
                    // only when the walk is done. The other scripted cases below use the same
                    // pattern.
                    for (int i = 0; i < introRoute.length; i++)
                    {
                        moveTogether(introRoute[i], introRoute[i], false, true);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 1;
                    textIndex++;
                    break;

                // Cases that only set dialogIndex and step past the null change the speaker for
                // the next block with no change on the map.
                case 5:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 8:
                    dialogIndex = 1;
                    textIndex++;
                    break;

                case 10:
                    state = STATE_GAME;
                    // The same route walked backwards with opposite directions returns odie to
                    // where he started.
                    for (int i = introRoute.length - 1; i >= 0; i--)
                    {
                        moveTogether(oppositeDir(introRoute[i]), oppositeDir(introRoute[i]), false, true);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 19:
                    state = STATE_GAME;
                    showOdie = false;
                    garfAwake = true;
                    // Garf leaves the bed, the -2 exit opens and play resumes with garf at row 0,
                    // column 1.
                    storyFlags[0] = true;
                    resetPosition();
                    break;

                case 21:
                    dialogIndex = 2;
                    textIndex++;
                    break;

                case 23:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 25:
                    // Clears row 2, column 2 and shows the host standing at row 3, column 3 as
                    // cell 82; the repaint under STATE_GAME draws the change before the next
                    // dialog.
                    mapGrid[2][2] = 0;
                    showHost = true;
                    hostX = 49;
                    hostY = 49;
                    mapGrid[3][3] = 82;
                    hostFrame = 2;
                    garfFrame = 9;
                    state = STATE_GAME;
                    repaint();
                    serviceRepaints();
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 28:
                    dialogIndex = 2;
                    textIndex++;
                    break;

                case 31:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    // moveHost walks the host right four and down four cells, moving his 82 mark
                    // as he goes; the walk ends on row 7, column 7, an exit cell in levels 0 and
                    // 1, and moveHost marks only -1 cells, so no 82 is left once he is hidden.
                    for (int i = 0; i < houseSteps.length; i++)
                    {
                        moveHost(houseSteps[i]);
                    }
                    showHost = false;
                    repaint();
                    serviceRepaints();
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 34:
                    // Clears row 3, column 2, puts garf at row 3, column 3 facing down and hands
                    // control back.
                    mapGrid[3][2] = 0;
                    placeGarf(3, 3, 2, 0);
                    state = STATE_GAME;
                    screenMode = MODE_PLAY;
                    break;

                case 37:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 40:
                    dialogIndex = 2;
                    textIndex++;
                    break;

                case 43:
                    screenMode = MODE_SCRIPT;
                    // Places object 10 at row 4, column 1 for the scene; break 54 clears it again
                    // before the fight.
                    hostFrame = 2;
                    garfFrame = 2;
                    mapGrid[4][1] = 10;
                    state = STATE_GAME;
                    repaint();
                    serviceRepaints();
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 47:
                    showOdie = true;
                    odieX = 109;
                    odieY = 109;
                    odieFrame = 7;
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    for (int i = 0; i < secondRoute.length; i++)
                    {
                        moveTogether(secondRoute[i], secondRoute[i], false, true);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 1;
                    textIndex++;
                    break;

                case 49:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 54:
                    // The map images are dropped before the fight images load, and the type 0
                    // fight starts; after a win handleFightKey opens the next dialog block.
                    mapGrid[4][1] = 0;
                    releaseMapImages();
                    fightType = 0;
                    loadFightImages(fightType);
                    state = STATE_FIGHT;
                    break;

                case 57:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    for (int i = 0; i < secondRoute.length; i++)
                    {
                        moveTogether(oppositeDir(secondRoute[i]), oppositeDir(secondRoute[i]), false, true);
                    }
                    // storyFlags[2] opens the -4 exit.
                    showOdie = false;
                    storyFlags[2] = true;
                    screenMode = MODE_PLAY;
                    // Setting pendingTile makes the cell garf stands on turn into -201 when he
                    // leaves it, and a second -201 goes at row 3, column 0, or at column 2 when
                    // garf is on column 0; select on either shows the -201 message.
                    pendingTile = -201;
                    if (mapGrid[3][0] != 80)
                    {
                        mapGrid[3][0] = -201;
                    }
                    else
                    {
                        mapGrid[3][2] = -201;
                    }
                    break;

                case 59:
                    dialogIndex = 1;
                    textIndex++;
                    break;

                case 61:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 65:
                    dialogIndex = 1;
                    textIndex++;
                    break;

                case 67:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 70:
                    releaseMapImages();
                    fightType = 1;
                    loadFightImages(fightType);
                    state = STATE_FIGHT;
                    break;

                case 79:
                    state = STATE_GAME;
                    garfFrame = 7;
                    repaint();
                    serviceRepaints();
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 82: //打狗队的车开来
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    carX = 124;
                    carY = 76;
                    showCar = true;
                    garfFrame = 9;
                    // The car enters 12 × 5 = 60 pixels, from x 124 to 64, repainting at each
                    // step.
                    for (int i = 0; i < 12; i++)
                    {
                        carX -= 5;
                        pause(stepDelay);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 85: //欧迪被抓走
                    state = STATE_GAME;
                    // Garf walks catRoute's entries 9 down to 2 reversed, the guard walks out and
                    // back with odie, and garf walks entries 2 to 7 again; moveGarf walks without
                    // checks here because screenMode is still MODE_SCRIPT from break 82.
                    for (int i = 9; i > 1; i--)
                    {
                        moveGarf(oppositeDir(catRoute[i]));
                    }
                    garfFrame = 2;
                    pause(90);
                    guardWithOdie = false;
                    showGuard = true;
                    guardX = 49;
                    guardY = 94;
                    guardFrame = 1;
                    for (int i = 0; i < carSteps.length; i++)
                    {
                        moveGuard(carSteps[i], guardWithOdie, false);
                    }
                    guardWithOdie = true;
                    for (int i = carSteps.length - 1; i >= 0; i--)
                    {
                        moveGuard(oppositeDir(carSteps[i]), guardWithOdie, false);
                    }
                    showOdie = false;
                    showGuard = false;
                    pause(90);
                    for (int i = 2; i < 8; i++)
                    {
                        moveGarf(catRoute[i]);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 90: //车开走
                    state = STATE_GAME;
                    // The car moves a further 24 × 5 = 120 pixels left, from 64 to -56, off the
                    // screen; then the -7 exit opens and the checkpoint is raised and saved.
                    for (int i = 0; i < 24; i++)
                    {
                        carX -= 5;
                        pause(stepDelay);
                    }
                    showCar = false;
                    storyFlags[5] = true;
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    checkpoint++;
                    saveProgress(); //保存
                    break;

                // Breaks 98 and 101 only hand control back to the map, leaving textIndex on the
                // null.
                case 98:
                    state = STATE_GAME;
                    screenMode = MODE_PLAY;
                    break;

                case 101:
                    state = STATE_GAME;
                    screenMode = MODE_PLAY;
                    break;

                case 106:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 113:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    for (int i = 0; i < garfRoute.length; i++)
                    {
                        moveGarf(garfRoute[i]);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 124:
                    state = STATE_GAME;
                    // Object 10 stands at row 5, column 1 until break 134 clears it; break 134
                    // also opens the -4 exit again.
                    mapGrid[5][1] = 10;
                    screenMode = MODE_PLAY;
                    break;

                case 134:
                    state = STATE_GAME;
                    mapGrid[5][1] = 0;
                    storyFlags[2] = true;
                    screenMode = MODE_PLAY;
                    break;

                case 136:
                    dialogIndex = 5;
                    textIndex++;
                    break;

                case 139:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 141:
                    dialogIndex = 5;
                    textIndex++;
                    break;

                case 144:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 148:
                    dialogIndex = 5;
                    textIndex++;
                    break;

                case 151:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 156:
                    state = STATE_GAME;
                    break;

                case 161:
                    // Puts the key, object 17, at row 0, column 0 and closes the -17 exit.
                    mapGrid[0][0] = 17;
                    storyFlags[15] = false;
                    state = STATE_GAME;
                    break;

                case 163:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    // The guard walks guardSteps backwards carrying garf; moveGuard moves garf
                    // only in pixels, so placeGarf then writes him into mapGrid at row 3, column
                    // 5, and pendingTile is reset because the value under him there was never
                    // saved.
                    for (int i = guardSteps.length - 1; i >= 0; i--)
                    {
                        moveGuard(oppositeDir(guardSteps[i]), false, true);
                    }
                    showGuard = false;
                    placeGarf(3, 5, 5, 2);
                    pendingTile = -1;
                    repaint();
                    serviceRepaints();
                    for (int i = 0; i < dogRoute.length; i++)
                    {
                        moveTogether(dogRoute[i], dogRoute[i], false, true);
                    }
                    garfFrame = 7;
                    repaint();
                    serviceRepaints();
                    state = STATE_DIALOG;
                    dialogIndex = 1;
                    textIndex++;
                    break;

                case 165:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 168:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    for (int i = dogRoute.length - 1; i >= 0; i--)
                    {
                        // Odie retraces dogRoute; the little cat's direction, 0, is ignored
                        // because its flag is false.
                        moveTogether(0, oppositeDir(dogRoute[i]), false, true);
                    }
                    // The little cat then runs littleCatRoute, two cells right, with runFrames.
                    for (int i = 0; i < littleCatRoute.length; i++)
                    {
                        moveLittleCat(littleCatRoute[i]);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 170:
                    dialogIndex = 6;
                    textIndex++;
                    break;

                case 176:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 179:
                    dialogIndex = 6;
                    textIndex++;
                    break;

                case 181:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 185:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    for (int i = littleCatRoute.length - 1; i >= 0; i--)
                    {
                        moveLittleCat(oppositeDir(littleCatRoute[i]));
                    }
                    screenMode = MODE_PLAY;
                    break;

                case 190:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    // Starts from index 1, skipping garfRoute's first left step.
                    for (int i = 1; i < garfRoute.length; i++)
                    {
                        moveGarf(garfRoute[i]);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 194: //渐暗再渐亮
                    // Snapshot first, then darken from 20 to 0 in six repaints, hold black for a
                    // second and brighten back; the map images that captureScreen released are
                    // loaded again before the guard scene plays.
                    captureScreen();
                    state = STATE_FADE;
                    fadeLevel = fadeMax;
                    for (int i = 0; i < 6; i++)
                    {
                        repaint();
                        serviceRepaints();
                        fadeLevel -= fadeMax / 5;
                    }
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                    }
                    fadeLevel = 0;
                    for (int i = 0; i < 6; i++)
                    {
                        repaint();
                        serviceRepaints();
                        fadeLevel += fadeMax / 5;
                    }
                    screenPixels = null;
                    System.gc();
                    loadMapImages(-1, levelIndex);

                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    guardFrame = 9;
                    // The guard enters at row 6, column 0 and walks four cells right; the gate
                    // opens while odie is set at (79, 94), then closes, and the guard leads odie
                    // along dogSteps before both are hidden.
                    guardX = 4;
                    guardY = 94;
                    showGuard = true;
                    for (int i = 0; i < 4; i++)
                    {
                        moveGuard(DIR_RIGHT, false, false);
                    }
                    gateOpen = true;
                    pause(500);
                    odieFrame = 7;
                    odieX = 79;
                    odieY = 94;
                    gateOpen = false;
                    pause(500);
                    for (int i = 0; i < dogSteps.length; i++)
                    {
                        moveGuard(dogSteps[i], true, false);
                    }
                    showOdie = false;
                    showGuard = false;
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 198:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    for (int i = 1; i < garfRoute.length; i++)
                    {
                        moveGarf(garfRoute[i]);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 200:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    // The little cat runs right two cells and back, twice.
                    for (int j = 0; j < 2; j++)
                    {
                        for (int i = 0; i < littleCatRoute.length; i++)
                        {
                            moveLittleCat(littleCatRoute[i]);
                        }
                        for (int i = littleCatRoute.length - 1; i >= 0; i--)
                        {
                            moveLittleCat(oppositeDir(littleCatRoute[i]));
                        }
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 6;
                    textIndex++;
                    break;

                case 202:
                    state = STATE_GAME;
                    garfFrame = 2;
                    repaint();
                    serviceRepaints();
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 204:
                    dialogIndex = 6;
                    textIndex++;
                    break;

                case 208:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 210:
                    state = STATE_GAME;
                    // Shows littleImage at its fixed place and switches to portrait 7.
                    showLittle = true;
                    repaint();
                    serviceRepaints();
                    state = STATE_DIALOG;
                    dialogIndex = 7;
                    textIndex++;
                    break;

                case 212:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 214:
                    dialogIndex = 7;
                    textIndex++;
                    break;

                case 217:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 223: //逃出打狗队
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    // With the gate open, garf and the four animals are set in a block beside it,
                    // the -17 exit opens, the gate closes and the group moves four cells left
                    // together; pendingTile -17 then takes the exit on the next idle pass.
                    gateOpen = true;
                    showLittle = false;
                    pause(500);

                    placeGarf(7, 4, 7, 2);
                    littleCatX = 79;
                    littleCatY = 94;
                    littleCatFrame = 4;
                    hostX = 79;
                    hostY = 109;
                    hostFrame = 4;
                    dogX = 94;
                    dogY = 94;
                    dogFrame = 4;
                    dog2X = 94;
                    dog2Y = 109;
                    dog2Frame = 4;
                    storyFlags[15] = true;

                    gateOpen = false;
                    pause(500);

                    for (int i = 0; i < 4; i++)
                    {
                        moveGroup(DIR_LEFT, false);
                    }
                    screenMode = MODE_PLAY;
                    pendingTile = -17;
                    break;

                case 225:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    for (int i = 0; i < 4; i++)
                    {
                        // moveGroup moves pixel positions only, so mapGrid is not updated while
                        // the group walks; the exit that follows reloads the grid.
                        moveGroup(DIR_LEFT, true);
                    }
                    state = STATE_DIALOG;
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 227:
                    state = STATE_GAME;
                    screenMode = MODE_SCRIPT;
                    showGuard = false;
                    for (int i = 4; i < 6; i++)
                    {
                        moveGroup(DIR_LEFT, true);
                    }
                    screenMode = MODE_PLAY;
                    // pendingTile -15 takes the -15 exit on the next idle pass, as -17 did at
                    // break 223.
                    pendingTile = -15;
                    break;

                case 234:
                    dialogIndex = 0;
                    textIndex++;
                    break;

                case 237:
                    dialogIndex = 1;
                    textIndex++;
                    break;

                case 239: //结局
                    // The ending only fades out, then reloads the map images and shows the
                    // MODE_END screen, where the next key returns to the menu.
                    captureScreen();
                    state = STATE_FADE;
                    fadeLevel = fadeMax;
                    for (int i = 0; i < 6; i++)
                    {
                        repaint();
                        serviceRepaints();
                        fadeLevel -= fadeMax / 5;
                    }
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                    }
                    screenPixels = null;
                    System.gc();
                    loadMapImages(-1, levelIndex);

                    state = STATE_GAME;
                    screenMode = MODE_END;
                    repaint();
                    serviceRepaints();
                    break;

                default:
                    break;
            }
        }
        // Repaints whatever the new state is, the next dialog page or the map.
        repaint();
        serviceRepaints();
    }

    protected void handleFightKey(int keyCode)
    {
        // A lost fight goes back to the menu with no save, so continue restarts from the last
        // checkpoint.
        if (screenMode == MODE_END) //战败
        {
            releaseFightImages(fightType);
            loadMenuImages();
            state = STATE_MENU;
            hideScreen = false;
            repaint();
            serviceRepaints();
            return;
        }
        // A won fight brings the map images back; eventCode -104 or lower counts as a random
        // street fight, and play simply resumes.
        if (screenMode == MODE_RESULT) //战胜，返回地图
        {
            releaseFightImages(fightType);
            loadMapImages(-1, levelIndex);
            state = STATE_GAME;
            repaint();
            serviceRepaints();
            if (eventCode <= -104)
            {
                screenMode = MODE_PLAY;
                return;
            }

            switch (fightType)
            {
                case 0:
                    state = STATE_DIALOG;
                    dialogIndex = 2;
                    textIndex++;
                    repaint();
                    serviceRepaints();
                    break;

                case 1:
                    // After the type 1 fight odie and the little cat walk off along odieRoute,
                    // storyFlags[4] opens the -6 exit, and the same flag stops the level 2 entry
                    // scene from playing again.
                    for (int i = 0; i < odieRoute.length; i++)
                    {
                        if (i < 3)
                        {
                            moveTogether(odieRoute[i + 3], odieRoute[i], true, true);
                        }
                        else
                        {
                            showLittleCat = false;
                            moveTogether(odieRoute[i], odieRoute[i], true, true);
                        }
                    }
                    showLittleCat = false;
                    showOdie = false;
                    storyFlags[4] = true;
                    screenMode = MODE_PLAY;
                    repaint();
                    serviceRepaints();
                    break;

                default:
                    break;
            }
            return;
        }

        switch (keyCode)
        {
            case -7: //从道具返回
                // -7 only acts in the item list, returning to the main options with the cursor on
                // items.
                switch (fightCursor)
                {
                    case 4:
                    case 5:
                        fightCursor = 2;
                        fightMenuShown = true;
                        repaint();
                        serviceRepaints();
                        break;

                    default:
                        break;
                }
                break;

            case SOFT_LEFT:
            case -5:
            case Canvas.KEY_NUM5:
            {
                // The menu is hidden while a turn plays out; each branch shows it again except a
                // winning attack, which returns with it hidden and lets tick show the result.
                fightMenuShown = false;
                // Base damage 20; at full rage, 90, it triples to 60 and rage resets. From rage 0,
                // the hits taken after two attacks bring it to 60 then 90, so the third attack
                // deals 60.
                int dv = 20;
                switch (fightCursor)
                {
                    case 0: //攻击
                        playerMove = 3;
                        enemyMove = 2;
                        if (rage >= 90)
                        {
                            dv *= 3;
                            rage = 0;
                        }
                        // Health never goes below 0, so tick's == 0 test catches the win.
                        if (enemyHealth > dv)
                        {
                            enemyHealth -= dv;
                        }
                        else
                        {
                            enemyHealth = 0;
                        }
                        pause(500);
                        if (enemyHealth <= 0)
                        {
                            return;
                        }
                        playerMove = 0;
                        enemyMove = 0;
                        // Four 100 ms idle steps before the counterattack, with the same
                        // alternation tick uses.
                        for (int i = 0; i < 4; i++)
                        {
                            if (playerMove == enemyMove)
                            {
                                if (playerMove == 0)
                                {
                                    playerMove = 1;
                                }
                                else
                                {
                                    playerMove = 0;
                                }
                            }
                            else
                            {
                                enemyMove = playerMove;
                            }
                            pause(100);
                        }
                        // A non-winning attack is always answered with a hit for playerDamage, and
                        // garf gains 60 rage, capped at 90.
                        playerMove = 2;
                        enemyMove = 3;
                        if (garfHealth > playerDamage)
                        {
                            garfHealth -= playerDamage;
                        }
                        else
                        {
                            garfHealth = 0;
                        }
                        if (rage + 60 < 90)
                        {
                            rage += 60;
                        }
                        else
                        {
                            rage = 90;
                        }
                        pause(500);
                        enemyMove = 0;
                        playerMove = 0;
                        fightMenuShown = true;
                        break;

                    case 1: //防守
                        playerMove = 0;
                        enemyMove = 0;
                        // Defending skips garf's attack: the enemy bobs four times, then hits for
                        // a third of playerDamage rounded down (20 gives 6), and rage rises by 30.
                        for (int i = 0; i < 4; i++)
                        {
                            if (enemyMove == 0)
                            {
                                enemyMove = 1;
                            }
                            else
                            {
                                enemyMove = 0;
                            }
                            pause(100);
                        }
                        playerMove = 2;
                        enemyMove = 3;
                        if (garfHealth > playerDamage / 3)
                        {
                            garfHealth -= playerDamage / 3;
                        }
                        else
                        {
                            garfHealth = 0;
                        }
                        if (rage + 30 < 90)
                        {
                            rage += 30;
                        }
                        else
                        {
                            rage = 90;
                        }
                        pause(500);
                        enemyMove = 0;
                        playerMove = 0;
                        fightMenuShown = true;
                        break;

                    case 2: //道具
                        // Opens the item list with the cursor on its first entry, 4.
                        fightCursor = 4;
                        fightMenuShown = true;
                        repaint();
                        serviceRepaints();
                        break;

                    case 3: //随机：挨打或反击
                        // The low bit of a random int decides: either garf takes a full hit with
                        // no rage gain, or the enemy's strike does no damage and garf hits back
                        // for 20, or 60 at full rage.
                        if ((new Random().nextInt() & 1) > 0)
                        {
                            playerMove = 2;
                            enemyMove = 3;
                            if (garfHealth > playerDamage)
                            {
                                garfHealth -= playerDamage;
                            }
                            else
                            {
                                garfHealth = 0;
                            }
                            pause(500);
                        }
                        else
                        {
                            playerMove = 0;
                            enemyMove = 3;
                            pause(500);
                            playerMove = 3;
                            enemyMove = 2;
                            int hit = 20;
                            if (rage >= 90)
                            {
                                hit *= 3;
                                rage = 0;
                            }
                            if (enemyHealth > hit)
                            {
                                enemyHealth -= hit;
                            }
                            else
                            {
                                enemyHealth = 0;
                            }
                            pause(500);
                        }
                        enemyMove = 0;
                        playerMove = 0;
                        fightMenuShown = true;
                        break;

                    case 4: //吃苹果
                        // With items left, eating restores 60 health, capped at 100, then the
                        // enemy hits back and rage rises as for a taken hit; health 30 goes to 90,
                        // then 65 after a 25 hit. With none left nothing happens and the list
                        // stays open.
                        if (appleCount > 0)
                        {
                            appleCount--;
                            garfHealth += 60;
                            if (garfHealth > 100)
                            {
                                garfHealth = 100;
                            }
                            pause(500);
                            playerMove = 2;
                            enemyMove = 3;
                            if (garfHealth > playerDamage)
                            {
                                garfHealth -= playerDamage;
                            }
                            else
                            {
                                garfHealth = 0;
                            }
                            if (rage + 60 < 90)
                            {
                                rage += 60;
                            }
                            else
                            {
                                rage = 90;
                            }
                            pause(500);
                            // After eating the cursor goes back to the items option on the main
                            // row.
                            fightCursor = 2;
                            fightMenuShown = true;
                            repaint();
                            serviceRepaints();
                        }
                        fightMenuShown = true;
                        break;

                    case 5: //吃猪肉卷
                        if (fishCount > 0)
                        {
                            // The fishCount item restores 80 instead of 60; the rest matches the
                            // apple.
                            fishCount--;
                            garfHealth += 80;
                            if (garfHealth > 100)
                            {
                                garfHealth = 100;
                            }
                            pause(500);
                            playerMove = 2;
                            enemyMove = 3;
                            if (garfHealth > playerDamage)
                            {
                                garfHealth -= playerDamage;
                            }
                            else
                            {
                                garfHealth = 0;
                            }
                            if (rage + 60 < 90)
                            {
                                rage += 60;
                            }
                            else
                            {
                                rage = 90;
                            }
                            pause(500);
                            fightCursor = 2;
                            fightMenuShown = true;
                            repaint();
                            serviceRepaints();
                        }
                        fightMenuShown = true;
                        break;

                    default:
                        break;
                }
                break;
            }

            case RIGHT:
            case DOWN:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                // Right or down steps through the four options or the two items, wrapping within
                // each set; the move shows on the next repaint, since this branch does not request
                // one.
                if (fightCursor >= 4) //道具
                {
                    if (fightCursor < 5)
                    {
                        fightCursor++;
                    }
                    else
                    {
                        fightCursor = 4;
                    }
                }
                else if (fightCursor < 3)
                {
                    fightCursor++;
                }
                else
                {
                    fightCursor = 0;
                }
                break;

            case LEFT:
            case UP:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                // Left or up steps back the same way, wrapping 0 to 3 and 4 to 5.
                if (fightCursor >= 4) //道具
                {
                    if (fightCursor > 4)
                    {
                        fightCursor--;
                    }
                    else
                    {
                        fightCursor = 5;
                    }
                }
                else if (fightCursor > 0)
                {
                    fightCursor--;
                }
                else
                {
                    fightCursor = 3;
                }
                break;

            default:
                break;
        }
    }

    private void resetPosition()
    {
        // Puts garf back at row 0, column 1 facing down and returns to play mode.
        placeGarf(0, 1, 2, 0);
        screenMode = MODE_PLAY;
    }

    /**
     * One step request. If garf already faces dv and the next cell is inside the grid and walkable
     * (value < 0), he walks one cell. Otherwise, in play mode, he only turns. In scripted mode
     * (screenMode != MODE_PLAY) he walks regardless, without the walkable check, so scripts must only use
     * valid paths.
     */
    private void moveGarf(int dv)
    {
        // Cell from pixels; exact because garf rests on the cell grid between moves.
        int gc = (garfX - 4) / 15;
        int gr = (garfY - 4) / 15;
        //已朝向该方向且前方可走时直接移动，否则先转身
        switch (dv)
        {
            case DIR_DOWN:
                // 109 = 4 + 7 × 15 is the last row's pixel, so this bound keeps the lookup inside
                // the grid, and the other directions check 4 and 109 the same way. Because &&
                // stops early, the mapGrid read happens only when the bound holds.
                if (garfY < 109 && mapGrid[gr + 1][gc] < 0 && garfDir == DIR_DOWN)
                {
                    break;
                }
                // Blocked or not yet facing this way: in play mode garf only turns and pauses one
                // step, so the first press turns him and a held key walks him on the next pass.
                garfFrame = 2;
                garfDir = DIR_DOWN;
                if (screenMode == MODE_PLAY)
                {
                    pause(stepDelay);
                    return;
                }
                break;

            case DIR_UP:
                if (garfY > 4 && mapGrid[gr - 1][gc] < 0 && garfDir == DIR_UP)
                {
                    break;
                }
                garfFrame = 5;
                garfDir = DIR_UP;
                if (screenMode == MODE_PLAY)
                {
                    pause(stepDelay);
                    return;
                }
                break;

            case DIR_LEFT:
                if (garfX > 4 && mapGrid[gr][gc - 1] < 0 && garfDir == DIR_LEFT)
                {
                    break;
                }
                garfFrame = 7;
                garfDir = DIR_LEFT;
                if (screenMode == MODE_PLAY)
                {
                    pause(stepDelay);
                    return;
                }
                break;

            case DIR_RIGHT:
                if (garfX < 109 && mapGrid[gr][gc + 1] < 0 && garfDir == DIR_RIGHT)
                {
                    break;
                }
                garfFrame = 9;
                garfDir = DIR_RIGHT;
                if (screenMode == MODE_PLAY)
                {
                    pause(stepDelay);
                    return;
                }
                break;

            default:
                return;
        }
        // Three five-pixel sub-steps with the direction's walk frames, repainting each time.
        for (int i = 0; i < 3; i++)
        {
            garfX += stepX[garfDir];
            garfY += stepY[garfDir];
            garfFrame = frames[garfDir][i];
            pause(stepDelay);
        }
        //还原原来位置的地图
        mapGrid[gr][gc] = pendingTile;

        // The new cell's value is kept in pendingTile and replaced by 80, so drawMap draws garf
        // there.
        gc = (garfX - 4) / 15;
        gr = (garfY - 4) / 15;
        pendingTile = mapGrid[gr][gc];
        mapGrid[gr][gc] = 80; //更新地图
        // Every completed step, scripted or not, counts toward a random fight; maybeStartFight
        // checks the level and mode itself.
        encounterSteps++;

        maybeStartFight();

        // In play mode exits and events are checked right after the step; in scripts they are not,
        // so a scripted walk over an exit does not change level.
        if (screenMode == MODE_PLAY)
        {
            handleTileEvent();
        }
    }

    private void moveTogether(int littleCatDv, int odieDv, boolean moveLittleCat, boolean moveOdie)
    {
        // Moves two sprites in lockstep over one cell, each in its own direction with frames from
        // the shared walk table; a sprite whose flag is false stays still and its direction is
        // ignored.
        for (int i = 0; i < 3; i++)
        {
            if (moveLittleCat)
            {
                littleCatX += stepX[littleCatDv];
                littleCatY += stepY[littleCatDv];
                littleCatFrame = frames[littleCatDv][i];
            }
            if (moveOdie)
            {
                odieX += stepX[odieDv];
                odieY += stepY[odieDv];
                odieFrame = frames[odieDv][i];
            }
            pause(stepDelay);
        }
    }

    private void moveLittleCat(int dv)
    {
        // The little cat uses runFrames, so its frames differ from the walk frames in frames.
        for (int i = 0; i < 3; i++)
        {
            littleCatX += stepX[dv];
            littleCatY += stepY[dv];
            littleCatFrame = runFrames[dv][i];
            pause(stepDelay);
        }
    }

    private void moveGuard(int dv, boolean withOdie, boolean withGarf)
    {
        // The guard, and optionally odie and garf, move in pixels only; mapGrid is not touched, so
        // a carried garf has to be written back with placeGarf.
        for (int i = 0; i < 3; i++)
        {
            guardX += stepX[dv];
            guardY += stepY[dv];
            guardFrame = bodyFrames[dv][i];
            if (withOdie)
            {
                odieX += stepX[dv];
                odieY += stepY[dv];
                odieFrame = frames[dv][i];
            }
            if (withGarf)
            {
                garfX += stepX[dv];
                garfY += stepY[dv];
                garfFrame = frames[dv][i];
            }
            pause(stepDelay);
        }
    }

    private void moveHost(int d)
    {
        // The start cell is found before moving and afterwards restored from mapLevels; the host's
        // 82 is written on the new cell only if it holds -1, so exits and events under him keep
        // their values.
        int c = (hostX - 4) / 15;
        int r = (hostY - 4) / 15;
        for (int i = 0; i < 3; i++)
        {
            hostX += stepX[d];
            hostY += stepY[d];
            hostFrame = runFrames[d][i];
            pause(stepDelay);
        }
        // Restoring from mapLevels rather than a saved value means any script change to that cell
        // is undone when the host leaves it.
        mapGrid[r][c] = mapLevels[levelIndex][r * 8 + c];
        c = (hostX - 4) / 15;
        r = (hostY - 4) / 15;
        if (mapGrid[r][c] == -1)
        {
            mapGrid[r][c] = 82;
        }
    }

    private void moveGroup(int dv, boolean withOdie)
    {
        // Moves garf, optionally odie, and the four animals of levels 7 and 8 together in pixels
        // only; none of them are written into mapGrid.
        for (int i = 0; i < 3; i++)
        {
            garfX += stepX[dv];
            garfY += stepY[dv];
            garfFrame = frames[dv][i];
            if (withOdie)
            {
                odieX += stepX[dv];
                odieY += stepY[dv];
                odieFrame = frames[dv][i];
            }
            littleCatX += stepX[dv];
            littleCatY += stepY[dv];
            littleCatFrame = runFrames[dv][i];
            hostX += stepX[dv];
            hostY += stepY[dv];
            hostFrame = runFrames[dv][i];
            dogX += stepX[dv];
            dogY += stepY[dv];
            dogFrame = runFrames[dv][i];
            dog2X += stepX[dv];
            dog2Y += stepY[dv];
            dog2Frame = runFrames[dv][i];
            pause(stepDelay);
        }
    }

    private int oppositeDir(int value)
    {
        // Reverses a direction so a route can be walked backwards; any value outside 0 to 3 gives
        // DIR_DOWN.
        switch (value)
        {
            case DIR_DOWN:
                return DIR_UP;

            case DIR_UP:
                return DIR_DOWN;

            case DIR_LEFT:
                return DIR_RIGHT;

            case DIR_RIGHT:
                return DIR_LEFT;

            default:
                return DIR_DOWN;
        }
    }

    private void loadLevel(int level)
    {
        // mapLevels holds 64 values per level in row order and is never changed, so loading
        // restores a level in full. Negative values can be walked on: -1 is plain floor, -2 to -17
        // are exits opened by storyFlags, and -100 and below are story events. 0 fills the area
        // under larger objects and other positive values are objects drawn by drawMap; both block.
        // Scripts add 80, 82, 83 and message cells -201 to -206 at run time.
        int index = 0;
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                mapGrid[r][c] = mapLevels[level][index];
                index++;
            }
        }
    }

    private void handleTileEvent()
    {
        // Called on every idle pass in STATE_GAME and after each step walked in play mode. Each
        // exit branch needs garf on that exit with its flag set; it then swaps image bands, loads
        // the level, clears pendingTile so the cell garf lands on counts as plain floor, and
        // places him at the entry with placeGarf(row, column, frame, direction).
        int c = (garfX - 4) / 15;
        int r = (garfY - 4) / 15;
        // -2 leads from level 0 to level 1; garf arrives at row 7, column 6.
        if (pendingTile == -2 && storyFlags[-2 - pendingTile])
        {
            loadMapImages(levelIndex, 1);
            levelIndex = 1;
            loadLevel(levelIndex);
            pendingTile = -1;
            placeGarf(7, 6, 7, 2);
            // On the arrival while eventCode is still -100, the sleeping host goes at row 2,
            // column 2 and the -3 exit back opens.
            if (eventCode == -100)
            {
                mapGrid[2][2] = 83;
                storyFlags[1] = true;
            }
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -3 && storyFlags[-2 - pendingTile])
        {
            // -3 leads back to level 0. At eventCode -101 the host stands at row 3, column 1; at
            // -104 object 10 appears at row 5, column 1.
            loadMapImages(levelIndex, 0);
            levelIndex = 0;
            loadLevel(levelIndex);
            pendingTile = -1;
            placeGarf(0, 6, 7, 2);
            if (eventCode == -101)
            {
                showHost = true;
                hostX = 19;
                hostY = 49;
                mapGrid[3][1] = 82;
                hostFrame = 2;
            }
            else if (eventCode == -104)
            {
                mapGrid[5][1] = 10;
            }
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -4 && storyFlags[-2 - pendingTile])
        {
            // -4 leads to level 2 and opens the -5 exit back.
            loadMapImages(levelIndex, 2);
            levelIndex = 2;
            loadLevel(levelIndex);
            storyFlags[3] = true;
            pendingTile = -1;
            placeGarf(2, 1, 9, 3);
            repaint();
            serviceRepaints();
            // Until storyFlags[4] is set by the type 1 fight, arriving saves a checkpoint and
            // plays the opening scene, in which odie and the little cat walk fightRoute twice
            // round.
            if (!storyFlags[4])
            {
                checkpoint++;
                saveProgress(); //保存

                showOdie = true;
                odieX = 49;
                odieY = 34;
                odieFrame = 2;
                showLittleCat = true;
                littleCatX = 94;
                littleCatY = 34;
                littleCatFrame = 7;
                // frameCounter holds the route length, 14; (i - 3 + 14) % 14 keeps the cat's index
                // non-negative, so at i 0 the cat takes entry 11, left, while odie takes entry 0,
                // down.
                frameCounter = fightRoute.length;
                for (int i = 0; i < 2 * frameCounter; i++)
                {
                    moveTogether(
                       fightRoute[(i - 3 + frameCounter) % frameCounter],
                       fightRoute[i % frameCounter],
                       true, true);
                }
                state = STATE_DIALOG;
                dialogIndex = 0;
                textIndex++;
                repaint();
                serviceRepaints();
                return;
            }
        }
        else if (pendingTile == -5 && storyFlags[-2 - pendingTile])
        {
            // -5 leads back to level 0. At eventCode -103 the -4 exit closes and a dialog starts;
            // past -105 the host waits at row 7, column 5 and odie at (94, 94), and the host
            // speaks.
            loadMapImages(levelIndex, 0);
            levelIndex = 0;
            loadLevel(levelIndex);
            pendingTile = -1;
            placeGarf(7, 6, 7, 2);
            if (eventCode == -103)
            {
                storyFlags[2] = false;
                repaint();
                serviceRepaints();
                state = STATE_DIALOG;
                dialogIndex = 0;
                textIndex++;
            }
            else if (eventCode < -105)
            {
                hostX = 79;
                hostY = 109;
                showHost = true;
                hostFrame = 4;
                mapGrid[7][5] = 82;
                odieX = 94;
                odieY = 94;
                odieFrame = 7;
                showOdie = true;
                storyFlags[2] = false;
                repaint();
                serviceRepaints();
                state = STATE_DIALOG;
                dialogIndex = 2;
                textIndex++;
            }
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -6 && storyFlags[-2 - pendingTile])
        {
            // -6 leads to level 3; odie is hidden first, since he may still be shown from the
            // previous level.
            loadMapImages(levelIndex, 3);
            levelIndex = 3;
            loadLevel(levelIndex);
            pendingTile = -1;
            showOdie = false;
            placeGarf(0, 1, 9, 3);
            // Until storyFlags[5] is set, at break 90, odie and the little cat run catRoute: for
            // the first eight steps the cat takes the entry three ahead of odie's, then it is
            // hidden and odie walks on alone, stopping before the last entry.
            if (!storyFlags[5])
            {
                showOdie = true;
                odieX = 49;
                odieY = 4;
                odieFrame = 2;
                showLittleCat = true;
                littleCatX = 64;
                littleCatY = 34;
                littleCatFrame = 2;
                frameCounter = catRoute.length;
                for (int i = 0; i < frameCounter - 1; i++)
                {
                    if (i < frameCounter - 4)
                    {
                        moveTogether(catRoute[i + 3], catRoute[i], true, true);
                    }
                    else
                    {
                        showLittleCat = false;
                        moveTogether(catRoute[i], catRoute[i], false, true);
                    }
                }
                odieFrame = 5;
                screenMode = MODE_PLAY;
            }
            else if (!storyFlags[6] && eventCode < -104)
            {
                // Once that scene has passed and eventCode is below -104, the first such arrival
                // starts a dialog, sets storyFlags[6], which also opens the -8 exit and allows
                // random fights, and saves a checkpoint.
                repaint();
                serviceRepaints();
                storyFlags[6] = true;
                state = STATE_DIALOG;
                dialogIndex = 0;
                textIndex++;
                checkpoint++;
                saveProgress(); //保存
            }
            // Each entry to level 3 resets the random fight counter.
            encounterSteps = 0;
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -7 && storyFlags[-2 - pendingTile])
        {
            // -7 leads back to level 2. Past eventCode -105 odie waits at row 2, column 2 with
            // -202 message cells at three cells around him, so select there shows his message.
            loadMapImages(levelIndex, 2);
            levelIndex = 2;
            loadLevel(levelIndex);
            pendingTile = -1;
            placeGarf(0, 6, 7, 2);
            if (eventCode < -105)
            {
                showOdie = true;
                odieX = 34;
                odieY = 34;
                odieFrame = 5;
                mapGrid[2][2] = 0;
                mapGrid[2][1] = -202;
                mapGrid[2][3] = -202;
                mapGrid[3][3] = -202;
            }
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -8 && storyFlags[-2 - pendingTile])
        {
            // -8 leads to level 4 and opens -9 back and -10 onward.
            loadMapImages(levelIndex, 4);
            levelIndex = 4;
            loadLevel(levelIndex);
            pendingTile = -1;
            storyFlags[7] = true;
            storyFlags[8] = true;
            placeGarf(1, 0, 2, 0);
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -9 && storyFlags[-2 - pendingTile])
        {
            // -9 leads back to level 3, arriving at row 6, column 0.
            loadMapImages(levelIndex, 3);
            levelIndex = 3;
            loadLevel(levelIndex);
            pendingTile = -1;
            placeGarf(6, 0, 9, 3);
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -10 && storyFlags[-2 - pendingTile])
        {
            // -10 leads to level 5 and opens -11 back and -12 onward.
            loadMapImages(levelIndex, 5);
            levelIndex = 5;
            loadLevel(levelIndex);
            pendingTile = -1;
            storyFlags[9] = true;
            storyFlags[10] = true;
            placeGarf(0, 6, 7, 2);
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -11 && storyFlags[-2 - pendingTile])
        {
            // -11 leads back to level 4.
            loadMapImages(levelIndex, 4);
            levelIndex = 4;
            loadLevel(levelIndex);
            pendingTile = -1;
            placeGarf(7, 6, 7, 2);
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -12 && storyFlags[-2 - pendingTile])
        {
            // -12 leads to level 6 and opens -13 and -14 on the first visit only, so when a later
            // -15 return closes -14, coming back through -12 does not open it again.
            loadMapImages(levelIndex, 6);
            levelIndex = 6;
            loadLevel(levelIndex);
            pendingTile = -1;
            if (!storyFlags[11])
            {
                storyFlags[11] = true;
                storyFlags[12] = true;
            }
            placeGarf(1, 0, 2, 0);
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -13 && storyFlags[-2 - pendingTile])
        {
            // -13 leads back to level 5.
            loadMapImages(levelIndex, 5);
            levelIndex = 5;
            loadLevel(levelIndex);
            pendingTile = -1;
            placeGarf(6, 0, 5, 1);
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -14 && storyFlags[-2 - pendingTile])
        {
            // -14 leads to level 7; the first arrival opens -15 back and -16 onward and saves a
            // checkpoint.
            loadMapImages(levelIndex, 7);
            levelIndex = 7;
            loadLevel(levelIndex);
            pendingTile = -1;
            if (!storyFlags[13])
            {
                storyFlags[13] = true;
                storyFlags[14] = true;
                checkpoint++;
                saveProgress(); //保存
            }
            placeGarf(3, 1, 9, 3);
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -15 && storyFlags[-2 - pendingTile])
        {
            // -15 leads back to level 6; past eventCode -105 it closes -14 and hides odie.
            loadMapImages(levelIndex, 6);
            levelIndex = 6;
            loadLevel(levelIndex);
            pendingTile = -1;
            placeGarf(7, 6, 7, 2);
            if (eventCode < -105)
            {
                storyFlags[12] = false;
                showOdie = false;
            }
            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -16 && storyFlags[-2 - pendingTile])
        {
            // -16 leads to level 8 and opens -17 back. The cells under odie and the four animals
            // are set to 0 so garf cannot walk onto them, and a message cell from -203 to -206 is
            // placed beside each animal for the select key.
            loadMapImages(levelIndex, 8);
            levelIndex = 8;
            loadLevel(levelIndex);
            pendingTile = -1;

            storyFlags[15] = true;

            showOdie = true;
            odieX = 34;
            odieY = 4;
            odieFrame = 2;
            mapGrid[0][2] = 0;

            littleCatX = 34;
            littleCatY = 49;
            littleCatFrame = 2;
            mapGrid[3][2] = 0;
            mapGrid[3][3] = -203;

            hostX = 109;
            hostY = 4;
            hostFrame = 2;
            mapGrid[0][7] = 0;
            mapGrid[0][6] = -204;

            dogX = 94;
            dogY = 19;
            dogFrame = 2;
            mapGrid[1][6] = 0;
            mapGrid[1][5] = -205;

            dog2X = 109;
            dog2Y = 34;
            dog2Frame = 2;
            mapGrid[2][7] = 0;
            mapGrid[2][6] = -206;

            // Garf arrives at row 6, column 0 facing up.
            placeGarf(6, 0, 5, 1);

            repaint();
            serviceRepaints();
        }
        else if (pendingTile == -17 && storyFlags[-2 - pendingTile])
        {
            // -17 leads back to level 7. Past eventCode -105 the group and the guard are placed
            // for a dialog; otherwise odie is hidden.
            loadMapImages(levelIndex, 7);
            levelIndex = 7;
            loadLevel(levelIndex);
            pendingTile = -1;

            placeGarf(3, 6, 7, 2);
            if (eventCode < -105)
            {
                showOdie = true;
                odieX = 94;
                odieY = 64;
                odieFrame = 7;

                littleCatX = 109;
                littleCatY = 49;
                littleCatFrame = 4;

                hostX = 109;
                hostY = 64;
                hostFrame = 4;

                dogX = 124;
                dogY = 49;
                dogFrame = 4;

                dog2X = 124;
                dog2Y = 64;
                dog2Frame = 4;

                guardX = 19;
                guardY = 49;
                guardFrame = 3;
                showGuard = true;

                repaint();
                serviceRepaints();
                state = STATE_DIALOG;
                dialogIndex = 0;
                textIndex++;
            }
            else
            {
                showOdie = false;
            }
            repaint();
            serviceRepaints();
        }
        else if (levelIndex == 3 && pendingTile == eventCode)
        {
            // Level 3 events fire once each. If garf is on row 7, column 1 he is walked one cell
            // up in script mode, otherwise he is only turned up, before the dialog with portrait
            // 3.
            eventCode--;
            if (mapGrid[7][1] == 80)
            {
                screenMode = MODE_SCRIPT;
                moveGarf(DIR_UP);
            }
            else
            {
                garfFrame = 5;
                repaint();
                serviceRepaints();
            }
            state = STATE_DIALOG;
            dialogIndex = 3;
            textIndex++;
            repaint();
            serviceRepaints();
        }
        else if (levelIndex == 0 && pendingTile == eventCode && eventCode == -103)
        {
            // The -103 event in level 0 turns garf to face down, locks the keys in script mode and
            // opens a dialog with portrait 4.
            eventCode--;
            screenMode = MODE_SCRIPT;
            garfFrame = 2;
            pause(stepDelay);
            state = STATE_DIALOG;
            dialogIndex = 4;
            textIndex++;
            repaint();
            serviceRepaints();
        }
        else
        {
            // Level 8's -107 event, armed by the -106 talk: the guard appears at (94, 94) and
            // walks guardSteps, five cells left, to (19, 94), then the dialog starts.
            if (levelIndex == 8 && pendingTile == eventCode && eventCode == -107)
            {
                eventCode--;
                screenMode = MODE_SCRIPT;
                garfFrame = 9;
                guardX = 94;
                guardY = 94;
                guardFrame = 1;
                showGuard = true;
                for (int i = 0; i < guardSteps.length; i++)
                {
                    moveGuard(guardSteps[i], false, false);
                }
                state = STATE_DIALOG;
                dialogIndex = 0;
                textIndex++;
                repaint();
                serviceRepaints();
                return;
            }
            //主人睡觉时的闪烁效果
            if (levelIndex == 1 && eventCode == -100 && System.currentTimeMillis() - lastBlinkTime > 1200L)
            {
                // While the host sleeps in level 1 before the first event, the blink is flipped at
                // most every 1.2 s, on idle passes.
                lastBlinkTime = System.currentTimeMillis();
                blinkState = !blinkState;
                repaint();
                serviceRepaints();
            }
        }
    }

    //在街道上随机遇敌
    private void maybeStartFight()
    {
        // Random fights need play mode, storyFlags[6], a level from 4 to 6, garf on a -1 cell and
        // at least five steps since the counter was last reset.
        if (screenMode == MODE_PLAY && storyFlags[6] && levelIndex > 3 && levelIndex < 7 && pendingTile == -1 && encounterSteps >= 5)
        {
            Random rand = new Random();
            // |nextInt % 20| is close to uniform over 0 to 19, so a fight starts with chance about
            // encounterSteps / 20: 25% at 5 steps and certain from 20.
            int ns = rand.nextInt() % 20;
            if (ns < 0)
            {
                ns = -ns;
            }
            if (ns < encounterSteps)
            {
                encounterSteps = 0;
                // fightType becomes 2 or 3 from the sign-stripped remainder of another random int.
                fightType = rand.nextInt() % 2;
                if (fightType < 0)
                {
                    fightType = -fightType;
                }
                fightType += 2;
                releaseMapImages();
                loadFightImages(fightType);
                // Clearing keyPending keeps a held move key from becoming fight input.
                keyPending = false;
                playerMove = 0;
                enemyMove = 0;
                state = STATE_FIGHT;
                repaint();
                serviceRepaints();
            }
        }
    }

    private void startLevel(int level)
    {
        // Every story flag, pendingTile, the shown sprites, the items, health and rage are reset
        // before the checkpoint's own setup.
        for (int i = 0; i < storyFlags.length; i++)
        {
            storyFlags[i] = false;
        }
        pendingTile = -1;
        garfAwake = true;
        showOdie = false;
        showHost = false;
        showLittleCat = false;
        appleCount = 1;
        fishCount = 1;
        garfHealth = 100;
        rage = 0;
        screenMode = MODE_PLAY;
        // Each checkpoint jumps into the story: it picks the level, opens the flags already
        // passed, sets eventCode and sets textIndex to the null ending the previous block, which
        // the later textIndex++ steps past, e.g. 57 becomes 58.
        switch (level)
        {
            case 0: //开始
                levelIndex = 0;
                loadMapImages(-1, levelIndex);
                eventCode = -100;
                textIndex = 0;
                loadLevel(levelIndex);
                fadeLevel = 0;
                garfAwake = false;
                // captureScreen draws the level and then releases its images, so they are loaded
                // again after the fade.
                captureScreen();
                state = STATE_FADE; //渐变
                for (int i = 0; i < 6; i++)
                {
                    repaint();
                    serviceRepaints();
                    fadeLevel += fadeMax / 5;
                }
                screenPixels = null;
                System.gc();
                loadMapImages(-1, levelIndex);
                dialogIndex = 0;
                textIndex = 0;
                state = STATE_DIALOG;
                lastBlinkTime = System.currentTimeMillis();
                break;

            case 1:
                // Checkpoint 1 plays the level 2 entry scene, as handleTileEvent's -4 branch does,
                // without saving again.
                levelIndex = 2;
                loadMapImages(-1, levelIndex);
                for (int i = 0; i < 4; i++)
                {
                    storyFlags[i] = true;
                }
                eventCode = -102;
                textIndex = 57;
                loadLevel(levelIndex);
                placeGarf(2, 1, 9, 3);
                state = STATE_GAME; //游戏
                screenMode = MODE_PLAY;
                repaint();
                serviceRepaints();

                showOdie = true;
                odieX = 49;
                odieY = 34;
                odieFrame = 2;
                showLittleCat = true;
                littleCatX = 94;
                littleCatY = 34;
                littleCatFrame = 7;
                frameCounter = fightRoute.length;
                for (int i = 0; i < 2 * frameCounter; i++)
                {
                    moveTogether(fightRoute[(i - 3 + frameCounter) % frameCounter], fightRoute[i % frameCounter], true, true);
                }

                state = STATE_DIALOG; //对话
                dialogIndex = 0;
                textIndex++;
                break;

            case 2:
                // Checkpoints 2 and 3 start in level 3 at different story points and go straight
                // to dialog; checkpoint 3 also resets the fight counter.
                levelIndex = 3;
                loadMapImages(-1, levelIndex);
                for (int i = 0; i < 6; i++)
                {
                    storyFlags[i] = true;
                }
                eventCode = -103;
                textIndex = 90;
                loadLevel(levelIndex);
                placeGarf(5, 2, 2, 3);
                state = STATE_GAME;
                screenMode = MODE_PLAY;
                repaint();
                serviceRepaints();
                state = STATE_DIALOG;
                dialogIndex = 0;
                textIndex++;
                break;

            case 3:
                levelIndex = 3;
                loadMapImages(-1, levelIndex);
                for (int i = 0; i < 7; i++)
                {
                    storyFlags[i] = true;
                }
                eventCode = -105;
                textIndex = 134;
                loadLevel(levelIndex);
                placeGarf(0, 1, 9, 3);
                state = STATE_GAME;
                screenMode = MODE_PLAY;
                repaint();
                serviceRepaints();
                state = STATE_DIALOG;
                dialogIndex = 0;
                textIndex++;
                encounterSteps = 0;
                break;

            case 4:
                // Checkpoint 4 starts in level 7 in play mode with eventCode -105, so drawScene
                // shows the six fixed animals and no dialog opens.
                levelIndex = 7;
                loadMapImages(-1, levelIndex);
                for (int i = 0; i < 15; i++)
                {
                    storyFlags[i] = true;
                }
                eventCode = -105;
                textIndex = 156;
                loadLevel(levelIndex);
                placeGarf(3, 1, 9, 3);
                gateOpen = false;
                state = STATE_GAME;
                screenMode = MODE_PLAY;
                break;

            default:
                break;
        }
        repaint();
        serviceRepaints();
    }

    private void pause(int n)
    {
        // Every scripted step goes through here: the repaint is served before the sleep, so each
        // frame stays on screen for the whole delay; an interrupted sleep is ignored.
        repaint();
        serviceRepaints();
        try
        {
            Thread.sleep(n);
        }
        catch (Exception exception)
        {
        }
    }

    private void placeGarf(int r, int c, int f, int d)
    {
        // Writes only the new cell and leaves pendingTile unchanged; the callers that change level
        // load the grid first, so the old cell needs no restore there.
        garfX = 4 + c * 15;
        garfY = 4 + r * 15;
        garfFrame = f;
        garfDir = d;
        mapGrid[r][c] = 80;
    }

    /**
     * Saves checkpoint as the one that continue will start from.
     */
    private void saveProgress()
    {
        // setLevel takes the value startLevel later switches on; the store object is dropped after
        // the write.
        saveManager = new SaveData();
        saveManager.setLevel(checkpoint);
        saveManager.save();
        saveManager = null;
    }

    private void noop()
    {
    }
}
