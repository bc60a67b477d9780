package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 closes the popup, 1 leaves reply mode, 2 shows the current message again, and 3
 * (a message marked read) closes the popup once no message is left.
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
			SmsPopupActivity.exitReplyMode(popup);
		} else if (msg.what == 2) {
			SmsPopupActivity.showMessageOf(popup, popup.currentIndex);
		} else if (msg.what == 3) {
			if (popup.messages.isEmpty()) {
				popup.finish();
			}
		}
	}
}
