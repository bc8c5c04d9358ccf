/*
 * Close button of the tie dialog; it only cancels the dialog.
 */
package com.lannozo.android.gobang;

import android.content.DialogInterface;

final class TieDismissListener implements DialogInterface.OnClickListener{
	final GoBangActivity activity;
	
	TieDismissListener(GoBangActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int id) { // Close
		dialog.cancel(); // Cancel pop-up window
	}
}
