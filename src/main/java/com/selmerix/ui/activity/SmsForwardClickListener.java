package com.selmerix.ui.activity;

import android.content.Context;
import android.view.View;

import com.selmerix.contacts.MessageStore;

import java.util.ArrayList;

/**
 * Marks the shown message read; the handler then gets message 3, which is handled in
 * SmsPopupHandler.
 */
final class SmsForwardClickListener implements View.OnClickListener {
	private SmsPopupActivity popup;
	private boolean hasFav;
	SmsForwardClickListener(SmsPopupActivity popup, boolean hasFav) {
		this.popup = popup;
		this.hasFav = hasFav;
	}
	@Override
	public void onClick(View v) {
		if (popup.messages != null && popup.messages.size() > 0) {
			PopupMessage item1 = (PopupMessage) popup.messages.get(popup.currentIndex);
			ArrayList ids = new ArrayList();
			// Only the shown message is marked, not the rest of the queue.
			ids.add(item1.uri);
			SmsPopupActivity.removeCurrent(popup, hasFav);
			MessageStore.getInstance((Context) popup)
		 			.markRead(
		 					popup.handler,
		 					3,
		 					ids);
		}
	}
}
