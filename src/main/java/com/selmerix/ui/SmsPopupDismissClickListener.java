/*
 * Closes the popup activity when the attached view is clicked.
 */
package com.selmerix.ui;

import android.view.View;

final class SmsPopupDismissClickListener implements View.OnClickListener {
	private SmsPopupActivity activity;
	SmsPopupDismissClickListener(SmsPopupActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
