/*
 * On confirmation, creates a SyncManager for the login context and turns its background mode off;
 * a negative answer does nothing.
 */
package com.selmerix.contacts;

import com.selmerix.sync.SyncManager;
import com.selmerix.util.BooleanClickListener;

final class ResendCodeCallback extends
		BooleanClickListener {

	private LoginManager owner;


	ResendCodeCallback(LoginManager owner) {
		this.owner = owner;
	}


	@Override
	public void onConfirm(boolean ok) {
		if (ok) {
			final SyncManager bgMgr =
					new SyncManager(
						owner.context,
						null
					);
			
			bgMgr.setBackground(false);
		}
	}

}
