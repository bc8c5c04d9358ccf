/*
 * Stand-in for the banner ad service's view, which is not rebuilt here. It is a plain view that can
 * sit in a layout and draws nothing; every load finds no ad and tells the listener so.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private b listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Keeps the listener that hears how a load ends. */
	public void a(b listener) {
		this.listener = listener;
	}

	/** Loads an ad: the stand-in finds none. */
	public void a(c request) {
		if (listener != null) {
			listener.a();
		}
	}

	/** Stops loading; the stand-in has nothing to stop. */
	public void b() {
	}
}
