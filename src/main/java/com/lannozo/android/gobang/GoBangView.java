/*
 * Runs a gomoku game on an 18-column by 21-row grid between the player and the computer. The
 * player's stones are stored as 1 and drawn white, the computer's as 0 and drawn black, and -1
 * marks an empty cell. Construction crop-scales the background to the screen, paints the score
 * panel, grid and border onto it, and derives the static layout values. attachActivity and
 * attachMenu then link the host, and startGame must run before any move because it sets cols, rows
 * and cellCount. D-pad keys move a cursor; the centre key calls onPlayerPlace, which tests for a
 * player five with checkFive, rates every empty cell with scoreMove for attack and then for
 * blocking, places the reply and tests again.
 */
package com.lannozo.android.gobang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

/**
 * Keeps all game state in fields and redraws it from the board array on every invalidate;
 * onPlayerPlace writes cells and onDraw reads them, both using -1 for empty, 0 for the computer
 * and 1 for the player.
 */
public class GoBangView extends View {
    /**
     * Factor from background-image pixels to screen pixels, set by loadResources to the smaller of
     * screen width over image width and screen height over image height; scaleToScreen multiplies
     * by it, so no sprite may be scaled before loadResources has set it.
     */
    public static double pixelScale;
    /**
     * Default layout values only; loadResources overwrites each of cellWidth, cellHeight, the
     * board bounds and the origin from the measured sprites and screen. Because they are static,
     * every instance shares the values of the view built last.
     */
    public static int cellWidth = 14;
    public static int cellHeight = 14;
    public static int boardLeft = 30;
    public static int boardTop = 28;
    public static int boardRight = 338;
    public static int boardBottom = 294;
    public static int originX = 37;
    public static int originY = 35;
    /**
     * Grid size used by every scan. loadResources sets it to 18 columns and 21 rows before the
     * board arrays are allocated from it, and the diagonal start tables below are laid out for
     * exactly that size.
     */
    public static int boardColumns = 21;
    public static int boardRows = 18;
    private static final Random random = new Random();
    /**
     * Set true once the background image size differs from the screen; after that every sprite,
     * the grid and any bitmap measured by getResourceBounds are resized by pixelScale.
     */
    public static boolean scaled = false;
    private Bitmap mScoreBitmap;
    private int mWidth;
    private int mHeight;
    /**
     * Cursor cell as column and row. onPlayerPlace also reuses these to hold the computer's reply,
     * so after a move the cursor sits on the stone just placed.
     */
    private int mCol;
    private int mRow;
    /**
     * Screen rectangle of the cursor cell, recomputed from a column and row by updateCursorRect
     * and drawn by onDraw as an outline while a game is running.
     */
    private Rect mRect;
    private Rect mBoardRect;
    /**
     * Area below the board border, reaching down to half a cell above the screen bottom; computed
     * once in loadResources and handed out by getControlRect.
     */
    private Rect mControlRect;
    /**
     * Game grid indexed [row][col], with 21 rows of 18 cells after loadResources; -1 is empty, 0 a
     * computer stone and 1 a player stone.
     */
    private byte[][] board;
    /**
     * Row-major copy of board, refreshed at the start of every scoreMove call so its scans can
     * step with index arithmetic; cell index = row * cols + col, e.g. row 2, column 3 on an
     * 18-column grid is 2 * 18 + 3 = 39.
     */
    private byte[] flatBoard;
    private boolean mUpdateChessB;
    /**
     * Positions of the score panel and of the win and loss counters drawn over it, computed once
     * in loadResources from the screen width and the panel bitmap size.
     */
    private int mScoreX;
    private int mScoreY;
    private int mWinTextX;
    private int mWinTextY;
    private int mLostTextX;
    private int mLostTextY;
    /**
     * Win and loss counters, loaded from the activity in attachActivity and saved back through it
     * each time one of them changes.
     */
    private int mWin;
    private int mLost;
    /**
     * End cells of the five found by checkFive, stored as (column, row); onDraw joins the centres
     * of these two cells with a red line once gameOver is true.
     */
    private Point mChessLinP1;
    private Point mChessLinP2;
    /**
     * Copies of the grid size taken in startGame. scoreMove and onPlayerPlace index cells with
     * these, so before the first startGame cellCount is 0 and scoreMove rates every cell as 0.
     */
    private int cols;
    private int rows;
    private int cellCount;
    /**
     * Difficulty read by scoreMove and onPlayerPlace. At 0 a five counts even when it was joined
     * across an empty cell, and levels 0 and 1 sometimes attack instead of blocking. Level 2
     * enables the extra attack rule and the rule for three open threes.
     */
    private int level;
    /**
     * Flat index of the computer's latest reply, in the same row * cols + col form that scoreMove
     * uses.
     */
    private int lastMove;
    /**
     * Plays the sounds loaded in loadResources under id 1 for a player win and id 2 for a player
     * loss.
     */
    private SoundPlayer mSoundPlayer;
    private GoBangActivity mActivity;
    private MenuView mMenu;
    private Bitmap mBackBuffer;
    private Bitmap mBitmap;
    private Bitmap mWhiteBitmap;
    private Bitmap mBlackBitmap;
    /**
     * The only value tested is 2, in scheduleNextRedraw.
     */
    private int state = 1;
    /**
     * Saved through the activity by setMode and read back by getMode.
     */
    protected int mode = 1;
    private final Paint mPaint = new Paint();
    /**
     * True between games. It starts true, so keys and cursor moves are ignored until startGame
     * runs, and while it is true onDraw shows the winning line instead of the cursor.
     */
    public boolean gameOver = true;
    private boolean ready = true;
    private int intelligence = 3;
    /**
     * Decides whether startGame opens with a computer stone on the centre cell. A player win sets
     * it true and a computer win sets it false, so whoever lost the last game moves first in the
     * next.
     */
    private boolean computerFirst = true;
    // Starting cells of the diagonals scanned by checkFive
    private int[] diagStartX = {17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0};
    private int[] diagStartY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    /**
     * Start columns for the up-right diagonals: entries 0 to 20 are column 0 and entries 21 to 37
     * are columns 1 to 17, paired by index with antiDiagStartY.
     */
    private int[] antiDiagStartX = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    private int[] antiDiagStartY = {0,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
            20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
    /**
     * Set to 5 by checkFive when it finds a five, and assigned from its return value in
     * onPlayerPlace, where 5 means the player has won.
     */
    private int mScore = 0;
    /**
     * Starts at 16 and is rescaled in loadResources to 16 per 320 pixels of screen width, e.g. 24
     * on a 480-pixel-wide screen. The counter y positions are computed before that rescale, so
     * they use 16.
     */
    private int mTextSize = 16;
    /**
     * Posts the delayed redraw that scheduleNextRedraw requests.
     */
    private DelayedRedrawHandler redrawHandler = new DelayedRedrawHandler(this);
    final Handler handler = new Handler();
    final Runnable task = new NoOpRunnable(this);

    /**
     * Both constructors end in loadResources, so the layout statics, sprites and empty board exist
     * once construction returns. GoBangActivity.screenWidth and screenHeight must already hold the
     * screen size by then, because loadResources sizes everything from them.
     */
    public GoBangView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    public GoBangView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResources();
    }

    // Looks for five stones of the given colour in a row and remembers the ends of that line
    private int checkFive(byte stone) {
        // Rows first. run counts consecutive stones of the colour and resets on any other cell;
        // the first stone of each run records the line start, so the start always belongs to the
        // run being counted.
        for (int row = 0; row < boardRows; row++) {
            int run = 0;
            for (int col = 0; col < boardColumns; col++) {
                if (board[row][col] == stone) {
                    if (++run == 1) {
                        mChessLinP1.x = col;
                        mChessLinP1.y = row;
                    }
                } else {
                    run = 0;
                }
                // Returns as soon as the fifth stone is seen, so a run of six or more is marked by
                // its first five cells only.
                if (run == 5) {
                    mScore = 5;
                    mChessLinP2.x = col;
                    mChessLinP2.y = row;
                    return mScore;
                }
            }
        }
        // Columns, scanned top to bottom with the same run logic, and the end cell recorded the
        // same way.
        for (int col = 0; col < boardColumns; col++) {
            int run = 0;
            for (int row = 0; row < boardRows; row++) {
                if (board[row][col] == stone) {
                    if (++run == 1) {
                        mChessLinP1.x = col;
                        mChessLinP1.y = row;
                    }
                } else {
                    run = 0;
                }
                if (run == 5) {
                    mScore = 5;
                    mChessLinP2.x = col;
                    mChessLinP2.y = row;
                    return mScore;
                }
            }
        }
        // Down-right diagonals. Each of the 18 + 21 - 1 = 38 lines starts at its table cell and
        // steps one column right and one row down until the bounds check finds it has left the
        // grid.
        for (int line = 0; line < boardColumns + boardRows - 1; line++) {
            int run = 0;
            for (int step = 0; step < boardColumns + boardRows - 1; step++) {
                int x = diagStartX[line] + step;
                int y = diagStartY[line] + step;
                if (x < 0 || x >= boardColumns || y < 0 || y >= boardRows) {
                    break;
                }
                if (board[y][x] == stone) {
                    if (++run == 1) {
                        mChessLinP1.x = x;
                        mChessLinP1.y = y;
                    }
                } else {
                    run = 0;
                }
                if (run == 5) {
                    mScore = 5;
                    mChessLinP2.x = x;
                    mChessLinP2.y = y;
                    return mScore;
                }
            }
        }
        // Up-right diagonals, stepping one column right and one row up from each start cell until
        // leaving the grid.
        for (int line = 0; line < boardColumns + boardRows - 1; line++) {
            int run = 0;
            for (int step = 0; step < boardColumns + boardRows - 1; step++) {
                int x = antiDiagStartX[line] + step;
                int y = antiDiagStartY[line] - step;
                if (x < 0 || x >= boardColumns || y < 0 || y >= boardRows) {
                    break;
                }
                if (board[y][x] == stone) {
                    if (++run == 1) {
                        mChessLinP1.x = x;
                        mChessLinP1.y = y;
                    }
                } else {
                    run = 0;
                }
                if (run == 5) {
                    mScore = 5;
                    mChessLinP2.x = x;
                    mChessLinP2.y = y;
                    return mScore;
                }
            }
        }
        // No five for this colour. mScore is left unchanged here, though mChessLinP1 may have
        // moved to the start of some shorter run.
        return 0;
    }

    // Rates the lines through the cell at index for the given stone; 0 means nothing of note,
    // smaller positive values are stronger
    private int scoreMove(int index, int color, int minLength, boolean allowGap) {
        // Indices outside the grid score 0; this includes every index while cellCount is still 0
        // before the first startGame.
        if (index >= 0 && index < cellCount) {
            // Refreshes flatBoard from board so the scans below can move with index arithmetic: ±1
            // for a column and ±cols for a row.
            int pos = 0;
            for (int row = 0; row < boardRows; row++) {
                for (int col = 0; col < boardColumns; col++) {
                    flatBoard[pos] = board[row][col];
                    pos++;
                }
            }
            // By default the stone already at index is rated. Callers pass a colour to rate an
            // empty cell as if it held that stone, which is why each count starts at 1 for the
            // cell itself.
            byte stone = flatBoard[index];
            int result = 0;
            if (color != -1) {
                stone = (byte) color;
            }
            int currentLevel = this.level;
            // Column of index. It bounds the sideways and diagonal scans, so they stop at the grid
            // edge instead of wrapping onto the neighbouring row.
            int column = index % cols;

            // Diagonal running from top left to bottom right
            int spaceA = 0;
            // Per-direction tallies. count holds consecutive same-colour stones through index and
            // openEnds the empty cells touching the run. space counts empty cells passed on one
            // side, gap records whether that side has already bridged a single empty cell, extra
            // counts stones found beyond the bridge, and jumpedA whether the backward side used
            // its bridge.
            int openEnds = 0;
            int count = 1;
            int jumpedA = 0;
            int gapA = 0;
            int extraA = 0;
            int cursor = index;
            // Backward scan up and to the left (index - cols - 1). step counts the columns left,
            // and setting it to -1 stops the scan.
            for (int step = column - 1; step >= 0; step--) {
                cursor -= cols + 1;
                if (cursor >= 0) {
                    if (stone == flatBoard[cursor]) {
                        // Stones met before any empty cell extend the run directly.
                        if (spaceA <= 0) {
                            count++;
                            continue;
                        }
                        // A stone just past one empty cell: if this side has not bridged yet, the
                        // empty cell is absorbed, the stone joins count and the open end counted
                        // for that cell is cleared. After a bridge, further stones only add to
                        // extra.
                        if (spaceA == 1) {
                            if (gapA == 0) {
                                if (spaceA == 1) {
                                    count++;
                                    openEnds = 0;
                                    spaceA = 0;
                                } else {
                                    step = -1;
                                    openEnds = 1;
                                }
                                gapA = 1;
                                jumpedA = 1;
                            } else {
                                extraA++;
                            }
                        } else {
                            spaceA++;
                        }
                        // The scan stops once run, spaces and extra stones span five cells, since
                        // more cells cannot change the rating.
                        if (spaceA + extraA + count < 5) {
                            continue;
                        }
                    } else {
                        // An opponent stone always stops the scan. When color is -1, empty cells
                        // stop it as well, so in that mode only the solid run is counted.
                        if (color == -1 || flatBoard[cursor] != -1) {
                            step = -1;
                            continue;
                        }
                        // An empty cell directly next to the run counts as an open end.
                        if (spaceA == 0) {
                            openEnds++;
                        }
                        // Without gaps only the first empty cell is looked at, so the run must be
                        // solid.
                        if (!allowGap) {
                            step = -1;
                            continue;
                        }
                        spaceA++;
                        if (spaceA + extraA + count < 5) {
                            continue;
                        }
                    }
                }
                step = -1;
            }
            int gapB;
            int extraB;
            int spaceB;
            // The forward side is scanned only when the backward side has not already made five.
            if (count < 5) {
                spaceB = 0;
                gapB = 0;
                extraB = 0;
                int forward = index;
                for (int step = column + 1; step < cols; step++) {
                    // Forward scan down and to the right (index + cols + 1), stopped by setting
                    // step to cols or by passing the end of the grid.
                    forward += cols + 1;
                    if (forward < cellCount) {
                        if (stone == flatBoard[forward]) {
                            if (spaceB <= 0) {
                                count++;
                                continue;
                            }
                            if (spaceB == 1) {
                                if (gapB == 0) {
                                    gapB = 1;
                                    // The forward side may bridge only if the backward side did
                                    // not, so the run absorbs at most one empty cell in total; the
                                    // open end counted for that cell is taken off again.
                                    if (jumpedA == 0) {
                                        spaceB = 0;
                                        openEnds--;
                                        count++;
                                    } else {
                                        extraB++;
                                    }
                                } else {
                                    extraB++;
                                }
                            } else {
                                spaceB++;
                            }
                            if (spaceA + spaceB + extraA + extraB + count < 5) {
                                continue;
                            }
                        } else {
                            if (color == -1 || flatBoard[forward] != -1) {
                                step = cols;
                                continue;
                            }
                            if (spaceB == 0) {
                                openEnds++;
                            }
                            if (!allowGap) {
                                step = cols;
                                continue;
                            }
                            spaceB++;
                            if (spaceA + spaceB + extraA + extraB + count < 5) {
                                continue;
                            }
                        }
                    }
                    step = cols;
                }
            } else {
                gapB = 0;
                spaceB = 0;
                extraB = 0;
            }
            int pending;
            // Classifies this direction. Runs shorter than minLength are ignored unless gaps are
            // allowed.
            if (count >= minLength || allowGap) {
                // Five or more settles the result, and every later direction is skipped because
                // each later block runs only while result is 0. Above level 0, a five that relied
                // on a bridge does not count here.
                if (count >= 5 && (this.level == 0 || gapA == 0 && gapB == 0)) {
                    pending = 0;
                    result = 3;
                } else if (count + openEnds >= 5) {
                    result = patternScore(count, openEnds);
                    if (result == 6) {
                        pending = result;
                    } else {
                        pending = result;
                        result = 0;
                    }
                } else if (count + extraA + extraB + spaceA + spaceB >= 5) {
                    if (count == 2) {
                        pending = 12;
                        result = 0;
                    } else {
                        pending = 13;
                        result = 0;
                    }
                } else {
                    pending = result;
                    result = 0;
                }
            } else {
                pending = result;
                result = 0;
            }

            // Diagonal running from bottom left to top right
            int gapC;
            int gapD;
            // At level 0 the bridge flags start set, so the later three directions never absorb an
            // empty cell; above level 0 each side may bridge once.
            if (this.level > 0) {
                gapD = 0;
                gapC = 0;
            } else {
                gapD = 1;
                gapC = 1;
            }
            // Skipped once an earlier direction has settled the result.
            if (result == 0) {
                int column2 = index % cols;
                int count2 = 1;
                int spaceC = 0;
                int openEnds2 = 0;
                int cursor2 = index;
                int extraC = 0;
                // Backward scan down and to the left (index + cols - 1), bounded by the column
                // count and the end of the grid.
                for (int step = column2 - 1; step >= 0; step--) {
                    cursor2 += cols - 1;
                    if (cursor2 < cellCount) {
                        if (stone == flatBoard[cursor2]) {
                            if (spaceC <= 0) {
                                count2++;
                                continue;
                            }
                            if (spaceC == 1) {
                                if (gapC == 0) {
                                    gapC = 1;
                                    if (spaceC == 1) {
                                        spaceC = 0;
                                        count2++;
                                        openEnds2 = 0;
                                    } else {
                                        openEnds2 = 1;
                                        step = -1;
                                    }
                                } else {
                                    extraC++;
                                }
                            } else {
                                spaceC++;
                            }
                            if (spaceC + extraC + count2 < 5) {
                                continue;
                            }
                        } else {
                            if (color == -1 || flatBoard[cursor2] != -1) {
                                step = -1;
                                continue;
                            }
                            if (spaceC == 0) {
                                openEnds2++;
                            }
                            if (!allowGap) {
                                step = -1;
                                continue;
                            }
                            spaceC++;
                            if (spaceC + extraC + count2 < 5) {
                                continue;
                            }
                        }
                    }
                    step = -1;
                }
                int extraD;
                int spaceD;
                if (count2 < 5) {
                    spaceD = 0;
                    extraD = 0;
                    int forward2 = index;
                    for (int step = column2 + 1; step < cols; step++) {
                        // Forward scan up and to the right (index - cols + 1), ending above the
                        // top row or at the right edge.
                        forward2 -= cols - 1;
                        if (forward2 >= 0) {
                            if (stone == flatBoard[forward2]) {
                                if (spaceD <= 0) {
                                    count2++;
                                    continue;
                                }
                                if (spaceD == 1) {
                                    if (gapD == 0) {
                                        // This side bridges without checking whether the backward
                                        // side already did.
                                        gapD = 1;
                                        spaceD = 0;
                                        openEnds2--;
                                        count2++;
                                    } else {
                                        extraD++;
                                    }
                                } else {
                                    spaceD++;
                                }
                                if (spaceC + spaceD + extraC + extraD + count2 < 5) {
                                    continue;
                                }
                            } else {
                                if (color == -1 || flatBoard[forward2] != -1) {
                                    step = cols;
                                    continue;
                                }
                                if (spaceD == 0) {
                                    openEnds2++;
                                }
                                if (!allowGap) {
                                    step = cols;
                                    continue;
                                }
                                spaceD++;
                                if (spaceC + spaceD + extraC + extraD + count2 < 5) {
                                    continue;
                                }
                            }
                        }
                        step = cols;
                    }
                } else {
                    spaceD = 0;
                    extraD = 0;
                }
                if (count2 >= minLength || allowGap) {
                    // A five on this diagonal rates 4.
                    if (count2 >= 5 && (this.level == 0 || gapC == 0 && gapD == 0)) {
                        result = 4;
                    } else if (count2 + openEnds2 >= 5) {
                        result = patternScore(count2, openEnds2);
                        if (result != 9 && result != 10) {
                            if (pending == 6) {
                                result = 5;
                            }
                        } else if (pending != 9 && pending != 10) {
                            pending = result;
                            result = 0;
                        } else {
                            result = 7;
                        }
                    } else if (count2 + extraC + extraD + spaceC + spaceD >= 5) {
                        if (count2 == 2) {
                            if (pending == 12) {
                                pending = 11;
                            } else if (pending > 11) {
                                pending = 12;
                            }
                        } else if (pending == 0) {
                            pending = 13;
                        }
                    }
                }
            }

            // Vertical line
            int gapE;
            int gapF;
            if (this.level > 0) {
                gapF = 0;
                gapE = 0;
            } else {
                gapF = 1;
                gapE = 1;
            }
            if (result == 0) {
                int extraE = 0;
                int count3 = 1;
                int spaceE = 0;
                int openEnds3 = 0;
                int cursor3 = index;
                int jumpedE = 0;
                // Upward scan one row at a time. The do-while ends when cursor3 is set to -1, and
                // each continue jumps straight to that test.
                do {
                    cursor3 -= cols;
                    // Leaving the top of the grid makes cursor3 negative, which ends the scan.
                    if (cursor3 >= 0) {
                        if (stone == flatBoard[cursor3]) {
                            if (spaceE <= 0) {
                                count3++;
                                continue;
                            }
                            if (spaceE == 1) {
                                if (gapE == 0) {
                                    if (spaceE == 1) {
                                        count3++;
                                        openEnds3 = 0;
                                        spaceE = 0;
                                    } else {
                                        openEnds3 = 1;
                                        cursor3 = -1;
                                    }
                                    gapE = 1;
                                    jumpedE = 1;
                                } else {
                                    extraE++;
                                }
                            } else {
                                spaceE++;
                            }
                            if (spaceE + extraE + count3 < 5) {
                                continue;
                            }
                        } else {
                            if (color == -1 || flatBoard[cursor3] != -1) {
                                cursor3 = -1;
                                continue;
                            }
                            if (spaceE == 0) {
                                openEnds3++;
                            }
                            if (!allowGap) {
                                cursor3 = -1;
                                continue;
                            }
                            spaceE++;
                            if (spaceE + extraE + count3 < 5) {
                                continue;
                            }
                        }
                    }
                    cursor3 = -1;
                } while (cursor3 >= 0);
                int extraF;
                int spaceF;
                if (count3 < 5) {
                    extraF = 0;
                    spaceF = 0;
                    // Downward scan, ended by setting forward3 to cellCount or by passing the last
                    // row.
                    int forward3 = index;
                    do {
                        forward3 += cols;
                        if (forward3 < cellCount) {
                            if (stone == flatBoard[forward3]) {
                                if (spaceF <= 0) {
                                    count3++;
                                    continue;
                                }
                                if (spaceF == 1) {
                                    if (gapF == 0) {
                                        gapF = 1;
                                        if (jumpedE == 0) {
                                            spaceF = 0;
                                            openEnds3--;
                                            count3++;
                                        } else {
                                            extraF++;
                                        }
                                    } else {
                                        extraF++;
                                    }
                                } else {
                                    spaceF++;
                                }
                                if (spaceE + spaceF + extraE + extraF + count3 < 5) {
                                    continue;
                                }
                            } else {
                                if (color == -1 || flatBoard[forward3] != -1) {
                                    forward3 = cellCount;
                                    continue;
                                }
                                if (spaceF == 0) {
                                    openEnds3++;
                                }
                                if (!allowGap) {
                                    forward3 = cellCount;
                                    continue;
                                }
                                spaceF++;
                                if (spaceE + spaceF + extraE + extraF + count3 < 5) {
                                    continue;
                                }
                            }
                        }
                        forward3 = cellCount;
                    } while (forward3 < cellCount);
                } else {
                    spaceF = 0;
                    extraF = 0;
                }
                if (count3 >= minLength || allowGap) {
                    // A vertical five rates 1; open and closed runs combine with pending exactly
                    // as on the second diagonal.
                    if (count3 >= 5 && (this.level == 0 || gapE == 0 && gapF == 0)) {
                        result = 1;
                    } else if (count3 + openEnds3 >= 5) {
                        result = patternScore(count3, openEnds3);
                        if (result != 9 && result != 10) {
                            if (pending == 6) {
                                result = 5;
                            }
                        } else if (pending != 9 && pending != 10) {
                            pending = result;
                            result = 0;
                        } else {
                            result = 7;
                        }
                    } else if (count3 + extraE + extraF + spaceE + spaceF >= 5) {
                        if (count3 == 2) {
                            if (pending == 12) {
                                pending = 11;
                            } else if (pending > 11) {
                                pending = 12;
                            }
                        } else if (pending == 0) {
                            pending = 13;
                        }
                    }
                }
            }

            // Horizontal line
            int extraH = 0;
            int gapG;
            int gapH;
            if (this.level > 0) {
                gapH = 0;
                gapG = 0;
            } else {
                gapH = 1;
                gapG = 1;
            }
            if (result == 0) {
                int column4 = index % cols;
                int count4 = 1;
                int spaceG = 0;
                int openEnds4 = 0;
                int cursor4 = index;
                int extraG = 0;
                int jumpedG = 0;
                for (int step = column4 - 1; step >= 0; step--) {
                    // Leftward scan; column4 limits it to the current row, so it never steps into
                    // the previous row.
                    if (--cursor4 >= 0) {
                        if (stone == flatBoard[cursor4]) {
                            if (spaceG <= 0) {
                                count4++;
                                continue;
                            }
                            if (spaceG == 1) {
                                if (gapG == 0) {
                                    if (spaceG == 1) {
                                        count4++;
                                        openEnds4 = 0;
                                        spaceG = 0;
                                    } else {
                                        step = -1;
                                        openEnds4 = 1;
                                    }
                                    gapG = 1;
                                    jumpedG = 1;
                                } else {
                                    extraG++;
                                }
                            } else {
                                spaceG++;
                            }
                            if (spaceG + extraG + count4 < 5) {
                                continue;
                            }
                        } else if (color != -1 && flatBoard[cursor4] == -1) {
                            if (spaceG == 0) {
                                openEnds4++;
                            }
                            if (!allowGap) {
                                step = -1;
                                continue;
                            }
                            spaceG++;
                            if (spaceG + extraG + count4 < 5) {
                                continue;
                            }
                        }
                        step = -1;
                    }
                }
                int spaceH;
                if (count4 < 5) {
                    spaceH = 0;
                    extraH = 0;
                    for (int step = column4 + 1; step < cols; step++) {
                        // The rightward scan advances the index parameter itself; no later step
                        // reads its original value.
                        index++;
                        if (index < cellCount) {
                            if (stone == flatBoard[index]) {
                                if (spaceH <= 0) {
                                    count4++;
                                    continue;
                                }
                                if (spaceH == 1) {
                                    if (gapH == 0) {
                                        gapH = 1;
                                        if (jumpedG == 0) {
                                            spaceH = 0;
                                            openEnds4--;
                                            count4++;
                                        } else {
                                            extraH++;
                                        }
                                    } else {
                                        extraH++;
                                    }
                                } else {
                                    spaceH++;
                                }
                                if (spaceG + spaceH + extraG + extraH + count4 < 5) {
                                    continue;
                                }
                            } else if (color != -1 && flatBoard[index] == -1) {
                                if (spaceH == 0) {
                                    openEnds4++;
                                }
                                if (!allowGap) {
                                    step = cols;
                                    continue;
                                }
                                spaceH++;
                                if (spaceG + spaceH + extraG + extraH + count4 < 5) {
                                    continue;
                                }
                            }
                            step = cols;
                        }
                    }
                } else {
                    spaceH = 0;
                }
                if (count4 >= minLength || allowGap) {
                    // A horizontal five rates 2.
                    if (count4 >= 5 && (this.level == 0 || gapG == 0 && gapH == 0)) {
                        result = 2;
                    } else if (count4 + openEnds4 >= 5) {
                        result = patternScore(count4, openEnds4);
                        if (result != 9 && result != 10) {
                            if (pending == 6) {
                                result = 5;
                            }
                        } else if (pending != 9 && pending != 10) {
                            pending = result;
                            result = 0;
                        } else {
                            result = 7;
                        }
                    } else if (count4 + extraG + extraH + spaceG + spaceH >= 5) {
                        if (count4 == 2) {
                            if (pending == 12) {
                                pending = 11;
                            } else if (pending > 11) {
                                pending = 12;
                            }
                        } else if (pending == 0) {
                            pending = 13;
                        }
                    }
                }
            }
            // With no settled result, the pending rating (9 to 13) is returned, or 0 when nothing
            // is possible. Lower is stronger: 1 to 4 are fives in a given direction, 6 an open
            // four, 7 two threats, 9 an open three, 10 a closed four, and 11 to 13 weaker chances.
            if (pending != 0 && result == 0) {
                result = pending;
            }
            return result;
        }
        return 0;
    }

    /**
     * Returns a filtered copy resized by pixelScale with each dimension truncated, e.g. a 20 by 20
     * stone at pixelScale 1.5 becomes 30 by 30.
     */
    public static Bitmap scaleToScreen(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * pixelScale), (int) (bitmap.getHeight() * pixelScale), true);
    }

    /**
     * Cursor cell rectangle, exactly one cell in size, offset from the grid origin by col and row
     * cells; e.g. with originX 20 and cellWidth 30, column 2 spans x 80 to 110.
     */
    private void updateCursorRect(int col, int row) {
        mRect.left = originX + cellWidth * col;
        mRect.top = originY + cellHeight * row;
        mRect.right = mRect.left + cellWidth;
        mRect.bottom = mRect.top + cellHeight;
    }

    /**
     * Rates a run by its stones and open ends. Two open ends give 6 for four or more stones and 9
     * otherwise, e.g. 3 stones with 2 ends gives 9. One open end with four or more stones gives
     * 10, and anything else gives 0. Callers reach this only when count + openEnds is at least 5,
     * so the 9 case always has at least three stones.
     */
    private static int patternScore(int count, int openEnds) {
        int score = 0;
        if (openEnds == 2) {
            score = count >= 4 ? 6 : 9;
        } else if (openEnds == 1 && count >= 4) {
            score = 10;
        }
        return score;
    }

    /**
     * Builds the full-screen background once and derives all layout from it. The cell size comes
     * from the scaled stone bitmap and the board arrays need the final grid size, so scaling must
     * come before measuring and the grid size must be set before allocation.
     */
    private void loadResources() {
        // Focus lets the view receive the D-pad keys handled in onKeyDown.
        setFocusable(true);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        mScoreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.score);
        mBlackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black);
        mWhiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white);
        // Any mismatch between the background image and the screen switches on sprite scaling.
        if (mBitmap.getWidth() != GoBangActivity.screenWidth || mBitmap.getHeight() != GoBangActivity.screenHeight) {
            scaled = true;
        }
        Bitmap screen = Bitmap.createBitmap(GoBangActivity.screenWidth, GoBangActivity.screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        Rect dst = new Rect(0, 0, GoBangActivity.screenWidth, GoBangActivity.screenHeight);
        // Crop to fill: the axis with the smaller image-to-screen ratio fills the screen exactly
        // and the other is cropped evenly on both sides. E.g. a 320x480 image on a 480x800 screen
        // gives scaleX 0.667 and scaleY 0.6, so cropX = (320 - 480 * 0.6) / 2 = 16 and the middle
        // 288x480 is stretched over the screen.
        float scaleX = (float) mBitmap.getWidth() / GoBangActivity.screenWidth;
        float scaleY = (float) mBitmap.getHeight() / GoBangActivity.screenHeight;
        int cropX;
        int cropY;
        if (scaleX < scaleY) {
            pixelScale = 1.0 / scaleX;
            cropY = (int) (mBitmap.getHeight() - GoBangActivity.screenHeight * scaleX) / 2;
            cropX = 0;
        } else {
            pixelScale = 1.0 / scaleY;
            cropX = (int) (mBitmap.getWidth() - GoBangActivity.screenWidth * scaleY) / 2;
            cropY = 0;
        }
        // The sprite factor is replaced by the smaller factor, 1.5 in that example, while the
        // background itself is stretched by 1 / scaleY, about 1.667.
        pixelScale = Math.min(1.0 / scaleX, 1.0 / scaleY);
        Rect src = new Rect(cropX, cropY, mBitmap.getWidth() - cropX, mBitmap.getHeight() - cropY);
        canvas.drawRGB(255, 255, 255);
        canvas.drawBitmap(mBitmap, src, dst, null);
        // The decoded image is recycled and replaced by the mutable screen-sized bitmap, which
        // receives the board drawing below.
        mBitmap.recycle();
        mBitmap = screen;
        mBackBuffer = mBitmap.copy(Bitmap.Config.RGB_565, true);
        mWidth = mBitmap.getWidth();
        mHeight = mBitmap.getHeight();
        Bitmap border = BitmapFactory.decodeResource(getResources(), R.drawable.border);
        Bitmap grid = BitmapFactory.decodeResource(getResources(), R.drawable.board);
        // Fixes the grid at 18 columns by 21 rows before the grid image is resized and the arrays
        // are sized from these values.
        boardColumns = 18;
        boardRows = 21;
        if (scaled) {
            mScoreBitmap = scaleToScreen(mScoreBitmap);
            mBlackBitmap = scaleToScreen(mBlackBitmap);
            mWhiteBitmap = scaleToScreen(mWhiteBitmap);
            border = scaleToScreen(border);
            // The grid image is resized to one cell more than the cell count in each direction, 19
            // by 22 stone sizes, which leaves half a cell of margin around the outer cells.
            grid = Bitmap.createScaledBitmap(grid, (boardColumns + 1) * mBlackBitmap.getWidth(), (boardRows + 1) * mBlackBitmap.getHeight(),
                    true);
        }
        // A cell is exactly one stone bitmap in size, so stones tile the grid without overlap.
        cellWidth = mBlackBitmap.getWidth();
        cellHeight = mBlackBitmap.getHeight();
        // The score panel is centred horizontally, half a cell from the top. The counters sit
        // 72/320 and 160/320 of the screen width right of the panel's left edge, e.g. 108 and 240
        // pixels on a 480-pixel-wide screen.
        mScoreX = (mWidth - mScoreBitmap.getWidth()) / 2;
        mScoreY = cellHeight / 2;
        mWinTextX = mScoreX + GoBangActivity.screenWidth * 72 / 320;
        // Vertically centres the counter text on the panel, using the unscaled text size 16.
        mWinTextY = mScoreY + mScoreBitmap.getHeight() / 2 + mTextSize / 2;
        mLostTextX = mScoreX + GoBangActivity.screenWidth * 160 / 320;
        mLostTextY = mScoreY + mScoreBitmap.getHeight() / 2 + mTextSize / 2;
        Canvas boardCanvas = new Canvas(mBitmap);
        int borderX = (mBitmap.getWidth() - border.getWidth()) / 2;
        // The border is placed half a cell below the score panel and centred horizontally, and the
        // grid is centred inside the border.
        int borderY = mScoreY + mScoreBitmap.getHeight() + cellHeight / 2;
        int gridX = (border.getWidth() - grid.getWidth()) / 2 + borderX;
        int gridY = (border.getHeight() - grid.getHeight()) / 2 + borderY;
        // Drawn in this order so the border overlays the edges of the grid.
        boardCanvas.drawBitmap(mScoreBitmap, mScoreX, mScoreY, mPaint);
        boardCanvas.drawBitmap(grid, gridX, gridY, mPaint);
        boardCanvas.drawBitmap(border, borderX, borderY, mPaint);
        // Board bounds come from where the grid was drawn. The origin sits half a cell inside it,
        // at the top-left of the first stone cell; e.g. gridX 10 with cellWidth 21 gives originX
        // 20.
        boardLeft = gridX;
        boardTop = gridY;
        boardRight = grid.getWidth() + gridX;
        boardBottom = grid.getHeight() + gridY;
        originX = cellWidth / 2 + gridX;
        originY = cellHeight / 2 + gridY;
        // The control area spans the border's width, from half a cell below the border to half a
        // cell above the screen bottom.
        int controlRight = border.getWidth() + borderX;
        int controlTop = border.getHeight() + borderY + cellHeight / 2;
        int controlBottom = mHeight - cellHeight / 2;
        mControlRect = new Rect(borderX, controlTop, controlRight, controlBottom);
        mSoundPlayer = new SoundPlayer();
        mSoundPlayer.init(getContext());
        mSoundPlayer.load(2, R.raw.lost);
        mSoundPlayer.load(1, R.raw.win);
        // Text size and line width scale with the screen width, 16 and 2 per 320 pixels
        // respectively; the line width is used for the winning line and the cursor outline.
        mTextSize = GoBangActivity.screenWidth * 16 / 320;
        mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(GoBangActivity.screenWidth * 2 / 320);
        // Both board arrays start fully empty (-1); board is allocated with the grid size fixed
        // above.
        board = new byte[boardRows][boardColumns];
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardColumns; col++) {
                board[row][col] = -1;
            }
        }
        flatBoard = new byte[boardRows * boardColumns];
        for (int n = 0; n < boardColumns * boardRows; n++) {
            flatBoard[n] = -1;
        }
        mRect = new Rect();
        mBoardRect = new Rect(boardLeft, boardTop, boardRight, boardBottom);
        mChessLinP1 = new Point();
        mChessLinP2 = new Point();
    }

    /**
     * Shows the menu over the board and hides and disables the activity's buttons, then swaps the
     * ad views through the activity.
     */
    public final void showMenu() {
        mMenu.resetState();
        mMenu.setVisibility(View.VISIBLE);
        mActivity.setButtonsVisible(false);
        mActivity.setButtonsEnabled(false);
        mActivity.hideAd();
        mActivity.showMyAdView();
    }

    /**
     * Stores the new mode and saves it through the activity under SOUND_INDEX.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        mActivity.saveScore(GoBangActivity.SOUND_INDEX, this.mode);
    }

    /**
     * Loads the win and loss counters. Dialogs, score saving, sounds and startGame all go through
     * mActivity, so this must run before any of them.
     */
    public final void attachActivity(GoBangActivity activity) {
        this.mActivity = activity;
        mWin = this.mActivity.loadScore(GoBangActivity.WIN_INDEX);
        mLost = this.mActivity.loadScore(GoBangActivity.LOST_INDEX);
    }

    /**
     * The menu loads its images before being attached to this view, and is then reset to its start
     * state.
     */
    public final void attachMenu(MenuView menu) {
        this.mMenu = menu;
        this.mMenu.loadImages();
        this.mMenu.attach(this);
        this.mMenu.resetState();
    }

    /**
     * Decodes the resource only to measure it, scaled the same way as the sprites, and returns a
     * rectangle of that size at the origin.
     */
    public final Rect getResourceBounds(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (scaled) {
            bitmap = scaleToScreen(bitmap);
        }
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public final MenuView getMenu() {
        return mMenu;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Takes a D-pad key code. The cursor is clamped to the board edges.
     */
    protected final void moveCursor(int keyCode) {
        // Ignored between games. Otherwise each direction moves one cell within the grid, and the
        // cursor is redrawn even when the move was clamped.
        if (!gameOver) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (mRow > 0) {
                    mRow--;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (mRow < boardRows - 1) {
                    mRow++;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (mCol > 0) {
                    mCol--;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mCol < boardColumns - 1) {
                mCol++;
            }
            updateCursorRect(mCol, mRow);
            invalidate();
        }
    }

    public final Rect getControlRect() {
        return mControlRect;
    }

    // Places the player's stone at the cursor and lets the computer answer
    protected final void onPlayerPlace() {
        // An occupied cell only shows a toast and changes nothing else.
        if (board[mRow][mCol] == -1) {
            board[mRow][mCol] = 1;
            // A player five ends the game before any computer search takes place.
            mScore = checkFive((byte) 1);
            if (mScore != 5) {
                // Up to four cells where the player would have an open three (score 9); level 2
                // blocks when at least three are found.
                int[] threats = new int[4];
                // Centre of the grid, column 9 and row 10 on 18 by 21, used to prefer central
                // attacks when scores tie.
                int centerCol = cols >> 1;
                int centerRow = rows >> 1;
                byte[] cells = new byte[boardRows * boardColumns];
                int pos = 0;
                for (int row = 0; row < boardRows; row++) {
                    for (int col = 0; col < boardColumns; col++) {
                        cells[pos] = board[row][col];
                        pos++;
                    }
                }
                // The computer's first-pass score for each cell by flat index, with 0 for occupied
                // or worthless cells; the blocking pass reads it to break ties.
                byte[] attackScores = new byte[boardRows * boardColumns];
                for (int n = 0; n < boardColumns * boardRows; n++) {
                    attackScores[n] = 0;
                }
                // 14 is above every score scoreMove returns, so the first positive score becomes
                // the best attack; both best values use this sentinel.
                int bestAttack = 14;
                int found = 0;
                int scoreCount = 0;
                int attackMove = -1;
                int cellIndex = 0;
                int bestDistance = 0;
                int index = 0;
                int move = -1;
                // First pass: the computer's own chances
                for (int y = 0; y < rows && index < this.cellCount; y++) {
                    int x = 0;
                    while (x < cols && index < this.cellCount) {
                        int nextCell = cellIndex + 1;
                        int next;
                        if (cells[cellIndex] == -1) {
                            // Rates a computer stone on this empty cell, with gaps allowed and a
                            // minimum run of 5.
                            int score = scoreMove(index, 0, 5, true);
                            if (score > 0) {
                                // A score of 5 or less is taken at once; setting next to cellCount
                                // ends both loops.
                                if (score <= 5) {
                                    cells[index] = 0;
                                    next = this.cellCount;
                                    move = index;
                                    found = 1;
                                } else {
                                    int nextCount = scoreCount + 1;
                                    attackScores[scoreCount] = (byte) score;
                                    // Lower scores are stronger, and ties go to the cell nearer
                                    // the centre by Manhattan distance. E.g. cell (3, 4) is |3-9|
                                    // + |4-10| = 12 from the centre and loses a tie to (8, 9) at
                                    // distance 2.
                                    if (bestAttack > score) {
                                        bestDistance = Math.abs(x - centerCol) + Math.abs(y - centerRow);
                                        next = index;
                                        attackMove = index;
                                        bestAttack = score;
                                        scoreCount = nextCount;
                                    } else if (bestAttack == score) {
                                        int distance = Math.abs(x - centerCol) + Math.abs(y - centerRow);
                                        if (distance < bestDistance) {
                                            bestDistance = distance;
                                            next = index;
                                            scoreCount = nextCount;
                                            attackMove = index;
                                        } else {
                                            scoreCount = nextCount;
                                            next = index;
                                        }
                                    } else {
                                        scoreCount = nextCount;
                                        next = index;
                                    }
                                }
                            } else {
                                attackScores[scoreCount] = 0;
                                scoreCount++;
                                next = index;
                            }
                        } else {
                            attackScores[scoreCount] = 0;
                            scoreCount++;
                            next = index;
                        }
                        x++;
                        next++;
                        index = next;
                        cellIndex = nextCell;
                    }
                }
                int outcome;
                if (found == 0) {
                    // Second pass: the player's threats that need blocking
                    int threatCount = 0;
                    int blockCell = 0;
                    int blockIndex = 0;
                    int bestBlock = 14;
                    // Stops as soon as a cell that must be blocked is found.
                    while (blockIndex < this.cellCount && found == 0) {
                        int nextCell = blockCell + 1;
                        if (cells[blockCell] == -1) {
                            // Rates a player stone on each empty cell, counting only solid runs of
                            // three or more, to find where the player threatens.
                            int score = scoreMove(blockIndex, 1, 3, false);
                            if (score > 0) {
                                // A player five on this cell (scores 1 to 4) must be blocked at
                                // once.
                                if (score < 5) {
                                    found = 1;
                                    move = blockIndex;
                                } else if (score <= 10) {
                                    if (score == 9 && threatCount < 4) {
                                        threats[threatCount] = blockIndex;
                                        threatCount++;
                                    }
                                    if (score < bestBlock) {
                                        move = blockIndex;
                                        bestBlock = score;
                                    } else if (score == bestBlock && move >= 0) {
                                        byte current = attackScores[move];
                                        byte candidate = attackScores[blockIndex];
                                        if (candidate > 0 && current > 0 && candidate < current) {
                                            move = blockIndex;
                                            bestBlock = score;
                                        }
                                    }
                                }
                            }
                        }
                        blockIndex++;
                        blockCell = nextCell;
                    }
                    // An open four of the computer's own is preferred over any block that is not a
                    // five.
                    if (found == 0 && bestAttack == 6) {
                        cells[attackMove] = 0;
                        found = 1;
                        move = attackMove;
                    } else if (found == 0 && bestBlock > 8) {
                        if (level == 2 && bestAttack <= 8) {
                            cells[attackMove] = 0;
                            found = 1;
                            move = attackMove;
                        } else if (level == 2 && threatCount >= 3) {
                            cells[move] = 0;
                            found = 1;
                        }
                    } else {
                        cells[move] = 0;
                        found = 1;
                    }
                    // Still undecided: if neither pass found any candidate, outcome 3 leads to the
                    // tie dialog.
                    if (found == 0) {
                        if (attackMove < 0 && move < 0 || attackMove >= boardRows * boardColumns && move >= boardRows * boardColumns) {
                            outcome = 3;
                        } else {
                            // When the player's threat outranks the computer's best attack, levels
                            // 0 and 1 still attack when the sum of the clock and a random int is
                            // an exact multiple of 3 or 6. Java's remainder keeps the sign, so a
                            // negative sum also gives 0 only at exact multiples. Other levels
                            // attack only when a closed four meets an open three.
                            if (bestAttack > bestBlock) {
                                long currentTimeMillis = System.currentTimeMillis();
                                if ((level == 0 ? ((int) (currentTimeMillis % 3L) + random.nextInt()) % 3
                                        : level == 1 ? ((int) (currentTimeMillis % 6L) + random.nextInt()) % 6
                                        : bestAttack == 10 && bestBlock == 9 ? 0 : 1) == 0) {
                                    move = attackMove;
                                }
                            } else {
                                move = attackMove;
                            }
                            // move can still be -1 here when the attack was chosen without any
                            // attack candidate.
                            if (move >= 0 && move < boardRows * boardColumns) {
                                cells[move] = 0;
                                outcome = 0;
                            } else {
                                outcome = 0;
                            }
                        }
                    } else {
                        outcome = 0;
                    }
                } else {
                    // The first pass found a cell scoring 5 or less.
                    outcome = 1;
                }
                lastMove = move;
                // Converts the flat index back to a row and column. A move of -1 gives mRow 0 and
                // mCol -1, which fails the range check below and shows the tie dialog.
                mRow = lastMove / cols;
                mCol = lastMove % cols;
                if (outcome != 3 && mCol >= 0 && mRow >= 0 && mCol < boardColumns && mRow < boardRows) {
                    board[mRow][mCol] = 0;
                    updateCursorRect(mRow, mCol);
                    invalidate();
                    mUpdateChessB = true;
                    // Checks whether the computer's new stone completed a five.
                    int computerResult = checkFive((byte) 0);
                    if (computerResult != 3 && computerResult != 4) {
                        // The computer wins: the loss counter is saved, and computerFirst is
                        // cleared so the player opens the next game.
                        if (computerResult == 5) {
                            mLost++;
                            mActivity.saveScore(GoBangActivity.LOST_INDEX, mLost);
                            invalidate();
                            mSoundPlayer.play(2);
                            gameOver = true;
                            computerFirst = false;
                            mActivity.setButtonsEnabled(false);
                            mActivity.showResultDialog(R.string.textLost);
                        }
                    } else {
                        mSoundPlayer.play(3);
                    }
                } else {
                    mActivity.showTieDialog();
                }
            } else {
                // Player five: the win counter is saved, and computerFirst is set so the computer
                // opens the next game.
                gameOver = true;
                computerFirst = true;
                mWin++;
                mActivity.saveScore(GoBangActivity.WIN_INDEX, mWin);
                invalidate();
                mSoundPlayer.play(1);
                invalidate();
                mActivity.setButtonsEnabled(false);
                mActivity.showResultDialog(R.string.textWin);
            }
            // Leaves the cursor on the computer's reply, or on the player's winning cell when the
            // player won.
            updateCursorRect(mCol, mRow);
            invalidate();
        } else {
            Toast.makeText(getContext(), R.string.textWrongPosition, Toast.LENGTH_SHORT).show();
        }
    }

    protected final void enableInput() {
        mActivity.setButtonsEnabled(true);
        invalidate();
    }

    /**
     * Must run before any move: it copies the grid size into cols, rows and cellCount, clears the
     * board and centres the cursor, at column 9 and row 10 on 18 by 21.
     */
    protected final void startGame() {
        gameOver = false;
        mActivity.setButtonsVisible(true);
        mActivity.setButtonsEnabled(true);
        mActivity.showAd();
        mActivity.hideMyAdView();
        cols = boardColumns;
        rows = boardRows;
        cellCount = cols * rows;
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardColumns; col++) {
                board[row][col] = -1;
            }
        }
        mCol = boardColumns / 2;
        mRow = boardRows / 2;
        mRect.left = originX + mCol * cellWidth;
        mRect.top = originY + mRow * cellHeight;
        mRect.right = mRect.left + cellWidth;
        mRect.bottom = mRect.top + cellHeight;
        mUpdateChessB = true;
        // When the computer opens, its stone goes on the centre cell under the cursor.
        if (computerFirst) {
            board[mRow][mCol] = 0;
        } else {
            Toast.makeText(getContext(), R.string.textYouFirst, Toast.LENGTH_SHORT).show();
        }
        invalidate();
    }

    protected final void quitGame() {
        mActivity.finish();
    }

    public final void scheduleNextRedraw() {
        if (state == 2) {
            redrawHandler.scheduleRedraw();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background already holds the score panel, grid and border, so each frame only adds
        // the stones, counters, and the cursor or the winning line.
        canvas.drawBitmap(mBitmap, 0.0F, 0.0F, mPaint);
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardColumns; col++) {
                int offsetX = cellWidth * col;
                int offsetY = cellHeight * row;
                int x = offsetX + originX;
                int y = offsetY + originY;
                // Player stones (1) are drawn with the white bitmap and computer stones (0) with
                // the black one, each with its top-left at the cell corner.
                if (board[row][col] == 1) {
                    canvas.drawBitmap(mWhiteBitmap, x, y, mPaint);
                } else if (board[row][col] == 0) {
                    canvas.drawBitmap(mBlackBitmap, x, y, mPaint);
                }
            }
        }
        canvas.drawBitmap(mScoreBitmap, mScoreX, mScoreY, mPaint);
        String winText = "" + mWin;
        mPaint.setARGB(255, 0, 255, 255);
        canvas.drawText(winText, 0, winText.length(), mWinTextX, mWinTextY, mPaint);
        String lostText = "" + mLost;
        mPaint.setARGB(255, 255, 0, 0);
        canvas.drawText(lostText, 0, lostText.length(), mLostTextX, mLostTextY, mPaint);
        if (gameOver) {
            // Line through the winning five
            float startX = originX + mChessLinP1.x * cellWidth + cellWidth / 2;
            float startY = originY + mChessLinP1.y * cellHeight + cellHeight / 2;
            float endX = originX + mChessLinP2.x * cellWidth + cellWidth / 2;
            float endY = originY + mChessLinP2.y * cellHeight + cellHeight / 2;
            mPaint.setARGB(255, 255, 0, 0);
            canvas.drawLine(startX, startY, endX, endY, mPaint);
        } else {
            // The cursor is a blue outline; the paint is switched to stroke style for it.
            RectF cursor = new RectF(mRect);
            mPaint.setARGB(255, 0, 0, 255);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(cursor, mPaint);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Between games the keys do nothing here, as in moveCursor.
        if (gameOver) {
            return super.onKeyDown(keyCode, event);
        }
        // Each D-pad direction moves the cursor one cell within the grid and redraws it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (mRow > 0) {
                mRow--;
            }
            updateCursorRect(mCol, mRow);
            invalidate();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (mRow < boardRows - 1) {
                mRow++;
            }
            updateCursorRect(mCol, mRow);
            invalidate();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (mCol > 0) {
                mCol--;
            }
            updateCursorRect(mCol, mRow);
            invalidate();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mCol < boardColumns - 1) {
                mCol++;
            }
            updateCursorRect(mCol, mRow);
            invalidate();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && board[mRow][mCol] == -1) {
            onPlayerPlace();
        }
        // Every key is also passed to the superclass, and its result is returned.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Touches matter only between games, when they are passed on to the activity.
            // Returning true consumes every touch event.
            case MotionEvent.ACTION_DOWN:
                // A touch down between games asks the activity for its restart dialog.
                if (gameOver) {
                    mActivity.showRestartDialog();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
