/*
 * No button of the exit query: cancels the dialog and calls enableInput on the activity's game
 * view.
 */
package com.lannozo.android.gobang;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener{
	final GoBangActivity activity;
	
	ExitCancelListener(GoBangActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int id) { // Close
		dialog.cancel(); // Cancel pop-up window
		activity.gobangView.enableInput();
	}
}
