/*
 * Hosts the game screen. onCreate records the display size in the static screen fields, sets a
 * full-screen untitled window, links the GoBangView from the layout to this activity and to the
 * MenuView, and adds five ControlButtons whose clicks onClick forwards to the view as a placement
 * or a cursor move. Other methods open the about, exit, tie, result and restart dialogs and switch
 * the control buttons and both ad views on or off. Win and loss counts persist as decimal strings
 * in the GOBANG_PREF preferences through loadScore and saveScore.
 */
package com.lannozo.android.gobang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

public class GoBangActivity extends Activity implements View.OnClickListener,
		com.google.ads.b {
	/**
	 * The board view from the layout; the exit and reset dialog listeners reach it through this
	 * field, so onCreate must set it before any of them runs.
	 */
	protected GoBangView gobangView;
	/**
	 * Indexes into PREF_KEYS, passed to loadScore and saveScore.
	 */
	public static int LOST_INDEX = 0, WIN_INDEX = 1, SOUND_INDEX = 2;
	public static final String[] PREF_KEYS = { "LOST_COUNT", "WIN_COUNT",
			"SOUND_EFFECT" };
	/**
	 * Full display size in pixels, written in onCreate; MenuView.loadImages reads both, so
	 * onCreate must run before it.
	 */
	public static int screenWidth, screenHeight;

	private MyAdView myAdView;
	private ControlButton goButton, leftButton, rightButton, upButton,
			downButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Determine screen dimensions
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);
		gobangView = (GoBangView) findViewById(R.id.gobang_view);
		gobangView.attachActivity(this);
		gobangView.attachMenu((MenuView) findViewById(R.id.menu_view));
		// The ids 0 to 4 given here are the values onClick dispatches on, so changing one means
		// changing it there too.
		goButton = new ControlButton(this, 0, R.drawable.go_button_layout);
		leftButton = new ControlButton(this, 1, R.drawable.left_button_layout);
		rightButton = new ControlButton(this, 2, R.drawable.right_button_layout);
		upButton = new ControlButton(this, 3, R.drawable.up_button_layout);
		downButton = new ControlButton(this, 4, R.drawable.down_button_layout);
		// The arrows form a cross inside controlRect, and the go button sits at its right edge;
		// both are centered vertically. Example: controlRect left 0, top 400, bottom 520 with
		// 40x40 arrows puts left at (0,440), right at (80,440), up at (40,400) and down at
		// (40,480); a 60x60 go button with right 480 lands at (420,430).
		Rect controlRect = gobangView.getControlRect();
		Rect goButtonRect = gobangView.getResourceBounds(R.drawable.go_up), arrowButtonRect = gobangView
				.getResourceBounds(R.drawable.left_up);
		int x = controlRect.right - goButtonRect.width();
		int y = controlRect.top + (controlRect.height() - goButtonRect.height())
				/ 2;
		goButton.setPosition(x, y, goButtonRect.width(), goButtonRect.height());
		x = controlRect.left;
		y = controlRect.top + (controlRect.height() - arrowButtonRect.height()) / 2;
		leftButton
				.setPosition(x, y, arrowButtonRect.width(), arrowButtonRect.height());
		// Two widths over, leaving the middle column free for up and down.
		x += arrowButtonRect.width() * 2;
		rightButton
				.setPosition(x, y, arrowButtonRect.width(), arrowButtonRect.height());
		x = controlRect.left + arrowButtonRect.width();
		y = controlRect.top;
		upButton.setPosition(x, y, arrowButtonRect.width(), arrowButtonRect.height());
		y = controlRect.bottom - arrowButtonRect.height();
		downButton
				.setPosition(x, y, arrowButtonRect.width(), arrowButtonRect.height());
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.gobang_layout);
		layout.addView(goButton);
		layout.addView(leftButton);
		layout.addView(rightButton);
		layout.addView(upButton);
		layout.addView(downButton);
		goButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		// The buttons start hidden until setButtonsVisible(true) is called.
		setButtonsVisible(false);
		adRequest = new com.google.ads.c();
		adView = (AdView) findViewById(R.id.adView);
		adView.a(this);
		myAdView = (MyAdView) findViewById(R.id.ad_view);
		// initAd stores this activity, which the banner's touch handler needs, so it must run
		// before any touch reaches the banner.
		myAdView.initAd(this);
		// Unless the user chose never, this counts the launch and shows the rating dialog from the
		// seventh launch, once three days have passed since the first.
		AppRater.maybeShowRateDialog(this);
	}
	
	/*
	 * Option Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the currently selected menu XML resource
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gobang_menu, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The super result is ignored, and true is returned for every item, handled or not.
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.MENU_QUIT:
			finish();
			break;
		case R.id.MENU_ABOUT: {
			String msg, copyright, version; // Strings
			int versionCode; // Numbers
			// These defaults are kept if the package lookup fails, so the dialog then shows an
			// empty version name.
			versionCode = 0;
			version = "";
			try {
				PackageInfo pi;
				PackageManager manager = getPackageManager();
				pi = manager.getPackageInfo(getPackageName(), 0);
				versionCode = pi.versionCode;
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			copyright = getResources().getString(R.string.textCopyright);
			version = getResources().getString(R.string.version) + " : "
					+ version;
			msg = copyright + "\n\n" + version;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.app_name);
			// Not cancelable, so only the Close button dismisses it.
			builder.setMessage(msg).setCancelable(false)
					.setPositiveButton(R.string.textClose,
							new AboutDismissListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
		case R.id.MENU_MORE:
			openMarket();
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press, so holding Back does not stack
		// dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (gobangView.gameOver
					&& gobangView.getMenu().getVisibility() == View.INVISIBLE)
				gobangView.showMenu(); // Show the menu again when the game is
										// over and the menu is hidden
			else // Otherwise ask whether to exit
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.textExitQuery).setCancelable(false)
						.setPositiveButton(R.string.textYes,
								new ExitConfirmListener(this))
						.setNegativeButton(R.string.textNo,
								new ExitCancelListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
			// Back is consumed in both branches, so the default handling never runs for it.
			return (true);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected final void openMarket() // Search the market for the publisher's apps
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// Handled by whichever app accepts ACTION_VIEW for this URI; startActivity throws
		// ActivityNotFoundException if none does.
		intent.setData(Uri.parse("market://search?q=Example Studio"));
		startActivity(intent);
	}

	protected final void setButtonsEnabled(boolean enabled) {
		goButton.setEnabled(enabled);
		leftButton.setEnabled(enabled);
		rightButton.setEnabled(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
	}

	protected final void setButtonsVisible(boolean visible) {
		if (visible) {
			goButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			upButton.setVisibility(View.VISIBLE);
			downButton.setVisibility(View.VISIBLE);
		} else {
			goButton.setVisibility(View.INVISIBLE);
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
			upButton.setVisibility(View.INVISIBLE);
			downButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onClick(View v) {
		// The ids match those given in onCreate: 0 calls onPlayerPlace, and 1 to 4 move the cursor
		// as the matching D-pad key would.
		if(v.getId() == 0)
			gobangView.onPlayerPlace();
		else if(v.getId() == 1)
			gobangView.moveCursor(KeyEvent.KEYCODE_DPAD_LEFT);
		else if(v.getId() == 2)
			gobangView.moveCursor(KeyEvent.KEYCODE_DPAD_RIGHT);
		else if(v.getId() == 3)
			gobangView.moveCursor(KeyEvent.KEYCODE_DPAD_UP);
		else if(v.getId() == 4)
			gobangView.moveCursor(KeyEvent.KEYCODE_DPAD_DOWN);
	}

	protected final void showTieDialog() {
		AlertDialog.Builder builder;
		AlertDialog alert;
		String Message;
		Resources res; // Object resource
		builder = new AlertDialog.Builder(this);
		res = getResources();
		// hideAd resets adState to 0, so a later showAd requests again.
		hideAd();
		// Set alert message
		Message = res.getString(R.string.tie_game); // The battle ends in a tie
		builder.setIcon(R.drawable.icon);
		builder.setMessage(Message).setCancelable(false)
				.setPositiveButton(R.string.textClose,
						new TieDismissListener(this));
		alert = builder.create();
		alert.show();
	}

	protected final void showResultDialog(int titleId) {
		AlertDialog.Builder builder;
		AlertDialog alert;
		String msg;
		Resources res; // Object resource
		builder = new AlertDialog.Builder(this);
		res = getResources();
		hideAd();
		int won, lost;
		// The counts are read from preferences, so they include the finished game only if it was
		// saved before this call. Example: 3 wins and 2 losses give the wonCount text, " 3, ",
		// then the lostCount text and " 2".
		won = loadScore(WIN_INDEX);
		lost = loadScore(LOST_INDEX);
		msg = res.getString(R.string.wonCount)
				+ " "
				+ won
				+ ", "
				+ // The number of rounds won
				res.getString(R.string.lostCount) + " " + lost; // The number
		// of rounds lost
		builder.setIcon(R.drawable.icon);
		builder.setTitle(res.getString(titleId)); // Set the title of the pop-up
												// window
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.textClose,
						new ScoreDismissListener(this));
		alert = builder.create();
		alert.show();
	}

	protected final void showRestartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.textAgainQuery).setCancelable(false)
				.setPositiveButton(R.string.textYes,
						new ResetConfirmListener(this))
				.setNegativeButton(R.string.textNo,
						new ResetCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public final int loadScore(int keyIndex) {
		String Score;
		int Count = 0; // Scores
		SharedPreferences pref = getSharedPreferences("GOBANG_PREF", MODE_PRIVATE);
		// A missing key yields the empty string, read as 0; any other stored text goes to
		// Integer.parseInt, which throws NumberFormatException if it is not a number.
		Score = pref.getString(PREF_KEYS[keyIndex], ""); // Read score
		if (!Score.equals("")) // If a score was stored
			Count = Integer.parseInt(Score); // Set score
		return Count;
	}

	public final void saveScore(int keyIndex, int Count) {
		SharedPreferences pref = getSharedPreferences("GOBANG_PREF", MODE_PRIVATE);
		// Stored as decimal text, the form loadScore parses; commit writes synchronously before
		// returning.
		pref.edit().putString(PREF_KEYS[keyIndex], Integer.toString(Count))
				.commit();
	}

	private com.google.ads.c adRequest;
	private AdView adView;
	/**
	 * adState is 0 after hideAd and 2 after showAd, and the callbacks below set it to 1 or -1; the
	 * counters only ever increase.
	 */
	private int adShowCount, adReceivedCount, adState;

	@Override
	public final void a(com.google.ads.a ad) {
		ad.a();
		// Counts this callback and sets adState to 1, which lets the next showAd run its request.
		++adReceivedCount;
		adState = 1;
	}

	@Override
	public final void b() {
		// GONE, unlike the INVISIBLE used in hideAd, gives up the ad's layout space.
		adView.setVisibility(View.GONE);
	}

	@Override
	public final void a() {
		adState = -1;
	}

	public final void hideAd() {
		// The null check covers calls made before onCreate has found the view.
		if (adView != null) {
			adState = 0;
			adView.b();
			// The ad keeps its space in the layout.
			adView.setVisibility(View.INVISIBLE);
		}
	}

	public final void showAd() {
		if (adView != null) {
			// While adState is 2, repeated calls do nothing; hideAd or a callback must change it
			// first.
			if (adState != 2) {
				adView.setVisibility(View.VISIBLE);
				adState = 2;
				adView.a(adRequest);
				++adShowCount;
			}
		}
	}

	protected final void hideMyAdView() {
		myAdView.setVisibility(View.INVISIBLE);
	}

	protected final void showMyAdView() {
		myAdView.setVisibility(View.VISIBLE);
	}
}
