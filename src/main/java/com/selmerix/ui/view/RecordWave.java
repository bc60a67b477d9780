/*
 * Draws a horizontal level meter as a row of equal stick bitmaps. setAmplitude stores a level and
 * requests a redraw, and onDraw fits as many sticks as the width allows, centres the row, and
 * draws a leading share of the sticks lit in proportion to amplitude over maxAmplitude. The
 * remaining sticks use the background bitmap. resetAmplitude zeroes the level without requesting a
 * redraw, so the change appears only on the next draw.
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

public class RecordWave extends FrameLayout {
    /**
     * Full-scale level: an amplitude equal to this lights every stick, and a larger one still
     * lights only stickCount sticks because the loop stops there.
     */
    private int maxAmplitude = 32767;
    private int amplitude = 0;
    private Bitmap stickBitmap = null;
    private Bitmap stickBgBitmap = null;

    private int stickSpacing = 0;
    private int paddingLeft = 0;
    private int totalWidth = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    /**
     * Recomputed from the current width on every draw; the initial 10 is only a placeholder until
     * the first onDraw.
     */
    private int stickCount = 10;

    public RecordWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_wave_stick);
        stickBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_wave_stick_bg);
        stickSpacing = BitmapUtils.dipToPx(getContext(),  2.0f);
        paddingLeft = BitmapUtils.dipToPx(getContext(),  10.0f);
        paddingTop = BitmapUtils.dipToPx(getContext(),  10.0f);
        paddingBottom = BitmapUtils.dipToPx(getContext(),  10.0f);
        BitmapUtils.dipToPx(getContext(),  10.0f);
        BitmapUtils.dipToPx(getContext(),  10.0f);
        amplitude = 0;
    }

    public final void resetAmplitude() {
        amplitude = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        int objectWidth = getHeight();
        objectWidth = getWidth();
        paddingLeft = BitmapUtils.dipToPx(getContext(),  10.0f);
        // Each stick takes its bitmap width plus the spacing, e.g. width 300, padding 10, stick 8,
        // spacing 2 gives (300 - 20) / 10 = 28 sticks.
        stickCount = (getWidth() - paddingLeft * 2) / (stickBitmap.getWidth() + stickSpacing);
        totalWidth = (stickBitmap.getWidth() + stickSpacing) * stickCount;
        // Splits the leftover width evenly so the row is centred. The field keeps this value, so
        // the next draw resets it before counting sticks.
        paddingLeft = (getWidth() - totalWidth) / 2;
        // Scales the row width by the level, then converts it back to whole sticks, e.g. 280 *
        // 16384 / 32767 = 140, and 140 / 10 = 14 lit sticks.
        int barCount = (totalWidth * amplitude / maxAmplitude) / (stickBitmap.getWidth() + stickSpacing);
        int left = paddingLeft;
        int right = paddingLeft + stickBitmap.getWidth();
        int top = paddingTop;
        // Every stick is stretched from its bitmap height to fill the view height minus the top
        // and bottom padding.
        int bottom = getHeight() - paddingBottom;
        int bitmapWidth = stickBitmap.getWidth();
        int bitmapHeight = stickBitmap.getHeight();

        for (int i = 0; i < stickCount; i++) {
            // The source rect comes from stickBitmap's size and is used for both bitmaps.
            Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
            Rect dst = new Rect(left, top, right, bottom);
            // Sticks before barCount are lit and the rest show the background stick, so an
            // amplitude of 0 draws the row entirely in background sticks.
            Bitmap drawBar = i < barCount ? stickBitmap : stickBgBitmap;
            canvas.drawBitmap(drawBar, src, dst, paint);
            left += stickBitmap.getWidth() + stickSpacing;
            right += stickBitmap.getWidth() + stickSpacing;
        }

        super.onDraw(canvas);
    }

    public final void setAmplitude(int amplitude) {
        // invalidate() schedules onDraw, which recomputes barCount from this value.
        this.amplitude = amplitude;
        invalidate();
    }
}
