/*
 * Response callback that makes the login manager fetch the account, with no result callback, only
 * when the status is 0; it ignores other statuses.
 */
package com.selmerix.contacts;

import com.selmerix.request.ResponseCallback;
import com.selmerix.util.Iks;

final class VerifyResponseCallback implements ResponseCallback {
	private LoginManager manager;

	VerifyResponseCallback(LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onResponse(int status, Iks response, int id) {
		if (status == 0){
			this.manager.fetchAccount((ResultCallback) null);
		}

	}
}
