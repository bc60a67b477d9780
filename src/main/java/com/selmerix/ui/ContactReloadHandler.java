/*
 * Reloads the activity's contacts, passing false, on every message it receives, whatever its what
 * code.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class ContactReloadHandler extends Handler {
	private ContactListActivity activity;
	ContactReloadHandler(ContactListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		activity.reloadContacts(false);
	}
	
}
