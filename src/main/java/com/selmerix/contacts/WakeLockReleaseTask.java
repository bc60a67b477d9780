/*
 * Timer task that releases the shared SMS wake lock, then cancels itself so it runs only once.
 */
package com.selmerix.contacts;

import com.selmerix.sms.WakeLockHolder;

import java.util.TimerTask;

final class WakeLockReleaseTask extends TimerTask {
	@Override
	public final void run() {
		WakeLockHolder.releaseWakeLock();
		cancel();
	}
}
