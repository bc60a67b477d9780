/*
 * Turns a request response into LoginManager.onLoginResult, called with false and the status code,
 * then passes the same code to an optional ResultCallback.
 */
package com.selmerix.contacts;

import com.selmerix.request.ResponseCallback;
import com.selmerix.util.Iks;

final class ForwardingResultListener implements ResponseCallback {

	private LoginManager owner;
	private ResultCallback callback;


	ForwardingResultListener(
			LoginManager owner, ResultCallback callback) {

				this.owner = owner;
				this.callback = callback;

	}


	@Override
	public final void onResponse(
			int statusCode,
			Iks responseDoc,
			int failCount) {

				owner.onLoginResult(false, statusCode);
				
				// The callback may be null; the login result has already been reported either way.
				if (callback != null)
					callback.onResult(statusCode);
	}
}
