/*
 * Cancelling the wait dialog stops listening for SMS under the "LoginEngine" key, and the
 * verify-failed warning appears only when tryVerifyCode returns false.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;

import com.selmerix.R;

final class RegisterVerifyCancelListener implements DialogInterface.OnCancelListener {
	private RegisterVerifier verifier;
	
	RegisterVerifyCancelListener(RegisterVerifier owner) {
		this.verifier = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		verifier.flow.smsEngine.removeListener("LoginEngine");
		if (!verifier.flow.tryVerifyCode()) {
			verifier.flow.showVerifyFailure(R.string.warning_verify_failed);
		}
	}
}
