/*
 * Later button of the rating dialog: dismisses it and writes nothing, so AppRater may show it
 * again on a later launch.
 */
package com.lannozo.android.gobang;

import android.app.Dialog;
import android.view.View;

/**
 * <p>Listener that removes associated dialog.</p>
 * @see AppRater
 */
final class RateLaterListener implements View.OnClickListener{
	private final Dialog dialog;

	RateLaterListener (Dialog aDialog){
		dialog = aDialog;
	}
	
	@Override public void onClick(View v) {
		dialog.dismiss();
	}
	
}
