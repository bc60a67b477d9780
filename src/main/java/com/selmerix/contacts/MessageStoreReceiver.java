/*
 * Asks the message store to schedule an update when either the conversation-ready or the
 * friend-list-update action arrives; every other action is ignored.
 */
package com.selmerix.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MessageStoreReceiver extends BroadcastReceiver {
	private MessageStore owner;
	
	MessageStoreReceiver(MessageStore owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals("com.selmerix.yms.convready") || intent.getAction().equals("com.selmerix.friendlist.update")) {
			owner.scheduleUpdate();
		}
	}
	
}
