/*
 * Handles the broadcast sent when an outgoing SMS finishes. It reads the message id and text
 * extras and changes the row's type from 4 to 2 on success, or to 5 on the listed failures. It
 * then tells SmsSender the send is complete and calls every registered SmsListener with the result
 * and the message's thread id.
 */
package com.selmerix.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.selmerix.data.SmsMessage;
import com.selmerix.sms.SmsSender;

import java.util.Map;
import java.util.Set;

final class SmsSendResultReceiver extends BroadcastReceiver {

	private MessageStore manager;


	SmsSendResultReceiver(MessageStore nManager) {
		this.manager = nManager;
	}


	@Override
	public final void onReceive(Context context,
								Intent intent) {
		final int resultCode = getResultCode();

		final String text = intent.getStringExtra("smstext");
		final long msgId = intent.getLongExtra("smsid", 0);

		final String message = "send msg done: " + msgId + ", " +
								text + ", " + resultCode;

		// update message status
		if (msgId != 0)
		{
			final ContentValues dataVals = new ContentValues();

			// Result codes outside this switch add no value to dataVals.
			switch (resultCode)
			{
			case Activity.RESULT_OK:
				dataVals.put("type", Integer.valueOf(2));
				break;

			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
				dataVals.put("type", Integer.valueOf(5));
				break;
			}
			
			// mark the queued message with the send result
			try {
				final ContentResolver resolver = context.getContentResolver();
				// The type = 4 condition limits the update to a row still in that state, so a
				// repeated broadcast matches no row once the type has changed.
				resolver.update(SmsMessage.SMS_URI, dataVals, "_id = ? AND type = 4",
						new String[] { String.valueOf(msgId) });
			} catch (Exception ex) {
				ex.getMessage();
			}

			// Called for every broadcast with a nonzero id, whatever the update's outcome.
			SmsSender.getInstance(this.manager.context).onSendComplete();
			
			// notify the callbacks
			final Set<Map.Entry> entries = (Set<Map.Entry>) this.manager.listeners.entrySet();

			// The thread id is looked up again for each listener, and an exception in one listener
			// does not stop the others.
			for (Map.Entry entry : entries)
			{
				try {
					final SmsListener callback = 
							(SmsListener) entry.getValue();
					
					if (callback != null)
					{
						final long threadId =
								MessageStore.getThreadIdForMessage(context, msgId);

						callback.onSmsSend(resultCode, msgId, threadId, text);
					}
				} catch (Exception rtException) {
					rtException.getMessage();
				}
			}
		}
	}
}
