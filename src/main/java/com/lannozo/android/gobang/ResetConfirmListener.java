package com.lannozo.android.gobang;

import android.content.DialogInterface;

/**
 * Yes button of the play-again dialog.
 */
final class ResetConfirmListener implements DialogInterface.OnClickListener{
	final GoBangActivity activity;
	
	ResetConfirmListener(GoBangActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int id) { // Close
		dialog.cancel(); // Cancel pop-up window
		// Starts a new game after the dialog closes.
		activity.gobangView.startGame(); // Start a new game
	}
}
