/*
 * Close button of the win and loss result dialog; it only cancels the dialog.
 */
package com.lannozo.android.gobang;

import android.content.DialogInterface;

final class ScoreDismissListener implements DialogInterface.OnClickListener {
	final GoBangActivity activity;

	ScoreDismissListener(GoBangActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) { // Close
		dialog.cancel(); // Cancel pop-up window
	}
}
