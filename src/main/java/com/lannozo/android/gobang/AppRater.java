package com.lannozo.android.gobang;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This class facilitates the prompting of users to rate your app.<br/>
 * To use this class call {@link #maybeShowRateDialog(Context)} in the onCreate
 * method of your main activity.<br/>
 * The dialog will earliest show after 3 days from first run of the program and
 * after a minimum of 7 launches<br/>
 */
public final class AppRater {

	/**
	 * The name of the application
	 */
	private static String appName = "SAMPLE PROGRAM";

	/**
	 * The name of your package as given in the AndroidManifest.
	 */
	static String packageName = "com.example.android.big2";

	/**
	 * The constants for user profile, used as key
	 */
	static final String PREF_NAME = "apprater",
			LAUNCH_COUNT = "launch_count", FIRST_LAUNCH_DATE = "date_firstlaunch",
			DONT_SHOW_AGAIN = "dontshowagain";

	/**
	 * The minimum number of days to show the dialog
	 */
	private static final int DAYS_UNTIL_SHOW = 3;

	/**
	 * The minimum number of launches before showing the dialog
	 */
	private static final int LAUNCHES_UNTIL_SHOW = 7;
	
	/**
	 * Params:
	 * context the context in which to open the Browse activity
	 */
	public static void maybeShowRateDialog(final Context context) {
		// Get shared preferences
		final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Once the user declines, nothing is counted or shown again.
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;

		// Initialize the shared preferences
		final SharedPreferences.Editor editor = prefs.edit();
		appName = context.getResources().getString(R.string.app_name);
		packageName = context.getPackageName();

		// Increase launch count
		final long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launchCount);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong(FIRST_LAUNCH_DATE, 0);
		// 0 marks no recorded first launch.
		if (date_firstLaunch.longValue() == 0){
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(FIRST_LAUNCH_DATE, date_firstLaunch);
		}

		// Check and show if needed
		if (launchCount >= LAUNCHES_UNTIL_SHOW) {
			// 3 days is 259200000 ms, which still fits in an int.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_SHOW * 24 * 60 * 60 * 1000)) {
				final Dialog dialog = new Dialog(context);
				dialog.setTitle(context.getResources().getString(R.string.rate) + appName);

				final LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);

				final TextView tv = new TextView(context);
				tv.setText(context.getResources().getString(R.string.rate_msg_1) + appName + context.getResources().getString(R.string.rate_msg_2));
				tv.setWidth(240);
				tv.setPadding(4, 0, 4, 10);
				ll.addView(tv);

				final Button b1 = new Button(context);
				b1.setText(context.getResources().getString(R.string.rate_now));
				b1.setOnClickListener(new RateNowListener(context, dialog));
				ll.addView(b1);

				final Button b2 = new Button(context);
				b2.setText(context.getResources().getString(R.string.rate_later));
				b2.setOnClickListener(new RateLaterListener(dialog));
				ll.addView(b2);

				final Button b3 = new Button(context);
				b3.setText(context.getResources().getString(R.string.rate_none));
				// The editor passed here is the same one committed at the end of this method.
				b3.setOnClickListener(new RateNoneListener(editor, dialog));
				ll.addView(b3);

				dialog.setContentView(ll);        
				dialog.show();        
			}
		}
		// Commits the count and date even when no dialog is shown.
		editor.commit();
	}
}
