/*
 * Creates threads with a fixed name, marked daemon so they never keep the process's VM alive by
 * themselves.
 */
package com.selmerix.contacts;

import java.util.concurrent.ThreadFactory;

final class DbThreadFactory implements ThreadFactory {
	@Override
	public final Thread newThread(Runnable run) {
		Thread thread = new Thread(run, "message engine db operator");
		thread.setDaemon(true);
		return thread;
	}
}
