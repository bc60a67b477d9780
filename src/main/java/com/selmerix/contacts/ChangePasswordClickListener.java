/*
 * Handles the OK button of the change-password dialog. The MD5 hex of the typed old password must
 * equal the hash stored under PASSWROD, and the new password must have at least 6 characters. On
 * either failure a toast is shown and the dialog reopens. A valid, different new password is
 * hashed and sent through the login engine's changePassword, with a PasswordSaveCallback holding
 * the hash.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.util.CommonUtils;

final class ChangePasswordClickListener implements DialogInterface.OnClickListener {
	final LoginManager manager;
	private EditText oldPassword;
	private EditText newPassword;

	ChangePasswordClickListener(LoginManager manager, EditText oldPassword, EditText newPassword) {
		this.manager = manager;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String old_pwd = this.oldPassword.getText().toString();
		// If no hash is stored, the null default never equals the digest, so every attempt takes
		// the error branch.
		if (!CommonUtils.md5Hex(old_pwd).equals(AccountPrefs.getString(manager.context, PrefKey.PASSWROD,
				null))) {
			Toast.makeText(manager.context, R.string.warning_old_pass_err,
					Toast.LENGTH_LONG).show();
			manager.showChangePassword();
		} else {
			String new_pwd = this.newPassword.getText().toString();
			if (new_pwd.length() < 6) {
				Toast.makeText(manager.context, R.string.warning_pass_length_err,
						Toast.LENGTH_LONG).show();
				manager.showChangePassword();
			} else if (!old_pwd.equals(new_pwd)) {
				new_pwd = CommonUtils.md5Hex(new_pwd);
				manager.loginEngine.changePassword(
						new_pwd,
						new PasswordSaveCallback(this, new_pwd));
			}
		}

	}

}
