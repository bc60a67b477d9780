/*
 * Sets the groups-changed flag on the service's shared repository on every change notification,
 * delivered through the handler the service passes in.
 */
package com.selmerix.service;

import android.database.ContentObserver;
import android.os.Handler;

final class GroupObserver extends ContentObserver {
  private SelmerixService service;
  
	public GroupObserver(SelmerixService service,Handler handler) {
    super(handler);
    this.service=service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		String message="GroupObserver.onChange"+selfChange;
		service.syncManager.setGroupsChanged(true);
	}
}
