/*
 * Listens for connectivity-change broadcasts and hands each one, with this monitor, to a
 * NetStateChangeTask on its own thread. Registration happens only while a listener is set, and
 * finalization unregisters the receiver and clears the listener.
 */
package com.selmerix.yms.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetStateMonitor extends BroadcastReceiver {
	NetStateListener listener = null;
	private Context context = null;

	public NetStateMonitor(Context context, NetStateListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public synchronized final void register() {
		if (listener != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(this, intentFilter);
		}
	}

	synchronized private void unregister() {
		if (listener != null) {
			context.unregisterReceiver(this);
			// Clearing the listener makes any later unregister call do nothing instead of calling
			// unregisterReceiver again.
			listener = null;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// onReceive runs on the main thread by default, so a new thread per broadcast keeps the
		// handling off it.
		new Thread(new NetStateChangeTask(this,intent), "Handle DATA_STATE_CHANGED").start();
	}

	@Override
	protected void finalize() throws Throwable {
		unregister();
		super.finalize();
	}
	
	
}
