/*
 * Draws a row of equal bars whose lit count follows the latest amplitude on a 0 to 32767 scale.
 * onDraw works out how many bars fit the current width and centres them. It draws the first bars,
 * in proportion to the amplitude, with the stick bitmap and the rest with the background bitmap.
 * setAmplitude, setLevel and addLevel all replace the amplitude, while start, clear and reset set
 * it back to zero; each is followed by a redraw.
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

public class RecordWave extends FrameLayout
{
    /** 声音的最大振幅 */
    private int maxAmplitude = 32767;
    /** 当前录音的真实振幅 */
    private int amplitude = 0;
    /** 波形里每个长方形的图片 */
    private Bitmap stickBitmap = null;
    /** 波形背景图片 */
    private Bitmap stickBgBitmap = null;

    /** 波形柱之间的间隔 */
    private int stickGap = 0;
    /** 波形离左边的距离 */
    private int paddingLeft = 0;
    /** 波形内容总的宽度 */
    private int totalWidth = 0;
    /**
     * Space kept above and below the bars; both are 10dp.
     */
    private int paddingTop = 0;
    private int paddingBottom = 0;
    /** 波形柱的数目 */
    private int stickCount = 10;

    public RecordWave(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        stickBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.record_wave_stick);
        stickBgBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.record_wave_stick_bg);

        // The gap and paddings are converted from dp once here; paddingLeft is recomputed on every
        // draw.
        stickGap = BitmapUtils.dipToPx(getContext(), 2.0F);
        paddingLeft = BitmapUtils.dipToPx(getContext(), 10.0F);
        paddingTop = BitmapUtils.dipToPx(getContext(), 10.0F);
        paddingBottom = BitmapUtils.dipToPx(getContext(), 10.0F);
        BitmapUtils.dipToPx(getContext(), 10.0F);
        BitmapUtils.dipToPx(getContext(), 10.0F);
        amplitude = 0;
    }

    public final void reset()
    {
        amplitude = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Paint mPaint = new Paint();

        int height = this.getHeight();
        int totalWidth = this.getWidth();
        paddingLeft = BitmapUtils.dipToPx(getContext(), 10.0F);
        // Example: a 300px view with 10px paddingLeft, an 8px stick and a 2px gap fits (300 - 20)
        // / 10 = 28 bars. totalWidth is then 280, and the new paddingLeft is (300 - 280) / 2 = 10.
        this.stickCount = (getWidth() - 2 * paddingLeft)
                / (stickBitmap.getWidth() + stickGap);
        this.totalWidth = (stickBitmap.getWidth() + stickGap) * stickCount;
        // paddingLeft is overwritten here; the next draw resets it before counting sticks.
        paddingLeft = (getWidth() - this.totalWidth) / 2;
        /** 录音柱的个数 与声音大小成正比 */
        int length = this.totalWidth * this.amplitude / this.maxAmplitude;
        /** 宽度换算成柱的个数 */
        length = length / (stickBitmap.getWidth() + stickGap);
        // With amplitude 16384 in that example, 280 * 16384 / 32767 gives 140px, which is 14 lit
        // bars out of 28. Amplitudes above 32767 light every bar, since the loop stops at
        // stickCount.
        int left = paddingLeft;
        int right = paddingLeft + stickBitmap.getWidth();
        int top = paddingTop;
        int bottom = this.getHeight() - paddingBottom;
        // Each bar takes the full stick bitmap bounds as its source rectangle and is stretched
        // from paddingTop down to the height minus paddingBottom.
        for (int i = 0; i < this.stickCount; i++)
        {
            Rect src = new Rect(0, 0, stickBitmap.getWidth(),
                    stickBitmap.getHeight());
            Rect dst = new Rect(left, top, right, bottom);
            canvas.drawBitmap(i < length ? stickBitmap : stickBgBitmap, src,
                    dst, mPaint);
            left += stickBitmap.getWidth() + stickGap;
            right += stickBitmap.getWidth() + stickGap;
        }

        super.onDraw(canvas);
    }

    /**
     * Any int is accepted; zero or negative values light no bars.
     */
    public final void setAmplitude(int amplitude){
    	this.amplitude = amplitude;
    	this.invalidate();
    }

    public final void start() {
        reset();
    }

    public final void clear() {
        reset();
    }

    public final void setLevel(int level) {
        setAmplitude(level);
    }

    public final void addLevel(int level) {
        setAmplitude(level);
    }
}
