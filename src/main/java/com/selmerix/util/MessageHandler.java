/*
 * Handler bound to a given looper that turns message 2008 into a toast, taking the string resource
 * id from arg1; other message codes are ignored.
 */
package com.selmerix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler {
	MessageHandler(Looper looper, Context context) {
		super(looper);
		this.context = context;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2008: {
			int id = msg.arg1;
			CommonUtils.showToast( context, id );
			break;
		}
		default:
			break;
		}
	}

	private Context context;
}
