/*
 * On any message, opens a non-cancelable account dialog for the session's context and keeps it in
 * the session's dialog field; subclasses supply the two callbacks.
 */
package com.selmerix.data;

import android.os.Handler;
import android.os.Message;

public abstract class AccountLoadHandler extends Handler {

	AccountSession state = null;

	protected abstract void onAccountsError();

	protected abstract void onAccountsLoaded();

	public AccountLoadHandler(AccountSession session) {
		state = session;
	}

	@Override
	public void handleMessage(Message message) {
		state.dialog = AccountPrefs.showAccountDialog(state.context, false, new InputWatcher(this));
	}
}
