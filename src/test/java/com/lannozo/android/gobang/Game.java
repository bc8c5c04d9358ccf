package com.lannozo.android.gobang;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays GoBangActivity as a user does, by taps on the screen, keys and dialog buttons, and reads
 * what the board shows.
 */
final class Game {
	/**
	 * These are also the control buttons' view ids, so findViewById(GO) finds the Go button.
	 */
	static final int GO = 0, LEFT = 1, RIGHT = 2, UP = 3, DOWN = 4;
	/**
	 * Each Game launches a new activity, which reads the counts saved by earlier games.
	 */
	final GoBangActivity activity = Robolectric.setupActivity(GoBangActivity.class);
	final GoBangView view = (GoBangView) activity.findViewById(R.id.gobang_view);

	/** Four player stones in row 11 left of the cursor's cell below the centre; Down and Go win. */
	static Game won() {
		Game g = new Game();
		g.tapNew();
		g.put(1, 11, 5, 11, 6, 11, 7, 11, 8);
		g.press(DOWN, 1);
		g.press(GO, 1);
		return g;
	}

	static Game lost() {
		Game g = new Game();
		g.tapNew();
		g.lose();
		return g;
	}

	/** Four computer stones in row 3, closed on the left; the player's Go lets the computer make five. */
	void lose() {
		// Computer stones at 3,2 to 3,5, closed by the player's stone at 3,1, so only 3,6 gives
		// the computer five.
		put(0, 3, 2, 3, 3, 3, 4, 3, 5);
		put(1, 3, 1);
		// The player's Go at 11,9 blocks nothing in row 3.
		press(DOWN, 1);
		press(GO, 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(float x, float y) {
		// A down and an up at the same point and time make a tap. idle then runs the work the tap
		// posts.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The start menu's New button, where it lies on the default screen. */
	void tapNew() {
		// Fixed pixels, so a change to the start menu's layout moves these targets.
		tap(98, 370);
	}

	void tapExit() {
		tap(222, 370);
	}

	void tapBoard() {
		tap(160, 200);
	}

	/** Taps a control button, GO to DOWN, the given number of times. */
	void press(int button, int times) {
		View b = activity.findViewById(button);
		for (int i = 0; i < times; i++) {
			tap(b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f);
		}
	}

	/** A key press; the first one takes the window out of touch mode, which gives the board focus. */
	void key(int keyCode, int times) {
		if (view.isInTouchMode()) {
			view.getViewRootImpl().touchModeChanged(false);
			idle();
		}
		for (int i = 0; i < times; i++) {
			// Sent to the root view so the key reaches the focused board as a real key would.
			view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			idle();
		}
	}

	/** Sets stones on the board: 1 the player's, 0 the computer's, at row, col pairs. */
	void put(int stone, int... cells) {
		// Writes straight into the view's private board by field name, with no rule check and no
		// redraw. An odd number of cells throws.
		byte[][] board = ReflectionHelpers.getField(view, "board");
		for (int i = 0; i < cells.length; i += 2) {
			board[cells[i]][cells[i + 1]] = (byte) stone;
		}
	}

	/** What the view draws, as the canvas records it. */
	static ShadowLegacyCanvas drawn(View shown) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(),
				Bitmap.Config.ARGB_8888));
		shown.draw(canvas);
		return Shadow.extract(canvas);
	}

	/** The cells, as "row,col", where the board shows "white" (the player's) or "black" stones. */
	Set<String> stones(String colour) {
		Set<String> cells = new TreeSet<>();
		Matcher m = Pattern.compile("drawable/" + colour + " at \\((\\d+),(\\d+)\\)")
				.matcher(drawn(view).getDescription());
		while (m.find()) {
			int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
			// Integer division maps any point inside a cell to that cell; y gives the row and x
			// the column.
			cells.add((y - GoBangView.originY) / GoBangView.cellHeight + ","
					+ (x - GoBangView.originX) / GoBangView.cellWidth);
		}
		return cells;
	}

	/** The won and lost counts on the score panel. */
	String counts() {
		ShadowLegacyCanvas screen = drawn(view);
		// Takes the first two texts the view draws to be the won and lost counts.
		return screen.getDrawnTextEvent(0).text + " " + screen.getDrawnTextEvent(1).text;
	}

	static AlertDialog dialog() {
		// The latest dialog shown, which may already be dismissed; null before any dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void answer(int which) {
		dialog().getButton(which).performClick();
		// Lets the effects the click posts run before the caller checks them.
		idle();
	}
}
