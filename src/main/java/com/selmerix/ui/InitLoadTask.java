/*
 * Finishes the init activity once accounts load for the given session, and has it show the load
 * error when loading fails.
 */
package com.selmerix.ui;

import com.selmerix.data.AccountLoadHandler;
import com.selmerix.data.AccountSession;

final class InitLoadTask extends AccountLoadHandler {
	private InitActivity activity;
	
	InitLoadTask(InitActivity activity, AccountSession session) {
		super(session);
		this.activity = activity;
	}
	
	@Override
	protected void onAccountsLoaded() {
		activity.finish();
	}
	
	@Override
	protected void onAccountsError() {
		activity.showLoadError();
	}
}
