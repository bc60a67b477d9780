/*
 * Recording progress bar that stores progress in thousandths and draws the record_process bitmap
 * stretched across that share of its inner width.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;

public class RecordProcess extends FrameLayout {

	private Bitmap progressBitmap = BitmapFactory.decodeResource(
			getResources(), R.drawable.record_process);
	private int progress;

	public RecordProcess(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		int padding = BitmapUtils.dipToPx(getContext(), 4.0F);
		// Inset by 4 dp on each side: at density 1, a 308-pixel view with progress 375 fills 300 *
		// 375 / 1000 = 112 pixels.
		int i = (getWidth() - (padding << 1)) * progress / 1000;
		Rect src = new Rect(0, 0, progressBitmap.getWidth(),
				progressBitmap.getHeight());
		Rect dst = new Rect(padding, 0, padding + i, getHeight());
		canvas.drawBitmap(progressBitmap, src, dst, paint);
		super.onDraw(canvas);
	}

	public final void setProgressRatio(int current, int total) {
		// Integer math in thousandths: 3 of 8 gives 375, and a zero total gives 0. current * 1000
		// must fit in an int.
		progress = (total == 0 ? 0 : current * 1000 / total);
		invalidate();
	}
}
