/*
 * Checks the start screen: the window is fullscreen, the board, start menu and in-house ad show,
 * and the banner and the control buttons are hidden until a game starts.
 */
package com.lannozo.android.gobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsTheMenuOverTheBoardWithTheControlsHidden() {
		GoBangActivity activity = Robolectric.setupActivity(GoBangActivity.class);
		assertNotEquals(0, activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gobang_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
		// The five control buttons use ids 0 to 4.
		for (int id = 0; id < 5; id++) {
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
		}
	}
}
