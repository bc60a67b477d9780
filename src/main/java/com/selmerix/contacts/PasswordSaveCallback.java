/*
 * Stores the new password in the account preferences only when the response code is 0; every other
 * code leaves the stored password unchanged.
 */
package com.selmerix.contacts;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.request.ResponseCallback;
import com.selmerix.util.Iks;

final class PasswordSaveCallback implements ResponseCallback {
	private ChangePasswordClickListener listener = null;
	private String password = null;
	
	PasswordSaveCallback(ChangePasswordClickListener listener, String password) {
		this.listener = listener;
		this.password = password;
	}

	@Override
	public final void onResponse(int responseCode, Iks response, int token) {
		if (responseCode == 0) {
			AccountPrefs.putString(listener.manager.context, PrefKey.PASSWROD, password);
		}
	}

}
