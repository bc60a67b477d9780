/*
 * Task that calls MessageStore.updateMessageUri with the id and URI, stores its boolean result in
 * active, and then calls sendIfActive with message code 6.
 */
package com.selmerix.contacts;

import android.net.Uri;
import android.os.Handler;

final class UriQueryTask extends DelayedMessageTask {
	private long id = 0;
	private Uri uri = null;
	private MessageStore owner;

	public UriQueryTask(MessageStore messageStore, Handler h, long id, Uri uri) {
		super(h, 6);
		owner = messageStore;
		this.id = id;
		this.uri = uri;
	}

	@Override
	public final void run() {
		active = owner.updateMessageUri(id, uri);
		sendIfActive();
	}
}
