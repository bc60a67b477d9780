/*
 * Confirmation callback for the registration info dialog: a positive answer opens the registration
 * dialog prefilled with the number captured at creation.
 */
package com.selmerix.contacts;

import com.selmerix.util.BooleanClickListener;

final class RegisterDialogCallback extends BooleanClickListener {
	private LoginManager manager;

	private String number;

	RegisterDialogCallback(LoginManager manager, String number) {
		this.manager = manager;
		this.number = number;
	}

	@Override
	public final void onConfirm(boolean positive) {
		if (positive) {
			this.manager.showLoginDialog(number);
		}

	}

}
