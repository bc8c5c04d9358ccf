/*
 * Clickable ImageView with a caller-chosen id and image; setPosition places it in a RelativeLayout
 * at the given size, using left and top margins.
 */
package com.lannozo.android.gobang;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class ControlButton extends ImageView {

	public ControlButton(Context context, int id, int resId) {
		super(context);
		setId(id);
		setClickable(true);
		setImageResource(resId);
	}

	public final void setPosition(int x, int y, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    width, height);
		params.topMargin = y;
		params.leftMargin = x;
		setLayoutParams(params);
	}
}
