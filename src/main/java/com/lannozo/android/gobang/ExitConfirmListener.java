/*
 * Yes button of the exit query: finishes the activity.
 */
package com.lannozo.android.gobang;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final GoBangActivity activity;

	ExitConfirmListener(GoBangActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) { // Close
		activity.finish();
	}
}
