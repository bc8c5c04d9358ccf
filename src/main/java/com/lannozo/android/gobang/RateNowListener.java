package com.lannozo.android.gobang;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * <p>Listener that opens the app's market page and removes the dialog.</p>
 * @see AppRater
 */
final class RateNowListener implements View.OnClickListener{
	private final Context context;
	private final Dialog dialog;

	RateNowListener (Context aContext, Dialog aDialog){
		context = aContext;
		dialog = aDialog;
	}

	@Override public void onClick(View v) {
		// If AppRater.packageName is null, string concatenation puts the text "null" in the link
		// as the id.
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + AppRater.packageName)));
		dialog.dismiss();
	}

}
