/*
 * Sets the contacts-changed flag on the service's shared repository on every change notification;
 * this class never clears it.
 */
package com.selmerix.service;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactObserver extends ContentObserver {
	private SelmerixService service;
	public ContactObserver(SelmerixService service,Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		service.syncManager.setContactsChanged(true);
	}
}
