/*
 * Rotating banner of four frames. initAd loads them and starts a loop in which step, driven by
 * AdRotateHandler, alternates an 8-second still pause with a scroll in 100 ms steps that slides
 * the next frame up into place. onDraw draws the current frame and, while scrolling, the following
 * one just below it; a released touch opens the market through the activity.
 */
package com.lannozo.android.gobang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyAdView extends View {
	private boolean scrolling = false;
	private int frameWidth, frameHeight, scrollOffset = 0, frameIndex;
	private Bitmap[] frames;
	private Bitmap banner;
	protected GoBangActivity activity;
	/**
	 * Created along with the view, so its messages run on the thread that built it.
	 */
	private AdRotateHandler rotateHandler = new AdRotateHandler(this);

	public MyAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void initAd(GoBangActivity activity) {
		this.activity = activity;
		frameIndex = 0;
		banner = BitmapFactory.decodeResource(getResources(),
				R.drawable.ad_banner);
		frames = new Bitmap[4];
		// The four frames are consecutive drawable resources
		for (int i = 0; i < 4; ++i) {
			frames[i] = BitmapFactory.decodeResource(getResources(),
					R.drawable.ad_frame_1 + i);
		}
		frameWidth = frames[0].getWidth();
		frameHeight = frames[0].getHeight();
		// With scrolling still false, this first step schedules the first scroll 8 seconds out.
		step();
		scrolling = true;
		scrollOffset = 0;
	}

	public final void step() {
		if (scrolling) {
			rotateHandler.scheduleAfter(100);
			// Each step moves up a fifth of a frame, so five steps pass one frame. Example: with
			// height 50, the offset goes -10, -20, -30, -40, -50; then the index advances,
			// wrapping to 0 after the last frame.
			scrollOffset -= frameHeight / 5;
			if (Math.abs(scrollOffset) >= frameHeight) {
				++frameIndex;
				if (frameIndex >= frames.length)
					frameIndex = 0;
				scrolling = false;
				scrollOffset = 0;
			}
		} else {
			rotateHandler.scheduleAfter(8000);
			scrolling = true;
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (scrolling) {
			if (frameIndex < frames.length - 1) {
				canvas.drawBitmap(frames[frameIndex], 0, scrollOffset, null);
				canvas.drawBitmap(frames[frameIndex + 1], 0, scrollOffset
						+ frameHeight, null);
			} else {
				canvas.drawBitmap(frames[frameIndex], 0, scrollOffset, null);
				canvas.drawBitmap(frames[0], 0, scrollOffset + frameHeight,
						null);
			}
		} else {
			canvas.drawBitmap(frames[frameIndex], 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			activity.openMarket();
			break;
		}
		return true;
	}
}
