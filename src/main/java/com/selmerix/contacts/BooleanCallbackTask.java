/*
 * Runnable task that tells the ContactLoader to load messages with the flag true, marks itself
 * active, and then calls sendIfActive with message code 1.
 */
package com.selmerix.contacts;

import android.os.Handler;

import com.selmerix.data.ContactLoader;

final class BooleanCallbackTask extends DelayedMessageTask {
	private ContactLoader loader = null;
	private boolean value = false;

	public BooleanCallbackTask(Handler handler, ContactLoader loader) {
		super(handler, 1);
		this.loader = loader;
		this.value = true;
	}

	@Override
	public final void run() {
		if (loader != null) {
			loader.loadMessages(value);
			active=true;
		}

		sendIfActive();
	}
}
