/*
 * Passes every touch to the reply input, then hides its keyboard; returning true consumes the
 * event so the touched view does nothing further with it.
 */
package com.selmerix.ui;

import android.view.MotionEvent;
import android.view.View;

import com.selmerix.util.SystemUtils;

final class SmsPopupTouchListener implements View.OnTouchListener {
	private SmsPopupActivity activity;
	SmsPopupTouchListener(SmsPopupActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.replyInput.onTouchEvent(event);
		SystemUtils.hideKeyboard(
				activity.replyInput);
		return true;
	}
}
