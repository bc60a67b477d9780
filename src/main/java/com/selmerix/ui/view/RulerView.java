/*
 * Draws a vertical index strip of ruler letters and turns touches on it into list jumps. onMeasure
 * fixes the size and splits the height into one slot per letter. onDraw paints the letters in a
 * narrow right-hand column over a band that is visible only while pressed. onTouchEvent maps a
 * touch in that column to a slot and, once setSectionIndex has built the slot-to-position map
 * through ContactFilter.getRulerMap, reports that position and letter to the listener. The colours
 * are read from the theme on every draw.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selmerix.theme.BitmapCache;
import com.selmerix.util.ContactFilter;

import java.util.List;

public class RulerView extends View {
    private Paint paint;
    private BitmapCache theme;
    private float letterHeight;
    private int selectedIndex;
    private int[] sectionPositions = null;
    /**
     * These defaults apply whenever a measure spec is not EXACTLY.
     */
    private int width = 80;
    private int height = 800;
    private boolean pressed;
    private RulerListener listener;
    /**
     * Both constructors call init, which replaces this with ContactFilter.getRuler().
     */
    private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    public RulerView(Context context) {
        super(context);
        init(context);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * This only stores the flag and does not call super; onDraw reads the flag to choose the
     * pressed colours.
     */
    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    private void init(Context context) {
        theme = BitmapCache.getInstance(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        setPadding(3, 3, 3, 3);
        letters = ContactFilter.getRuler();
    }

    public final void setListener(RulerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            this.width = width;
        }

        mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            this.height = height;
        }

        setMeasuredDimension(this.width, this.height);
        // The 6 is the 3-pixel top and bottom padding set in init, e.g. a height of 800 with 27
        // letters gives 794 / 27 ≈ 29.4 per slot.
        letterHeight = ((float) this.height - 6) / (float) letters.length();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;

            case MotionEvent.ACTION_UP:
                pressed = false;
                break;

            case MotionEvent.ACTION_MOVE:
                pressed = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                return false;

            default:
                return false;
        }

        invalidate();
        // invalidate has already run, so the pressed state is redrawn even when a touch above the
        // view is rejected.
        if (event.getY() < 0) {
            return false;
        }

        int letterWidth = (int) paint.measureText("W");
        // The active column is three "W" widths at the right edge, less both paddings, e.g. 80 - 3
        // - 30 - 3 = 44 with 10-pixel letters.
        int startX = width - getPaddingRight() - letterWidth * 3 - getPaddingLeft();
        if (event.getX() < startX) {
            pressed = false;
            return false;
        }

        int oldIndex = selectedIndex;
        // Divides the raw y by the slot height, e.g. y = 100 with 29.4-pixel slots selects slot 3;
        // a slot past the last letter restores the previous index but still consumes the event.
        selectedIndex = (int) ((event.getY()) / letterHeight);
        if (selectedIndex >= letters.length()) {
            selectedIndex = oldIndex;
            return true;
        }

        if (listener != null && sectionPositions != null) {
            // The listener fires only when the section map covers the slot, so it stays silent
            // until setSectionIndex has run.
            if (selectedIndex < sectionPositions.length) {
                listener.onLetterSelected(sectionPositions[selectedIndex], letters.substring(selectedIndex, selectedIndex + 1));
            }
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);

        if (pressed) {
            bgPaint.setColor(theme.getColors().getColor(18, 0));
            paint.setColor(theme.getColors().getColor(20, 0));
        } else {
            bgPaint.setColor(theme.getColors().getColor(17, 0));
            // Alpha 0 makes the band invisible while the strip is not pressed.
            bgPaint.setAlpha(0);
            paint.setColor(theme.getColors().getColor(19, 0));
        }

        paint.setAlpha(0xFF);
        // Integer arithmetic with a fixed 27 slots, e.g. 800 * 5 / 6 / 27 = 24.
        paint.setTextSize(height * 5 / 6 / 27);
        int letterWidth = (int) paint.measureText("W");
        int startX = width - getPaddingRight() - letterWidth * 3 - getPaddingLeft();
        RectF rect = new RectF((float) startX, 0, (float) width, (float) height);
        canvas.drawRect(rect, bgPaint);

        // The text starts one "W" width into the band, and deltaX centres each narrower glyph
        // within a "W"-wide cell.
        float x = startX + letterWidth + getPaddingLeft();
        int index = 0;

        // ascent() is negative, so this centres the glyph body vertically in its slot; the +3 in
        // drawText adds the top padding.
        float deltaY = letterHeight - paint.ascent();
        float letterY = deltaY / 2;

        for (int i = 0, n = letters.length(); i < n; i++) {
            String curLetter = letters.substring(i, i + 1);
            int deltaX = (letterWidth - (int) paint.measureText(curLetter)) / 2;
            canvas.drawText(curLetter, x + deltaX, letterY + index * letterHeight + 3, paint);
            index++;
        }
    }

    public final void setSectionIndex(List data) {
        sectionPositions = ContactFilter.getRulerMap(data);
    }
}
