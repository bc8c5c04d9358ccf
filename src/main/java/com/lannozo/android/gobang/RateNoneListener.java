/*
 * Never button of the rating dialog: sets DONT_SHOW_AGAIN through the editor AppRater passed in,
 * commits, and dismisses; AppRater then returns early on every later launch.
 */
package com.lannozo.android.gobang;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * <p>Listener that marks app as never rate</p>
 * @see AppRater
 */
final class RateNoneListener implements View.OnClickListener{
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;

	RateNoneListener (SharedPreferences.Editor anEditor, Dialog aDialog){
		editor = anEditor;
		dialog = aDialog;
	}
	
	@Override  public void onClick(View v) {
		if (editor != null){
			editor.putBoolean(AppRater.DONT_SHOW_AGAIN, true);
			editor.commit();
		}
		dialog.dismiss(); 
	}
	
}
