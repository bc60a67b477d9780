/*
 * Body of the message store's worker thread: it prepares a looper and sets up the store's handler,
 * listeners and caches. It counts down workerReady before looping, so a thread waiting on that
 * latch finds the setup done.
 */
package com.selmerix.contacts;

import android.os.Handler;
import android.os.Looper;

import com.selmerix.data.AddressCache;
import com.selmerix.data.ContactLookup;

final class WorkerRunnable implements Runnable {
	final MessageStore owner;
	
	WorkerRunnable(MessageStore owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Looper.prepare();
		owner.workerThread.looper = Looper.myLooper();
		owner.handler = new SmsNotificationHandler(this);
		// The receivers and observers report to the handler built just above.
		owner.registerListeners(owner.handler);
		ContactLookup.init(owner.context, owner);
		AddressCache.loadAddresses(owner.context);
		// This Handler binds to the worker's looper because Looper.prepare ran on this thread.
		owner.setHandler(new Handler());
		owner.workerReady.countDown();
		Looper.loop();
	}
}
