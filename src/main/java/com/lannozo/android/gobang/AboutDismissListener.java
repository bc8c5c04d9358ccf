/*
 * Close button handler for the About dialog; it only cancels the dialog.
 */
package com.lannozo.android.gobang;

import android.content.DialogInterface;

final class AboutDismissListener implements DialogInterface.OnClickListener {
	final GoBangActivity activity;

	AboutDismissListener(GoBangActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) { // Close
		dialog.cancel(); // Cancel pop-up window
	}
}
