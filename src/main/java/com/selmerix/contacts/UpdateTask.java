/*
 * Task that applies the same ContentValues to each URI in a list through the content resolver and
 * then calls sendIfActive. The single-URI constructor wraps one URI in a new list and takes the
 * message code from the caller. The list constructor always uses code 3 and uses the caller's list
 * directly.
 */
package com.selmerix.contacts;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

final class UpdateTask extends DelayedMessageTask {
	private ArrayList uris;
	private MessageStore engine;
	private ContentValues values;

	public UpdateTask(MessageStore engine, Handler h, int task, Uri uri,
			ContentValues values) {
		super(h, task);

		this.engine = engine;
		this.uris = new ArrayList();
		this.uris.add(uri);
		this.values = values;
	}

	public UpdateTask(MessageStore engine, Handler h, ArrayList uris,
			ContentValues values) {
		super(h, 3);

		this.engine = engine;
		this.uris = uris;
		this.values = values;
	}

	@Override
	public final void run() {
		Iterator it = uris.iterator();
		while (it.hasNext()) {
			Uri uri = (Uri) it.next();
			// No selection is passed, so each update applies to whatever rows the URI itself
			// names.
			engine.context.getContentResolver().update(uri, values, null, null);
		}

		sendIfActive();
	}
}
