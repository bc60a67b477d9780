/*
 * Reacts to a broadcast result for the message store. A RESULT_OK code calls
 * AppUtils.playNotification and enables SmsNotifyManager. Whatever the code, every listener in the
 * store's listener map is then called.
 */
package com.selmerix.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmerix.sms.SmsNotifyManager;
import com.selmerix.util.AppUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Handles an incoming SMS or MMS push and fans it out to every registered listener.
 */
final class SmsResultReceiver extends BroadcastReceiver {
	private MessageStore owner;
	
	SmsResultReceiver(MessageStore owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Taken from the broadcast's result code, not from the intent.
		int resultCode = getResultCode();
		switch (resultCode) {
		case Activity.RESULT_OK:
			AppUtils.playNotification(owner.context);
			SmsNotifyManager.getInstance(owner.context).setEnabled(true);
			break;
		default: break;
		}
		for (Iterator it = owner.listeners.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            // A listener that throws is caught so the rest are still called, and null entries are
            // skipped; each gets the result code and an empty sender.
            try {
                SmsListener listener = (SmsListener)e.getValue();
                if (listener != null) {
                    listener.onSmsReceived(resultCode, "");
                }
            } catch (Exception ex) {
            	ex.getMessage();
            }
        }
	}
}
