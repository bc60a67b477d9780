/*
 * Treats cancelling the dialog, such as with the back key, the same as dismissing the error in the
 * init activity.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class InitCancelListener implements DialogInterface.OnCancelListener {
	private InitActivity activity;
	InitCancelListener(InitActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onErrorDismissed();
	}
}
