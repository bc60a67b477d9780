/*
 * Sets the activity's first visible position to -1 on every message, whatever its what code.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class ContactResetHandler extends Handler {
	private ContactListActivity activity;
	ContactResetHandler(ContactListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		activity.firstVisiblePosition = -1;
	}
}
