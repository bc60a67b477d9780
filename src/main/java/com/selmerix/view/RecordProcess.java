/*
 * Draws a recording progress bar by stretching one bitmap horizontally between 4dp side insets.
 * setProgress stores the fraction in per mille and invalidates, and onDraw scales the drawn width
 * from that value.
 */
package com.selmerix.view;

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

/** 录音时录音进度条 */
public class RecordProcess extends FrameLayout
{
	/** 录音进度条背景图片 */ 
    private Bitmap	processBitmap;
    /** 当前录音进度（千分比） */
    private int		progress;

    public RecordProcess(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        processBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_process);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Paint mPaint = new Paint();

        int padding = BitmapUtils.dipToPx(this.getContext(), 4.0F);
        // For a 200px wide view with 4px padding and progress 500, the width is (200 - 8) * 500 /
        // 1000 = 96, so the bitmap fills x 4 to 100.
        int progressW = (getWidth() - 2 * padding) * progress / 1000;
        Rect src = new Rect(0, 0, processBitmap.getWidth(), processBitmap.getHeight());
        Rect dst = new Rect(padding, 0, progressW + padding, this.getHeight());

        canvas.drawBitmap(processBitmap, src, dst, mPaint);

        super.onDraw(canvas);
    }

    public final void setProgress(int duration, int max)
    {
        // A zero max yields zero instead of dividing by zero; a duration of 30 with a max of 60
        // gives 500.
        this.progress = max == 0 ? 0 : duration * 1000 / max;
        this.invalidate();
    }

    public final void setProgressRatio(int current, int total) {
        setProgress(current, total);
    }

}
