/*
 * Reports a click on any dialog button to the init activity as the error being dismissed, ignoring
 * which button.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class InitRetryListener implements DialogInterface.OnClickListener {
	private InitActivity activity;

	InitRetryListener(InitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onErrorDismissed();
	}
}
