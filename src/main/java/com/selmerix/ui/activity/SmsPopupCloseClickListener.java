/*
 * Click listener that finishes the popup activity it holds, closing it on any tap.
 */
package com.selmerix.ui.activity;

import android.view.View;

/**
 * Closes the popup.
 */
final class SmsPopupCloseClickListener implements View.OnClickListener {
	private SmsPopupActivity activity;
	SmsPopupCloseClickListener(SmsPopupActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
