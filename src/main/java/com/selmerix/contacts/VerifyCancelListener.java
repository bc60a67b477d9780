/*
 * When its dialog is cancelled, ends the login flow and removes any pending message 0 from the
 * LoginManager handler, so no queued retry runs.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;

final class VerifyCancelListener implements DialogInterface.OnCancelListener {

	private LoginManager owner;


	VerifyCancelListener(LoginManager owner) {
		this.owner = owner;
	}


	@Override
	public final void onCancel(DialogInterface dialog) {	
		owner.onLoginComplete();

		owner.handler.removeMessages(0);
	}
}
