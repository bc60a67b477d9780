/*
 * Broadcast receiver for SMS delivery results. It reads the message id and text from the intent,
 * then notifies each non-null listener in the store's listener map, passing the broadcast's result
 * code and the message's thread id.
 */
package com.selmerix.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class SmsDeliveryReceiver extends BroadcastReceiver {
	private MessageStore store;

	SmsDeliveryReceiver(MessageStore store) {
		this.store = store;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int resultCode = this.getResultCode();
		long id = intent.getLongExtra("smsid", 0);
		// An id of 0 means the extra was absent, so nothing is notified.
		if (id != 0) {
			String text = intent.getStringExtra("smstext");
			Set entries = store.listeners.entrySet();
			Iterator i = entries.iterator();

			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry) i.next();
				// A failing lookup or listener is swallowed, so the remaining listeners are still
				// notified.
				try {
					SmsListener l = (SmsListener) entry.getValue();
					if (l != null) {
						long threadId = MessageStore.getThreadIdForMessage(
								context, id);
						l.onDelivered(resultCode, id, threadId, text);
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}

		}
	}
}
