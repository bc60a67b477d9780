package com.selmerix.data;

import android.os.Handler;
import android.os.Message;

/**
 * Runs contact loading on the handler's thread when message 101 arrives; other messages are
 * ignored.
 */
final class ServiceHandler extends Handler {
	
	private ContactLookup owner;
	
	ServiceHandler(ContactLookup owner)
	{
		this.owner = owner;
	}
	
	public final void handleMessage(Message msg) {
		switch(msg.what)
		{
			case 101:
				owner.loadContacts();
				break;
		}
	}
}
