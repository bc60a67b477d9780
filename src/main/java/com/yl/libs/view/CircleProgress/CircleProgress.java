/*
 * Draws a circular progress ring: a full background circle, then an arc sweeping clockwise from
 * the top in proportion to progress/maxProgress, then the progress value with a percent sign in
 * the middle. setProgress redraws on the UI thread. setProgressNotInUiThread posts the redraw from
 * any thread. setProgressTo animates toward a value by calling setProgressNotInUiThread.
 */
package com.yl.libs.view.CircleProgress;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = 5;
    private int strokeColor = 0;
    private int bgColor = 0;

    RectF arcBounds = new RectF();
    Paint paint = new Paint();

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // The ring uses the smaller side, anchored at the top-left, so a 200x100 view draws in a
        // 100x100 square.
        int x = w, y = h;

        if (w != h) {
            x = y = Math.min(w, h);
        }

        canvas.drawColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);

        // A color of 0 means unset and falls back to white or green, so fully transparent black
        // cannot be chosen.
        if (bgColor != 0) {
            paint.setColor(bgColor);
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Insetting by half the stroke keeps the stroke inside the square; with integer division a
        // stroke of 5 insets by 2.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = x - strokeWidth / 2;
        arcBounds.bottom = y - strokeWidth / 2;

        canvas.drawArc(arcBounds, -90, 360, false, paint);

        if (strokeColor != 0) {
            paint.setColor(strokeColor);
        } else {
            paint.setColor(Color.GREEN);
        }
        // Progress 25 of 100 sweeps 90 degrees.
        canvas.drawArc(arcBounds, -90, 360 * ((float) progress / (float) maxProgress), false, paint);

        paint.setStrokeWidth(strokeWidth);
        String tmp = progress + "%";
        int fontSize = y / 6;
        paint.setTextSize(fontSize);

        int tw = (int) paint.measureText(tmp, 0, tmp.length());
        paint.setStyle(Paint.Style.FILL);
        // Putting the baseline at y/2 plus half the font size roughly centers the text vertically.
        canvas.drawText(tmp, x / 2 - tw / 2, y / 2 + fontSize / 2, paint);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    public void setProgressTo(int progress) {
        // From a full ring, a target of 0 is set immediately, while any other target restarts from
        // 0: at 100 of 100, setProgressTo(30) animates from 0 to 30 over 300 ms.
        if (this.progress >= maxProgress) {
            if (progress == 0) {
                setProgressNotInUiThread(progress);
                return;
            }

            this.progress = 0;
        }
        // Animates through setProgressNotInUiThread by property name
        ValueAnimator anim = ObjectAnimator.ofInt(this, "progressNotInUiThread", this.progress, progress);
        anim.setDuration(300);
        anim.start();
    }

    public int getProgress() {
        return progress;
    }

}
