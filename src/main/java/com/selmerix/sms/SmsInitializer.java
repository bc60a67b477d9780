package com.selmerix.sms;

import android.content.Context;

/**
 * Prepares the SMS side before the message store registers its receivers: the unread-message
 * notifier must exist when the first incoming message is reported.
 */
public final class SmsInitializer {

	public static void initialize(Context context) {
		SmsNotifyManager.getInstance(context);
	}
}
