/*
 * Checks game play through Game: a new game's layout, cursor moves by buttons and D-pad, placing
 * and refused moves, five in a row, a full board, replay and who opens, the Back key flow, the
 * edge limits and the computer's block. Cells are "row,col"; black stones are the computer's and
 * white the player's. Most tests set stones directly with put, then move the cursor Down from the
 * centre, 10,9, to 11,9 and press Go, and read the outcome from the latest AlertDialog, toast or
 * the drawn board.
 */
package com.lannozo.android.gobang;

import static com.lannozo.android.gobang.Game.DOWN;
import static com.lannozo.android.gobang.Game.GO;
import static com.lannozo.android.gobang.Game.LEFT;
import static com.lannozo.android.gobang.Game.RIGHT;
import static com.lannozo.android.gobang.Game.UP;
import static com.lannozo.android.gobang.Game.answer;
import static com.lannozo.android.gobang.Game.dialog;
import static com.lannozo.android.gobang.Game.message;
import static com.lannozo.android.gobang.Game.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * CENTRE is where the computer opens and where the cursor starts.
	 */
	private static final Set<String> NONE = Set.of(), CENTRE = Set.of("10,9");

	/**
	 * The five control buttons have ids GO to DOWN, 0 to 4, so this loop visits each of them.
	 */
	private static void assertButtonsEnabled(Game g, boolean enabled) {
		for (int id = GO; id <= DOWN; id++) {
			assertEquals(enabled, g.activity.findViewById(id).isEnabled());
		}
	}

	@Test
	public void newGameShowsTheControlsAndTheComputerOpensInTheCentre() {
		Game g = new Game();
		g.tapNew();
		assertEquals(View.INVISIBLE, g.activity.findViewById(R.id.menu_view).getVisibility());
		for (int id = GO; id <= DOWN; id++) {
			assertEquals(View.VISIBLE, g.activity.findViewById(id).getVisibility());
		}
		assertButtonsEnabled(g, true);
		// During a game the banner shows and the in-house ad is hidden, the reverse of the start
		// screen.
		assertEquals(View.VISIBLE, g.activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.INVISIBLE, g.activity.findViewById(R.id.ad_view).getVisibility());
		assertEquals(CENTRE, g.stones("black"));
		assertEquals(NONE, g.stones("white"));
	}

	@Test
	public void arrowButtonsAndDpadMoveTheCursorOneCell() {
		Game g = new Game();
		g.tapNew();
		g.press(RIGHT, 1);
		g.key(KeyEvent.KEYCODE_DPAD_DOWN, 1);
		g.press(GO, 1);
		// Right then Down from 10,9 gives 11,10: a button and a D-pad key each move one cell.
		assertEquals(Set.of("11,10"), g.stones("white"));
	}

	@Test
	public void placeAnswersWithTheComputersStoneAndRefusesAnOccupiedCell() {
		Game g = new Game();
		g.tapNew();
		g.key(KeyEvent.KEYCODE_DPAD_LEFT, 1);
		g.key(KeyEvent.KEYCODE_DPAD_CENTER, 1);
		assertEquals(Set.of("10,8"), g.stones("white"));
		assertEquals(2, g.stones("black").size());
		// The cursor now stands on the computer's answer.
		g.press(GO, 1);
		// A taken cell shows a toast and adds no player stone.
		assertEquals("Wrong position: that cell is taken.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, g.stones("white").size());
	}

	@Test
	public void fiveWinsWithTheCountShownAndTheButtonsDisabled() {
		// Row 11 holds the player's stones at columns 5 to 8, and Go at 11,9 makes five.
		Game g = Game.won();
		assertEquals("You won", title());
		assertEquals("Won 1, Lost 0", message());
		assertEquals("1 0", g.counts());
		assertButtonsEnabled(g, false);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void lossIsCountedAndComesBackOnTheNextLaunch() {
		Game g = Game.lost();
		// The computer's stones at 3,2 to 3,5 are closed on the left by the player's 3,1, so its
		// five must end at 3,6.
		assertTrue(g.stones("black").contains("3,6"));
		assertEquals("You lost", title());
		assertEquals("Won 0, Lost 1", message());
		assertEquals("0 1", g.counts());
		assertButtonsEnabled(g, false);
		// A new launch draws the same counts, so they outlast the activity.
		assertEquals("0 1", new Game().counts());
	}

	@Test
	public void fullBoardWithoutFiveIsATie() {
		Game g = new Game();
		g.tapNew();
		// Pairs that alternate and shift a column each row leave no five in any direction.
		for (int row = 0; row < 21; row++) {
			for (int col = 0; col < 18; col++) {
				// Row 0 reads 0,0,1,1,0,0 and row 1 reads 1,1,0,0,1,1; each run holds two, and the
				// shift per row breaks every column and diagonal, over all 21 rows by 18 columns.
				g.put((col / 2 + row) % 2, row, col);
			}
		}
		// 11,9 is left as the one open cell, and the player's Go there fills the board.
		g.put(-1, 11, 9);
		g.press(DOWN, 1);
		g.press(GO, 1);
		assertEquals("A tie: no move is left.", message());
	}

	@Test
	public void touchAfterAGameAsksToPlayAgainAndTheLoserOpens() {
		Game g = Game.won();
		answer(AlertDialog.BUTTON_POSITIVE);
		g.tapBoard();
		assertEquals("Play again?", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		// The player won, so the computer opens again.
		assertEquals(CENTRE, g.stones("black"));
		assertEquals(NONE, g.stones("white"));
		g.lose();
		answer(AlertDialog.BUTTON_POSITIVE);
		g.tapBoard();
		// Declining keeps the finished board: the player's 3,1 from put and 11,9 from the Go.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertEquals(Set.of("3,1", "11,9"), g.stones("white"));
		g.tapBoard();
		answer(AlertDialog.BUTTON_POSITIVE);
		// The computer won, so the player opens.
		assertEquals("You play first.", ShadowToast.getTextOfLatestToast());
		assertEquals(NONE, g.stones("black"));
	}

	@Test
	public void backAsksToExitAndAfterAGameBringsTheMenuBack() {
		// After a game the first Back returns to the menu and hides the controls; the next Back
		// asks to exit.
		Game g = Game.won();
		answer(AlertDialog.BUTTON_POSITIVE);
		g.key(KeyEvent.KEYCODE_BACK, 1);
		assertEquals(View.VISIBLE, g.activity.findViewById(R.id.menu_view).getVisibility());
		assertEquals(View.INVISIBLE, g.activity.findViewById(GO).getVisibility());
		g.key(KeyEvent.KEYCODE_BACK, 1);
		assertEquals("Exit the game?", message());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		// The buttons, disabled by the win, are enabled again.
		assertButtonsEnabled(g, true);
		assertFalse(g.activity.isFinishing());
		g.key(KeyEvent.KEYCODE_BACK, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void menuExitEndsTheActivity() {
		Game g = new Game();
		g.tapExit();
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void dpadPlacesNothingBetweenGames() {
		Game g = new Game();
		// Before New the D-pad centre places nothing and opens no dialog.
		g.key(KeyEvent.KEYCODE_DPAD_CENTER, 1);
		assertNull(dialog());
		g = Game.lost();
		answer(AlertDialog.BUTTON_POSITIVE);
		AlertDialog result = dialog();
		// The cursor stands on the computer's last stone, at 3,6; 3,8 is empty.
		g.key(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		g.key(KeyEvent.KEYCODE_DPAD_CENTER, 1);
		assertEquals(Set.of("3,1", "11,9"), g.stones("white"));
		assertEquals("0 1", g.counts());
		// No new dialog opened, so the latest one is still the result dialog.
		assertEquals(result, dialog());
	}

	@Test
	public void checkFiveFindsFiveInEachDirection() {
		// Each row is four player cells that, with 11,9, make five in one of the four directions.
		int[][] fours = {
				{ 12, 9, 13, 9, 14, 9, 15, 9 }, // down the column
				{ 12, 10, 13, 11, 14, 12, 15, 13 }, // down to the right
				{ 10, 10, 9, 11, 8, 12, 7, 13 }, // up to the right
				{ 11, 10, 11, 11, 11, 12, 11, 13 } }; // along the row
		for (int[] four : fours) {
			// Each direction gets a fresh game.
			Game g = new Game();
			g.tapNew();
			g.put(1, four);
			g.press(DOWN, 1);
			g.press(GO, 1);
			assertEquals("You won", title());
		}
	}

	@Test
	public void computerBlocksThePlayersOpenFour() {
		Game g = new Game();
		g.tapNew();
		g.put(1, 11, 6, 11, 7, 11, 8);
		g.press(DOWN, 1);
		// Go at 11,9 makes an open four from 11,6 to 11,9; the game goes on, and the computer must
		// block one end.
		g.press(GO, 1);
		assertNull(dialog());
		Set<String> black = g.stones("black");
		assertTrue(black.toString(), black.contains("11,5") || black.contains("11,10"));
	}

	@Test
	public void cursorIsHeldAtTheBoardEdges() {
		Game g = new Game();
		g.tapNew();
		// 25 moves exceed each side of the board, so the first stone lands at 0,0 and the second
		// at 20,17.
		g.press(UP, 25);
		g.press(LEFT, 25);
		g.press(GO, 1);
		g.key(KeyEvent.KEYCODE_DPAD_DOWN, 25);
		g.key(KeyEvent.KEYCODE_DPAD_RIGHT, 25);
		g.key(KeyEvent.KEYCODE_DPAD_CENTER, 1);
		assertEquals(Set.of("0,0", "20,17"), g.stones("white"));
	}
}
