package com.selmerix.contacts;

import android.content.Context;

import com.selmerix.data.AddressCache;
import com.selmerix.data.ContactLoader;

import java.lang.reflect.Field;

/**
 * Test helper: the message store brought up as the service does at start, with nothing left from
 * the tests before. The store, the address cache and the threads' context are one per process.
 */
public final class FreshMessageStore {

	/** Drops what earlier tests left, starts the store and waits until its worker runs. */
	public static MessageStore start(Context context) throws InterruptedException {
		if (MessageStore.instance != null) {
			MessageStore.instance.destroy();
		}
		// The address cache reads only ids above the last it saw.
		AddressCache.reset(context);
		MessageStore.resetHandler();
		try {
			// The threads keep the context of the first store that loaded one, for their messages.
			Field appContext = ContactLoader.class.getDeclaredField("appContext");
			appContext.setAccessible(true);
			appContext.set(null, null);
			MessageStore store = MessageStore.getInstance(context);
			// Once running, the worker sets the store's handler, which a screen then replaces by
			// its own, and its executor.
			Field handler = MessageStore.class.getDeclaredField("sHandler");
			handler.setAccessible(true);
			for (int i = 0; i < 250 && (handler.get(null) == null || store.executor == null); i++) {
				Thread.sleep(20);
			}
			return store;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
