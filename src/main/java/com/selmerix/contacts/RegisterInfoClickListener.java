/*
 * Click handler that closes the given dialog and then asks the login manager to show the
 * registration info.
 */
package com.selmerix.contacts;

import android.app.AlertDialog;
import android.view.View;

final class RegisterInfoClickListener implements View.OnClickListener {
	private LoginManager manager;

	private AlertDialog dialog;

	RegisterInfoClickListener(LoginManager manager, AlertDialog dialog) {
		this.manager = manager;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		this.manager.showRegisterInfo();
	}

}
