package com.selmerix.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows two pictures side by side, the current screen and the one beside it, and moves them with a
 * horizontal finger slide. A slide starts once the finger has moved the edge size across; letting
 * go past a third of the width goes through to the other screen, otherwise back.
 */
public class SlidingOverlayView extends View implements View.OnTouchListener {

	private static int edgeSize = 30;

	private ActivityContentView listener;
	private Bitmap currentBitmap, nextBitmap;
	private boolean sliding = false;
	private boolean nextTab;
	private float downX, downY;
	private float offset;

	public SlidingOverlayView(Context context) {
		super(context);
	}

	/**
	 * Distance in pixels the finger must move across before a slide starts.
	 */
	public static void setEdgeSize(int size) {
		edgeSize = size;
	}

	/**
	 * The listener's endTabSwitch gets true when the slide went back, false when it went through.
	 *
	 * @param tabHost true for the main screen's tab host, false for a single screen (the popup);
	 *            the slide works alike for both.
	 */
	public final void setSlideListener(ActivityContentView listener, boolean tabHost) {
		this.listener = listener;
	}

	public final boolean isSliding() {
		return sliding;
	}

	public final void setBitmaps(Bitmap current, Bitmap next) {
		currentBitmap = current;
		nextBitmap = next;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTouch(this, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		float x = me.getRawX();
		float y = me.getRawY();
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!sliding) {
				float dx = x - downX;
				if (Math.abs(dx) < edgeSize || Math.abs(dx) < Math.abs(y - downY) || listener == null) {
					return false;
				}
				// Finger moving left brings in the next screen from the right.
				nextTab = dx < 0;
				if (!listener.switchTab(nextTab)) {
					return false;
				}
				sliding = true;
			}
			offset = x - downX;
			if (nextTab ? offset > 0 : offset < 0) {
				offset = 0;
			}
			if (getWidth() > 0) {
				listener.onSlideProgress(Math.min(1f, Math.abs(offset) / getWidth()));
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!sliding) {
				return false;
			}
			sliding = false;
			boolean through = me.getAction() == MotionEvent.ACTION_UP && Math.abs(offset) * 3 > getWidth();
			offset = 0;
			listener.endTabSwitch(!through);
			return true;
		}
		return sliding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (listener != null) {
			listener.drawPendingFrame();
		}
		int width = getWidth();
		if (currentBitmap != null) {
			canvas.drawBitmap(currentBitmap, offset, 0, null);
		}
		if (nextBitmap != null) {
			canvas.drawBitmap(nextBitmap, nextTab ? offset + width : offset - width, 0, null);
		}
	}
}
