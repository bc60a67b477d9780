package com.selmerix.ui.activity;

import android.content.DialogInterface;

/** Cancelling the account dialog closes a new contact's editor when no account is chosen yet. */
final class AccountCancelListener implements DialogInterface.OnCancelListener {
	private final ContactEditActivity activity;
	private final boolean cancelFinish;

	AccountCancelListener(ContactEditActivity activity, boolean cancelFinish) {
		this.activity = activity;
		this.cancelFinish = cancelFinish;
	}

	public void onCancel(DialogInterface dialog) {
		if (cancelFinish && activity.selected == null) {
			activity.finish();
		}
	}
}
