/*
 * No button of the play-again query: cancels the dialog without starting a new game.
 */
package com.lannozo.android.gobang;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnClickListener{
	final GoBangActivity activity;
	
	ResetCancelListener(GoBangActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int id) { // Close
		dialog.cancel(); // Cancel pop-up window
	}
}
