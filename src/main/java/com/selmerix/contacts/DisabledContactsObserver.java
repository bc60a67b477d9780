/*
 * Observer that starts with enabled cleared; each change first asks the YmsClient instance, when
 * one exists, to reload conversations in its settings store, then runs the base handling.
 */
package com.selmerix.contacts;

import android.os.Handler;

import com.selmerix.yms.YmsClient;

final class DisabledContactsObserver extends ContactsObserver {

	public DisabledContactsObserver(MessageStore owner, Handler handler) {
		super(owner, handler);
		enabled = false;
	}

	@Override
	public void onChange(boolean selfChange) {
		YmsClient client = YmsClient.getInstance();
		if (client != null) {
			client.getSettingsStore().reloadConversations();
		}
		super.onChange(selfChange);
	}
}
