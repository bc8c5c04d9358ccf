/*
 * Delays a GoBangView redraw by 500 ms; scheduleRedraw drops any pending request first, so
 * repeated calls restart the wait instead of stacking.
 */
package com.lannozo.android.gobang;

import android.os.Handler;
import android.os.Message;

final class DelayedRedrawHandler extends Handler {
	final GoBangView view;

	public DelayedRedrawHandler(GoBangView view) {
		super();
		this.view = view;
	}

	public final void scheduleRedraw() {
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), 500);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		view.scheduleNextRedraw();
		view.invalidate();
	}
}
