/*
 * Recipient text view that colors its text by focus through styleText and hands the delete key to
 * a ReceiverKeyHandler; the focus listener is installed in the constructor.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.cache.BitmapCache;

public final class ReceiverTextView extends TextView {

	public ReceiverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		OnFocusChangeListener listener = new ReceiverFocusListener(this);
		setOnFocusChangeListener(listener);
	}

	/**
	 * Must be assigned before a delete key arrives, since onKeyDown calls it without a null check.
	 */
	public ReceiverKeyHandler keyHandler;

	public final SpannableString styleText(String text, int count, int basCount, boolean hasFocus) {

		SpannableString spannableString = new SpannableString(text);
		int res = 269;
		if (hasFocus)
			res = 270;

		ForegroundColorSpan foreColor = new ForegroundColorSpan(BitmapCache.getInstance(mContext).getSkin().getColor(res, 0));
		res = 351;
		if (hasFocus)
			res = 352;
		ForegroundColorSpan countForeColor = new ForegroundColorSpan(BitmapCache.getInstance(mContext).getSkin().getColor(res, 0));
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(BitmapCache.getInstance(mContext).getResourceHelper().getDimension(R.dimen.receiver_type));
		// Characters 0 to count get the first color, and count to basCount get the second color
		// and a fixed size; 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Both offsets must lie within text,
		// with count not above basCount, or setSpan throws.
		spannableString.setSpan(foreColor, 0, count, 33);

		if (count != basCount) {
			spannableString.setSpan(countForeColor, count, basCount, 33);
			spannableString.setSpan(absoluteSizeSpan, count, basCount, 33);
		}
		return spannableString;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// 67 is KEYCODE_DEL; it is consumed here and never reaches TextView.
		case 67:
			this.keyHandler.onDelete();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
