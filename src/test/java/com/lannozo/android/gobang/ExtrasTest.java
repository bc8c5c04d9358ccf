/*
 * Checks the features around play: the options menu, the in-house ad's frame rotation, the
 * banner's visibility, the rating prompt and the win and loss sounds. Each test drives
 * GoBangActivity through Game or Robolectric and reads the results from shadows: started intents,
 * recorded canvas draws, shown dialogs and played sound resources. Within one test the rater's
 * SharedPreferences carry over from launch to launch, and the rating tests rely on that to count
 * launches.
 */
package com.lannozo.android.gobang;

import static com.lannozo.android.gobang.Game.answer;
import static com.lannozo.android.gobang.Game.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
	/**
	 * Both the More menu item and a tap on the in-house ad must open this search URI.
	 */
	private static final String MARKET_SEARCH = "market://search?q=Example Studio";

	/**
	 * Each call consumes one started intent, so calls must follow the order of the starts; the
	 * intent must be a VIEW intent, and its data URI is returned.
	 */
	private static String nextStarted() {
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication())
				.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void optionsMenuQuitsShowsAboutAndOpensTheMarket() {
		Game g = new Game();
		// The menu key opens the options menu, which the shadow then returns.
		g.key(KeyEvent.KEYCODE_MENU, 1);
		Menu menu = shadowOf(g.activity).getOptionsMenu();
		assertEquals("About", menu.findItem(R.id.MENU_ABOUT).getTitle().toString());
		menu.performIdentifierAction(R.id.MENU_ABOUT, 0);
		assertEquals("Copyright (c) the GoBang developers\n\nversion : 1.0", message());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Game.dialog().isShowing());
		menu.performIdentifierAction(R.id.MENU_MORE, 0);
		assertEquals(MARKET_SEARCH, nextStarted());
		// More must not end the activity; only Quit does.
		assertFalse(g.activity.isFinishing());
		menu.performIdentifierAction(R.id.MENU_QUIT, 0);
		assertTrue(g.activity.isFinishing());
	}

	/**
	 * MULTILINE lets $ match at each line end, so only a frame name ending its line counts, and
	 * the single \d accepts frames 1 to 9; with no frame drawn the result is "none".
	 */
	private static String adFrame(View ad) {
		// The canvas names a bitmap drawn at (0,0) without a place.
		Matcher shown = Pattern.compile("drawable/(ad_frame_\\d)$", Pattern.MULTILINE)
				.matcher(Game.drawn(ad).getDescription());
		return shown.find() ? shown.group(1) : "none";
	}

	@Test
	public void inHouseAdScrollsItsFramesInTurnAndOpensTheMarket() {
		Game g = new Game();
		View ad = g.activity.findViewById(R.id.ad_view);
		String[] frames = { "ad_frame_1", "ad_frame_2", "ad_frame_3", "ad_frame_4", "ad_frame_1" };
		// The first frame appears within 7 s; each later step of 8.6 s covers the pause and the
		// scroll with 0.1 s to spare, and after four steps (41.4 s in all) the fifth check sees
		// ad_frame_1 again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(frames[0], adFrame(ad));
		for (int i = 1; i < frames.length; i++) {
			// A pause of 8 s, then half a second of scrolling.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8600));
			assertEquals(frames[i], adFrame(ad));
		}
		// Taps 10 px inside the ad's top-left corner.
		g.tap(ad.getLeft() + 10, ad.getTop() + 10);
		assertEquals(MARKET_SEARCH, nextStarted());
	}

	@Test
	public void bannerShowsInAGameAndHidesUnderTheResultDialog() {
		Game g = Game.won();
		View banner = g.activity.findViewById(R.id.adView);
		// The result dialog of the won game is showing, so the banner is hidden; after it is
		// answered, the board tap asks to play again, and accepting brings the banner back.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		answer(AlertDialog.BUTTON_POSITIVE);
		g.tapBoard();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	/**
	 * Resetting first makes the shown list hold only this launch's dialogs; null means no prompt
	 * appeared.
	 */
	private static Dialog launch() {
		ShadowDialog.reset();
		Robolectric.setupActivity(GoBangActivity.class);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return shown.isEmpty() ? null : shown.get(0);
	}

	/**
	 * Only Buttons are clicked among the views that match the text, and if none matches nothing is
	 * clicked, so the isShowing check after it fails.
	 */
	private static void click(Dialog prompt, String text) {
		ArrayList<View> found = new ArrayList<>();
		prompt.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				view.performClick();
			}
		}
	}

	@Test
	public void ratingPromptWaitsThreeDaysAfterTheFirstLaunch() {
		// Seven launches, all inside the first three days, show no prompt.
		for (int i = 1; i <= 7; i++) {
			assertNull(launch());
		}
	}

	@Test
	public void ratingPromptComesFromTheSeventhLaunchUntilDeclined() {
		assertNull(launch());
		// The first launch was three days ago.
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences(
				AppRater.PREF_NAME, 0);
		// Moves the stored first launch three days back; the first launch has already stored it.
		rater.edit().putLong(AppRater.FIRST_LAUNCH_DATE,
				rater.getLong(AppRater.FIRST_LAUNCH_DATE, 0) - Duration.ofDays(3).toMillis()).commit();
		for (int i = 2; i <= 6; i++) {
			assertNull(launch());
		}
		Dialog prompt = launch();
		assertEquals("Rate GoBang", shadowOf(prompt).getTitle().toString());
		click(prompt, "Remind me later");
		assertFalse(prompt.isShowing());
		// After "Remind me later" and after "Rate now" the next launch prompts again; only "No,
		// thanks" stops the prompt.
		prompt = launch();
		click(prompt, "Rate now");
		assertEquals("market://details?id=com.lannozo.android.gobang", nextStarted());
		assertFalse(prompt.isShowing());
		prompt = launch();
		click(prompt, "No, thanks");
		assertFalse(prompt.isShowing());
		assertNull(launch());
	}

	private static boolean played(Game g, int resId) {
		// Reaches the view's private mSoundPlayer and then its soundPool by name, so renaming
		// either field breaks this helper.
		SoundPool pool = ReflectionHelpers.getField(
				ReflectionHelpers.getField(g.view, "mSoundPlayer"), "soundPool");
		return shadowOf(pool).wasResourcePlayed(resId);
	}

	@Test
	public void winAndLossPlayTheirSounds() {
		Game g = Game.won();
		assertTrue(played(g, R.raw.win));
		assertFalse(played(g, R.raw.lost));
		g = Game.lost();
		assertTrue(played(g, R.raw.lost));
		assertFalse(played(g, R.raw.win));
	}
}
