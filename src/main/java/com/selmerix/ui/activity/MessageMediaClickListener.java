/*
 * Sends the composed message, choosing a network only when a secondary SIM is available.
 */
package com.selmerix.ui.activity;

import android.view.View;

import com.selmerix.sms.SmsSender;
import com.selmerix.util.SimInfo;

final class MessageMediaClickListener implements View.OnClickListener {
	
	private MessageActivity activity;
	private boolean outgoing;
	
	MessageMediaClickListener(MessageActivity a, boolean flag)
	{
		activity = a;
		outgoing = flag;
	}
	
    @Override
    public final void onClick(View view)
    {
    	// With no secondary SIM the network stays null; otherwise outgoing true picks gsmNetwork
    	// and false picks cdmaNetwork.
    	String network = null;
        if(SimInfo.isSecondaryAvailable())
        	network = outgoing ? SmsSender.gsmNetwork : SmsSender.cdmaNetwork;
        MessageActivity.sendMessageOf(activity, network);
    }
}
