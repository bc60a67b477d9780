/*
 * Each received SMS, whatever its arguments, posts a check message that fires one second later on
 * the verifier's timeout handler.
 */
package com.selmerix.contacts;

final class RegisterVerifierSmsListener extends SmsListener {
	private RegisterVerifier verifier;
	
	RegisterVerifierSmsListener(RegisterVerifier owner) {
		this.verifier = owner;
	}

	@Override
	public final void onSmsReceived(int resultCode, String message) {
		verifier.timeoutHandler.sendEmptyMessageDelayed(2, 1000);
	}
}
