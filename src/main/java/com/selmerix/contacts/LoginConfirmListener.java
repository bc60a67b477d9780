/*
 * When the user confirms, calls setBackground(false) on a new SyncManager built from the login
 * handler owner's context; declining does nothing.
 */
package com.selmerix.contacts;

import com.selmerix.sync.SyncManager;
import com.selmerix.util.BooleanClickListener;

final class LoginConfirmListener extends BooleanClickListener {
	private LoginResultHandler handler = null;
	
	LoginConfirmListener(LoginResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onConfirm(boolean confirmed) {
		if (confirmed) {
			new SyncManager(handler.owner.context, null).setBackground(false);
		}
	}
	
}
