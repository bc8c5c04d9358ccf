/*
 * Drives the MyAdView animation: each message calls step, and scheduleAfter first drops any
 * pending message, so only one step is queued at a time.
 */
package com.lannozo.android.gobang;

import android.os.Handler;
import android.os.Message;

final class AdRotateHandler extends Handler {
	private final MyAdView adView;
	
	public AdRotateHandler(MyAdView adView) {
		super();
		this.adView = adView;
	}
	public final void scheduleAfter(long delay) {
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delay);
	}

	@Override
	public final void handleMessage(Message msg) {
		adView.step();
	}
}
