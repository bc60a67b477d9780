package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 closes the popup, 1 and 3 go to activity internals, and 2 scrolls to the bottom.
 */
final class SmsPopupHandler extends Handler {
	private SmsPopupActivity popup;
	SmsPopupHandler(SmsPopupActivity popup) {
		this.popup = popup;
	}
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			popup.finish();
		} else if (msg.what == 1) {
			SmsPopupActivity.access$200(popup);
		} else if (msg.what == 2) {
			popup.scrollToBottom();
		} else if (msg.what == 3) {
			SmsPopupActivity.access$400(popup);
		}
	}
}
