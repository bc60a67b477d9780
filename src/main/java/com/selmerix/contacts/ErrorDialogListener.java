/*
 * Handles the verification-failure choice list. Item 0 opens an input dialog for the verification
 * code, item 1 shows the registration info, and any other item does nothing.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;

import com.selmerix.R;
import com.selmerix.util.CommonUtils;

final class ErrorDialogListener implements DialogInterface.OnClickListener {
	private LoginManager manager;

	ErrorDialogListener(LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// A wrong entry in this dialog makes VerifyCodeCallback open a fresh one.
			CommonUtils.showEditDialog(manager.context, R.string.verify_code_title,
					new VerifyCodeCallback(manager), 2, "", 20);
			break;
		case 1:
			manager.showRegisterInfo();
		case 2:
		default:
			break;

		}
	}

}
