/*
 * Each message received, whatever its content, pushes the activity's current contact list to its
 * ruler view.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class SmsPickHandler extends Handler {

	private SmsPickContactActivity activity;
	
	SmsPickHandler(SmsPickContactActivity activity){
		this.activity=activity;
	}

    @Override
    public final void handleMessage(Message msg) {
	    activity.rulerView.setContacts(activity.contacts);
    }

}
