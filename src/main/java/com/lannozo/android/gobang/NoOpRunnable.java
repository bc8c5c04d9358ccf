/*
 * Runnable whose run does nothing; it holds the GoBangView it was given.
 */
package com.lannozo.android.gobang;

final class NoOpRunnable implements Runnable {
	final GoBangView view;

	public NoOpRunnable(GoBangView view) {
		this.view = view;
	}

	@Override
	public final void run() {
	}
}
