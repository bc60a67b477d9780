/*
 * Draws a vertical strip of index letters at the right of the view and maps a touch's height to
 * one letter, reporting it to the PickListener along with that letter's entry in indexMap. The
 * letters come from ContactFilter.getRuler and the map from ContactFilter.getRulerMap over the
 * list given to setContactList. onMeasure sets itemHeight, which both drawing and touch mapping
 * divide by, so it has to run before touches are handled. The strip and letter colours switch
 * between two skin colour pairs while a touch is held.
 */
package com.selmerix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selmerix.skin.SkinFactory;
import com.selmerix.util.ContactFilter;

import java.util.List;

public class RulerView extends View {
    private SkinFactory theme;

    private Paint paint;
    private boolean touched;
    private PickListener listener;
    private int selectedIndex;
    private String letters;
    private int[] indexMap;
    private float itemHeight;
    /**
     * Defaults kept until onMeasure receives an EXACTLY spec for that dimension.
     */
    private int width = 80, height = 800;

    public RulerView(Context cxt) {
        super(cxt);
        // Replaced by init with ContactFilter.getRuler().
        letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        indexMap = null;
        init(cxt);
    }
    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        indexMap = null;
        init(context);
    }
    private void init(Context context) {
        theme = SkinFactory.get(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // The 3px top padding matches the 3F offset in onDraw, and top plus bottom padding give
        // the 6f in onMeasure.
        setPadding(3, 3, 3, 3);
        letters = ContactFilter.getRuler();
    }

    public final void setListener(PickListener l) {
        listener = l;
    }

    public final void setContactList(List l) {
        indexMap = ContactFilter.getRulerMap(l);
    }

    public final void setContacts(List l) {
        setContactList(l);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint bgpaint = new Paint();
        bgpaint.setAntiAlias(true);
        if (touched)
        {
            bgpaint.setColor(theme.getSkinResources().getColor(15));
            paint.setColor(theme.getSkinResources().getColor(17));
        } else
        {
            bgpaint.setColor(theme.getSkinResources().getColor(14));
            paint.setColor(theme.getSkinResources().getColor(16));
        }
        paint.setAlpha(-1);
        // Integer arithmetic: a height of 800 gives 800 * 5 / 6 = 666, then 666 / 27 = 24.
        paint.setTextSize(height * 5 / 6 / 27);
        int letterwidth = (int)paint.measureText("W");
        // Left edge of the strip, three "W" widths in from the right padding; width 80 with a 20px
        // "W" gives 80 - 3 - 60 - 3 = 14.
        int lastLetterPos = (width - getPaddingRight() - letterwidth * 3) - getPaddingLeft();
        canvas.drawRect(new RectF(lastLetterPos, 0.0F, width, height), bgpaint);
        // Each letter is centred in a cell one "W" wide that starts one "W" width right of the
        // strip edge.
        int letterleft = +lastLetterPos + getPaddingLeft() + letterwidth;
        // ascent is negative, so this centres the glyph height within one row.
        float letterheight = (itemHeight - paint.ascent()) / 2.0F;
        int nextY = 0;
        int length = letters.length();
        for(int i = 0; i < length; i++) {
            int charWidth = (int)paint.measureText(letters.substring(i, i + 1));
            canvas.drawText(letters.substring(i, i + 1), letterleft + (letterwidth - charWidth) / 2, 3F + (float)nextY * itemHeight + letterheight, paint);
            nextY++;
        }
    }

    @Override
    protected void onMeasure(int wCase, int hCase) {
        int wformat = MeasureSpec.getMode(wCase);
        int wdata = MeasureSpec.getSize(wCase);
        // Modes other than EXACTLY keep the previous width or height.
        if (wformat == MeasureSpec.EXACTLY) {
            width = wdata;
        }
        int lw = width;
        wformat = MeasureSpec.getMode(hCase);
        wdata = MeasureSpec.getSize(hCase);
        if (wformat == MeasureSpec.EXACTLY) {
            height = wdata;
        }
        setMeasuredDimension(lw, height);
        // With the default height and 27 letters each row is (800 - 6) / 27, about 29.4px.
        itemHeight = (height - 6f) / (float)letters.length();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        // Any other action is not consumed.
        case MotionEvent.ACTION_DOWN:
        // Moves also pick, so dragging reports each letter passed, and lifting reports the last
        // one again.
        case MotionEvent.ACTION_MOVE:
            touched = true;
            break;
        case MotionEvent.ACTION_UP:
            touched = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            touched = false;
            invalidate();
            return false;
        default:
            return false;
        }
        invalidate();
        // A touch above the view is not consumed but leaves touched set.
        if (event.getY() < 0.0F) {
            return false;
        }
        int letterwidth = (int)paint.measureText("W");
        int lastLetterPos = (width - getPaddingRight() - letterwidth * 3) - getPaddingLeft();
        // Touches left of the strip clear the highlight and are not consumed.
        if(event.getX() < (float)lastLetterPos) {
            touched = false;
            return false;
        }
        // The top padding is not subtracted: y 100 with rows of 29.4 gives index 3.
        int letterIndex = (int)(event.getY() / itemHeight);
        if(letterIndex < letters.length()) {
            selectedIndex = letterIndex;
            // Nothing is reported until setContactList has supplied a map long enough for this
            // index.
            if(listener != null && indexMap != null && selectedIndex < indexMap.length) {
                listener.onPicked(indexMap[selectedIndex], letters.substring(selectedIndex, selectedIndex + 1));
            }
        }
        return true;
    }

}
