/*
 * Thread that runs the given Runnable and exposes a looper field, initially null.
 */
package com.selmerix.contacts;

import android.os.Looper;

final class LooperThread extends Thread {
	public Looper looper = null;

	public LooperThread(Runnable runnable) {
		super(runnable);
	}
}
