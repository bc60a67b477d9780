/*
 * Read-only dial display that keeps the number in the digits string and draws it itself. Keys
 * arrive in two ways. onKeyUp edits digits directly, while forwardKeyDown loads digits into a
 * hidden EditText and lets that field handle the key. setDigits always notifies the
 * DigitsListener, and onKeyUp notifies it when the length changes. onDraw right-aligns the text,
 * shrinking it to fit or falling back to an ellipsis.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public final class PhoneEditor extends TextView {
    /**
     * Text-size factors that onDraw tries in this order.
     */
    private static final float SCALES[] = {
        1.0F, 0.75F, 0.6F
    };
    String digits;
    DigitsListener listener;
    private float textSize;
    private TextPaint paint;
    private EditText editor;

    public PhoneEditor(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        digits = "";
        inputWatcher = new EditorTextWatcher(this);
        selfWatcher = new DisplayTextWatcher(this);
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        textSize = getTextSize();
        editor = new EditText(context);
        addTextChangedListener(selfWatcher);
        editor.addTextChangedListener(inputWatcher);
    }

    public PhoneEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void setListener(DigitsListener listener) {
        this.listener = listener;
    }

    public final String getDigits() {
        return digits;
    }

    public final void setDigits(CharSequence digits) {
        this.digits = digits.toString();
        invalidate();
        if(listener != null)
            listener.onDigitsChanged();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float left = (float)getPaddingLeft();
        float right = (float)getPaddingRight();
        float available = ((float)(getWidth() - 0) - left) - right;
        TextPaint textpaint = paint;
        // Try the scales from largest to smallest until the text fits
        for(int k = 0; k < SCALES.length; k++) {
        	float scale = SCALES[k];
            textpaint.setTextSize(textSize * scale);
            float textWidth = textpaint.measureText(digits);
            if(textWidth < available) {
            	float baseline = ((float)getHeight() + textpaint.getTextSize()) / 2.0F;
                // Right-aligned within the padding; the baseline is raised by 7, 6 or 5 pixels for
                // scales 1.0, 0.75 and 0.6.
                canvas.drawText(digits, (left + (float)0 + available) - textWidth, baseline - (float)(2 - k + 5), textpaint);
                return;
            }
        }

        // Nothing fits: show the tail of the number behind an ellipsis
        String ellipsis = "...";
        float maxWidth = (available - textpaint.measureText("...")) + 0F;
        // With measureForwards false, breakText counts characters from the end, so the substring
        // keeps the rightmost digits that fit after the ellipsis.
        int count = textpaint.breakText(digits, false, maxWidth, null);
        String text = ellipsis + digits.substring(digits.length() - count);
        float x = left + ((float)0 + available - textpaint.measureText(text));
        float y = ((float)getHeight() + textpaint.getTextSize()) / 2.0F - 5F;
        canvas.drawText(text, x, y, textpaint);
    }

    public final boolean forwardKeyDown(int keyCode, KeyEvent event) {
        // The EditText is rebuilt from digits with the caret at the end, so the key acts on the
        // current number.
        editor.setText(digits);
        editor.setSelection(digits.length());
        return editor.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        int oldLength = digits.length();
        // Ignores keys once the number is longer than 255 characters, so at most 256 are built
        // this way.
        if(oldLength > 255)
            return false;
        // Key codes 7 to 16 are KEYCODE_0 to KEYCODE_9; adding 48, the code of '0', maps KEYCODE_5
        // (12) to '5'. 17, 81 and 18 are STAR, PLUS and POUND.
        if(keyCode >= 7 && keyCode <= 16)
            digits += Character.toString((char)((keyCode - 7) + 48));
        else
        if(keyCode == 17)
            digits = digits + "*";
        else
        if(keyCode == 81)
            digits = digits + "+";
        else
        if(keyCode == 18)
            digits = digits + "#";
        else
        if(keyCode == KeyEvent.KEYCODE_DEL || keyCode == 51 || keyCode == 44) {
            // For KEYCODE_W (51) and KEYCODE_P (44) the last character is also dropped before w or
            // p is appended, so "123" becomes "12w".
            if(digits.length() > 0)
                digits = digits.substring(0, digits.length() - 1);
            if(keyCode == 51)
                digits += "w";
            else
            if(keyCode == 44)
                digits += "p";
        }
        invalidate();
        // Only a change in length notifies the listener, so a w or p that replaces a character,
        // keeping the length, does not.
        if(oldLength != digits.length() && listener != null)
            listener.onDigitsChanged();
        // Always false, so the key event is not marked as handled.
        return false;
    }

    private TextWatcher inputWatcher;
    private TextWatcher selfWatcher;
}
