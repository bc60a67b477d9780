/*
 * Applies worker updates to the contact list screen: message 0 shows the string in msg.obj in the
 * progress dialog when one exists, and message 1 refreshes the list adapter.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class ContactListHandler extends Handler {
	private ContactListActivity activity;
	ContactListHandler(ContactListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (activity.progressDialog != null)
    		{
    			activity.progressDialog.setMessage((String)msg.obj);
    		}
			break;
		case 1:
    		activity.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
