/*
 * On any broadcast, posts message 101 to the owner's handler 50 ms later, unless one is already
 * queued, so bursts of broadcasts lead to one handling.
 */
package com.selmerix.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MessageReceiver extends BroadcastReceiver {

	private ContactLookup owner;

	MessageReceiver(ContactLookup paramContactLookup) {
		super();
		this.owner = paramContactLookup;
	}

	@Override
	public final void onReceive(Context paramContext, Intent paramIntent) {

		if (!this.owner.handler.hasMessages(101)) {

			this.owner.handler.sendEmptyMessageDelayed(101, 50L);
		}

	}

}
