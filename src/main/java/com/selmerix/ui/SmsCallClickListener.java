/*
 * Opens the message thread of the message given at construction, using the clicked view's context
 * to start it.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.View;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.AppUtils;

final class SmsCallClickListener implements View.OnClickListener {
	private BaseMessage message;
	SmsCallClickListener(BaseMessage message) {
		this.message = message;
	}
	
	@Override
	public void onClick(View v) {
		Context c = v.getContext();
		AppUtils.openMessage(c, 
				message.getThreadId());
	}
}
