/*
 * Dial-number display that keeps the number in its own text field and paints it itself,
 * right-aligned, shrinking through three font scales and finally showing only the tail after
 * "...". Key-up events edit text directly, while forwardKey loads text into a hidden EditText and
 * passes the key there, where inputWatcher sees the change. Every change in length, and every
 * setNumber, calls the listener's dismiss.
 */
package com.selmerix.view;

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
	 * Tried in order in onDraw; with a 40px base size the widths are measured at 40, 30 and 24px.
	 */
	private static final float TEXT_SCALES[] = { 1.0F, 0.75F, 0.6F };
	Dismissable listener;
	String text;
	private TextWatcher inputWatcher;
	private TextPaint paint;
	private float baseTextSize;
	private EditText hiddenEditor;
	private TextWatcher selfWatcher;

	public PhoneEditor(Context context, AttributeSet attributeset) {
		this(context, attributeset, 0);
	}

	public PhoneEditor(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
		text = "";
		inputWatcher = new PhoneNumberWatcher(this);
		selfWatcher = new RedrawWatcher(this);
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		// Taken before onDraw ever resizes the shared paint, so every scale applies to the
		// original size instead of compounding.
		baseTextSize = getTextSize();
		hiddenEditor = new EditText(context);
		addTextChangedListener(selfWatcher);
		hiddenEditor.addTextChangedListener(inputWatcher);
	}

	public final String getNumber() {
		return text;
	}

	public final void setListener(Dismissable dismissable) {
		listener = dismissable;
	}

	public final void setNumber(CharSequence number) {
		text = number.toString();
		invalidate();
		if (listener != null)
			listener.dismiss();
	}

	public final boolean forwardKey(int keyCode, KeyEvent event) {
		// The hidden editor gets the current number with the cursor at its end, so the forwarded
		// key acts as if typed after the last character.
		hiddenEditor.setText(text);
		hiddenEditor.setSelection(text.length());
		return hiddenEditor.onKeyDown(keyCode, event);
	}

	public final boolean handleKeyDown(int keyCode, KeyEvent event) {
		return forwardKey(keyCode, event);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getPaddingRight();
		// Width between the paddings; the text's right edge is placed at left + available.
		float available = getWidth() - left - right;
		TextPaint textpaint = paint;
		int i = 0;
		for (;;) {
			if (i >= TEXT_SCALES.length) {
				// Text does not fit even at the smallest scale: show its tail after "..."
				int kept = textpaint.breakText(text, false, available
						- textpaint.measureText("..."), null);
				String s = (new StringBuilder("...")).append(
						text.substring(text.length() - kept)).toString();
				float x = left + (available - textpaint.measureText(s));
				float y = (getHeight() + textpaint.getTextSize()) / 2.0F;
				canvas.drawText(s, x, y - 5F, textpaint);
				break;
			}
			textpaint.setTextSize(TEXT_SCALES[i] * baseTextSize);
			float textWidth = textpaint.measureText(text);
			if (textWidth < available) {
				float x = left + available - textWidth;
				// The lift above the centred baseline shrinks with the scale: 7px at full size,
				// 6px at 0.75 and 5px at 0.6, matching the fallback's 5.
				float y = (getHeight() + textpaint.getTextSize()) / 2.0F
						- (float) (2 - i + 5);
				canvas.drawText(text, x, y, textpaint);
				break;
			}
			i++;
		}
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		int oldLength;
		oldLength = text.length();
		// Keys are only handled while the number has at most 255 characters, so it can grow to
		// 256.
		if (oldLength <= 255) {
			// KEYCODE_0 to KEYCODE_9 append their digit.
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				StringBuilder builder = (new StringBuilder()).append(text);
				char digit[] = new char[1];
				// 48 is '0', so KEYCODE_7 gives '7'.
				digit[0] = (char) ((keyCode - KeyEvent.KEYCODE_0) + 48);
				text = builder.append(new String(digit)).toString();
			} else if (keyCode == KeyEvent.KEYCODE_STAR)
				text = (new StringBuilder()).append(text).append("*").toString();
			else if (keyCode == KeyEvent.KEYCODE_PLUS)
				text = (new StringBuilder()).append(text).append("+").toString();
			else if (keyCode == KeyEvent.KEYCODE_POUND)
				text = (new StringBuilder()).append(text).append("#").toString();
			else if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_P) {
				// Delete-like keys drop the last character; W and P then append a 'w' or
				// 'p' in its place.
				if (text.length() > 0)
					text = text.substring(0, -1 + text.length());
				if (keyCode == KeyEvent.KEYCODE_W)
					text = (new StringBuilder()).append(text).append("w").toString();
				else if (keyCode == KeyEvent.KEYCODE_P)
					text = (new StringBuilder()).append(text).append("p").toString();
			}
			invalidate();
			// Dismiss only follows a change in length, so W on "12" giving "1w" does not dismiss,
			// but W on an empty number giving "w" does.
			if (oldLength != text.length() && listener != null)
				listener.dismiss();
		}
		// The key is never reported as consumed.
		return false;
	}
}
