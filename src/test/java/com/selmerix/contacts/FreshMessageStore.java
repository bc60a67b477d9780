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

	/** Drops what earlier tests left and starts the store. */
	public static MessageStore start(Context context) {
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
			return MessageStore.getInstance(context);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
