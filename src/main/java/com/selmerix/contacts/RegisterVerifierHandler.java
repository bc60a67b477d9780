/*
 * Drives SMS verification for a RegisterVerifier. A check looks for a recent SMS containing the
 * phone number and, on a hit, replaces the pending timeout with a verified message. Verified
 * registers the phone and timeout reports failure, and both dismiss the wait dialog unless the
 * flow is waiting.
 */
package com.selmerix.contacts;

import android.os.Handler;
import android.os.Message;

import com.selmerix.R;

final class RegisterVerifierHandler extends Handler {
	private RegisterVerifier verifier;
	
	RegisterVerifierHandler(RegisterVerifier owner) {
		this.verifier = owner;
	}

	// 0: verified, 1: timed out, 2: check the received messages
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			verifier.flow.smsEngine.removeListener("LoginEngine");
			if (!verifier.flow.waiting) {
				verifier.mWaitDialog.dismiss();
			}
			verifier.flow.showVerifyFailure(R.string.warning_verify_timeout);
			break;
		case 0:
			if (!verifier.flow.waiting) {
				verifier.mWaitDialog.dismiss();
			}
			verifier.flow.verifyAndRegister(verifier.phone);
			break;
		case 2:
			String ex = "start check " + verifier.phone;
			if (LoginManager.hasRecentSmsContaining(verifier.flow.context, verifier.phone)) {
				// Removing the timeout first keeps it from firing after success.
				verifier.timeoutHandler.removeMessages(1);
				verifier.timeoutHandler.sendEmptyMessage(0);
			}
			String string = "end check " + verifier.phone;
			break;
		default: break;
		}
	}
}
