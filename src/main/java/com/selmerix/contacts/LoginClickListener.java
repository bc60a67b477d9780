/*
 * Click listener for the login entry of the register-or-login dialog. It dismisses that dialog and
 * opens the login dialog, passing the Updatable on.
 */
package com.selmerix.contacts;

import android.app.AlertDialog;
import android.view.View;

final class LoginClickListener implements View.OnClickListener {
	private AlertDialog dialog;

	private LoginManager manager;

	private Updatable callback;

	LoginClickListener(LoginManager manager, AlertDialog dialog,
			Updatable callback) {
		this.manager = manager;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		manager.showLoginDialogWith(callback);
	}
}
