package com.selmerix.yms.service;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * The handlers that want to hear about YMS message events, kept per process; MessageStore attaches
 * its UI handler when it registers its listeners.
 */
public final class HandlerRegistry {
	private static final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static synchronized void attach(Context context, Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}
}
