/*
 * Picks the network for the reply from the SIM type of the message, sends the typed text to its
 * number through the message store, then takes the message out of the popup and marks it read with
 * handler code 3, which closes the popup once no message is left.
 */
package com.selmerix.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.selmerix.R;
import com.selmerix.contacts.MessageStore;
import com.selmerix.sms.SmsSender;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SimInfo;

import java.util.ArrayList;

/**
 * Sends the typed reply to the sender, then marks the message replied to read.
 */
final class SmsReplyClickListener implements View.OnClickListener {
	private SmsPopupActivity popup;
	private PopupMessage item;
	private boolean hasFav;
	SmsReplyClickListener(SmsPopupActivity popup, PopupMessage item,
			boolean hasFav) {
		this.popup = popup;
		this.item = item;
		this.hasFav = hasFav;
	}
	
	@Override
	public void onClick(View v) {//回复
		String text = popup.messageText.getText().toString();
 		// TextUtils.isEmpty is true for empty text, so nothing is sent and only a toast appears.
 		if (!TextUtils.isEmpty(text)) {
 				String networkOperator = null;
 				// A SIM type that is neither GSM nor CDMA leaves the operator null for sendSms.
 				if (item.simType == SimInfo.typeGsm) {
 					networkOperator = SmsSender.gsmNetwork;
 				} else if (item.simType == SimInfo.typeCdma) {
 					networkOperator = SmsSender.cdmaNetwork;
 				}
			MessageStore.getInstance((Context) popup)
 					.sendSms(item.number, text, networkOperator);
 			// Clearing the send button's listener right after sending stops a second tap from
 			// sending the same text again.
 			popup.sendButton.setOnClickListener(null);
	 		ArrayList ids = new ArrayList();
	 		ids.add(item.uri);
	 		// Removal comes before markRead, so when code 3 reaches the handler its empty-list
	 		// check already counts this message as gone.
	 		SmsPopupActivity.removeCurrent(popup, hasFav);
	 		MessageStore.getInstance((Context) popup)
	 		 			.markRead(
	 		 					popup.handler,
	 		 					3,
	 		 					ids);
 		} else {
 			CommonUtils.showToast(popup, 
 					R.string.message_empty_input);
 		}
	}
}
