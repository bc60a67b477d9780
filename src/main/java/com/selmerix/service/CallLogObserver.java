/*
 * Marks the call log as changed on the service's shared repository each time observed content
 * changes; the handler passed in decides which thread runs the callback.
 */
package com.selmerix.service;

import android.database.ContentObserver;
import android.os.Handler;

final class CallLogObserver extends ContentObserver {
  private SelmerixService service;
  
	public CallLogObserver(SelmerixService service,Handler handler) {
    super(handler);
    this.service=service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		String message="CallLogObserver.onChange"+selfChange;
		service.syncManager.setCallLogChanged(true);
	}
}
