/*
 * Content observer that reacts to each change in three steps. It queues message 201 on the
 * MessageStore handler 50 ms later, walks the store's listener entries, and, when enabled, asks
 * the store to schedule an update.
 */
package com.selmerix.contacts;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ContactsObserver extends ContentObserver {
	protected boolean enabled = true;
	private MessageStore engine;

	public ContactsObserver(MessageStore engine, Handler handler) {
		super(handler);
		this.engine = engine;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Set entries;
		Iterator i;
		// The hasMessages check collapses a burst of change notifications into one pending
		// message.
		if (!engine.handler.hasMessages(201)) {
			engine.handler.sendEmptyMessageDelayed(201, 50);
		}

		entries = engine.listeners.entrySet();
		i = entries.iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			try {
				entry.getValue();
			} catch (Exception e) {
				e.getMessage();
			}
		}

		// Clearing enabled stops only the scheduleUpdate call; message 201 is still queued.
		if (enabled) {
			engine.scheduleUpdate();
		}

	}
}
