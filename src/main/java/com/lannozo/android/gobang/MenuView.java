/*
 * Full-screen menu for the game. loadImages decodes the background and the new and exit button
 * images, crops and scales the background to the screen size held by GoBangActivity, and lays the
 * two buttons out near the bottom. onDraw paints the background and each button in its pressed or
 * released image, while onTouchEvent marks a press and acts on the release, hiding the menu and
 * calling startGame, or calling quitGame, on the attached GoBangView. attach must be called before
 * the first touch, and loadImages before the first draw.
 */
package com.lannozo.android.gobang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MenuView extends View {
	private GoBangView gobangView;
	/**
	 * Static, so every MenuView shares the size from the most recent loadImages call.
	 */
	private static int menuWidth, menuHeight;
	private Bitmap backgroundBitmap;
	private static final int MENU_STATE = 1;
	private int menuState = MENU_STATE;
	/**
	 * Set on ACTION_DOWN inside a button and cleared on every ACTION_UP; onDraw uses them to pick
	 * each button's image.
	 */
	private boolean resumePressed, newPressed, soundPressed, exitPressed;
	private Rect resumeRect, newRect, soundRect, exitRect;
	private Bitmap newUpBitmap, newDownBitmap;
	private Bitmap exitUpBitmap, exitDownBitmap;
	private final Paint paint = new Paint();
	private int mode = 1;

	public MenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextSize(24);
		paint.setTextAlign(android.graphics.Paint.Align.CENTER);
		paint.setAntiAlias(true);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(24);
		// The color is set only here; the three-argument constructor keeps the Paint default.
		paint.setARGB(0xFF, 0, 0, 0x80);
		paint.setTextAlign(android.graphics.Paint.Align.CENTER);
		paint.setAntiAlias(true);
	}

	public final void resetState() {
		menuState = MENU_STATE;
	}

	public final void loadImages() {
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.menu_background);
		newUpBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.new_up);
		newDownBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.new_down);
		exitUpBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.exit_up);
		exitDownBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.exit_down);
		// The background is rebuilt only when its size differs from the screen. If wRate is below
		// hRate, rows are trimmed equally from top and bottom, otherwise columns from the sides,
		// so the kept part matches the screen's aspect ratio before scaling. Example: 480x800 on a
		// 480x854 screen gives wRate 1.0 and hRate about 0.937, so the else branch trims (int)(480
		// - 449.7) / 2 = 15 pixels per side and scales 450x800 to 480x854.
		if (backgroundBitmap.getWidth() != GoBangActivity.screenWidth
				|| backgroundBitmap.getHeight() != GoBangActivity.screenHeight) {
			Bitmap temp = Bitmap.createBitmap(GoBangActivity.screenWidth,
					GoBangActivity.screenHeight, Bitmap.Config.ARGB_8888);
			Canvas cacheCanvas = new Canvas(temp);
			Rect srcRect, dstRect;
			/* Crop the background to the screen's aspect ratio and scale it */
			dstRect = new Rect(0, 0, GoBangActivity.screenWidth,
					GoBangActivity.screenHeight);
			float wRate = (float) backgroundBitmap.getWidth()
					/ GoBangActivity.screenWidth;
			float hRate = (float) backgroundBitmap.getHeight()
					/ GoBangActivity.screenHeight;
			int wIndex = 0, hIndex = 0; // Intercept position
			if (wRate < hRate) {
				hIndex = (int) (backgroundBitmap.getHeight() - wRate
						* GoBangActivity.screenHeight) / 2;
			} else {
				wIndex = (int) (backgroundBitmap.getWidth() - hRate
						* GoBangActivity.screenWidth) / 2;
			}
			srcRect = new Rect(wIndex, hIndex, backgroundBitmap.getWidth()
					- wIndex, backgroundBitmap.getHeight() - hIndex);
			// The white fill shows through any transparent pixels of the background.
			cacheCanvas.drawRGB(255, 255, 255);
			cacheCanvas.drawBitmap(backgroundBitmap, srcRect, dstRect, null);
			// The source is no longer needed once drawn into temp, so its pixels are freed here.
			backgroundBitmap.recycle();
			backgroundBitmap = temp;
		}
		if (GoBangView.scaled) {
			newUpBitmap = GoBangView.scaleToScreen(newUpBitmap);
			newDownBitmap = GoBangView.scaleToScreen(newDownBitmap);
			exitUpBitmap = GoBangView.scaleToScreen(exitUpBitmap);
			exitDownBitmap = GoBangView.scaleToScreen(exitDownBitmap);
		}
		menuWidth = backgroundBitmap.getWidth();
		menuHeight = backgroundBitmap.getHeight();
		int x, y, margin;
		// Two buttons of the new image's width are centered with one margin between them, their
		// tops three button heights above the bottom. Example: menuWidth 480 and width 120 give
		// margin 48 and x 96, so new spans 96 to 216 and exit 264 to 384, leaving 96 on each side.
		margin = (menuWidth - newUpBitmap.getWidth() * 2) / 5;
		x = (menuWidth - newUpBitmap.getWidth() * 2 - margin) / 2;
		y = menuHeight - newUpBitmap.getHeight() * 3;
		newRect = new Rect(x, y, x + newUpBitmap.getWidth(), y
				+ newUpBitmap.getHeight());
		x += margin + newUpBitmap.getWidth();
		exitRect = new Rect(x, y, x + newUpBitmap.getWidth(), y
				+ newUpBitmap.getHeight());
		exitPressed = false;
		soundPressed = false;
		newPressed = false;
		resumePressed = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		if (newPressed) {
			canvas.drawBitmap(newDownBitmap, newRect.left, newRect.top,
					paint);
		} else {
			canvas.drawBitmap(newUpBitmap, newRect.left, newRect.top, paint);
		}
		if (exitPressed) {
			canvas.drawBitmap(exitDownBitmap, exitRect.left, exitRect.top,
					paint);
		} else {
			canvas.drawBitmap(exitUpBitmap, exitRect.left, exitRect.top,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the touched button's rectangle is redrawn.
			if (newRect.contains(x, y)) {
				newPressed = true;
				invalidate(newRect);
			} else if (exitRect.contains(x, y)) {
				exitPressed = true;
				invalidate(exitRect);
			}
			break;
		case MotionEvent.ACTION_UP:
			// An action needs the same button to have been pressed on down and the release to land
			// inside it, so sliding off a button cancels it.
			if (resumePressed && resumeRect.contains(x, y)) {
				setVisibility(View.INVISIBLE);
				gobangView.enableInput();
			} else if (newPressed && newRect.contains(x, y)) {
				setVisibility(View.INVISIBLE);
				gobangView.startGame();
			} else if (soundPressed && soundRect.contains(x, y)) {
				// Toggle the mode between 1 and 0
				if (mode == 1)
					mode = 0;
				else
					mode = 1;
				gobangView.setMode(mode);
			} else if (exitPressed && exitRect.contains(x, y)) {
				gobangView.quitGame();
			}
			// Every release clears all the flags, so the next press starts fresh.
			invalidate();
			exitPressed = false;
			soundPressed = false;
			newPressed = false;
			resumePressed = false;
			break;
		default:
			break;
		}
		// Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP to this view.
		return true;
	}

	public final void attach(GoBangView gobangView) {
		this.gobangView = gobangView;
		// The toggle starts from the view's current mode.
		mode = this.gobangView.getMode();
	}
}
