/*
 * Sends the composed message from the activity when the view is clicked, always passing
 * SmsSender.cdmaNetwork as the network.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.sms.SmsSender;

final class MessageSendClickListener implements View.OnClickListener {

	private MessageActivity activity;
	
	MessageSendClickListener(MessageActivity a)
	{
		activity = a;
	}
	
    @Override
    public final void onClick(View view)
    {
         MessageActivity.sendMessage(activity, SmsSender.cdmaNetwork);
    }
}
