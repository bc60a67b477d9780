/*
 * Base for runnables that post an empty message with a fixed id to a handler, but only while the
 * active flag is set and the handler is not null.
 */
package com.selmerix.contacts;

import android.os.Handler;

abstract class DelayedMessageTask implements Runnable {

	private Handler handler = null;
	private int what = 0;

	protected boolean active = false;


	public DelayedMessageTask(
			Handler target, int messageId) {
		this.handler = target;
		this.what = messageId;
	}

	
	protected final void sendIfActive() {	
		if (active && handler != null)
			handler.sendEmptyMessage(what);
	}
}
