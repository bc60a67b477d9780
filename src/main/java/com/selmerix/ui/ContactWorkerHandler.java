/*
 * Hides the soft keyboard of the activity's search input on every message, running on the looper
 * passed to the constructor.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selmerix.util.SystemUtils;

final class ContactWorkerHandler extends Handler {
	private ContactListActivity activity;
	ContactWorkerHandler(ContactListActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
    	SystemUtils.hideKeyboard(activity.searchInput);
    }
}
