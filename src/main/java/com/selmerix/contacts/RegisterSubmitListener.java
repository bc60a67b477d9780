/*
 * Validates the login dialog's fields. It saves the prefix and number whenever any phone text was
 * entered, and rejects numbers or passwords shorter than six characters with a toast and a
 * reopened login dialog. Otherwise it stores the password's MD5 hex, dismisses the dialog and
 * calls the callback.
 */
package com.selmerix.contacts;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.util.CommonUtils;

final class RegisterSubmitListener implements
				DialogInterface.OnClickListener {

	private LoginManager owner;
	private Updatable callback;

	private EditText prefixEdit;
	private EditText phoneEdit;
	private EditText passwordEdit;


	RegisterSubmitListener(
			LoginManager owner,
			EditText prefixEdit,
			EditText phoneEdit,
			EditText passwordEdit,
			Updatable callback) {

		this.owner = owner;
		this.prefixEdit = prefixEdit;
		this.phoneEdit = phoneEdit;
		this.passwordEdit = passwordEdit;
		this.callback = callback;
	}


	@Override
	public final void onClick(
				DialogInterface dialog,
				int which) {

		String tel = prefixEdit.getText().toString() +
				phoneEdit.getText().toString();

		// The +86 prefix is removed before the length check; for example, "+86" plus "12345"
		// leaves "12345", five characters, which is rejected.
		if (tel.startsWith("+86"))
			tel = tel.substring(3);

		final String pwd = passwordEdit.getText().toString();

		// The raw prefix and number are saved separately, even when validation then fails.
		if (tel.length() > 0)
			AccountPrefs.saveUsername(
				owner.context,
				prefixEdit.getText().toString(),
				phoneEdit.getText().toString()
			);

		if (tel.length() < 6) {
			Toast.makeText(
				owner.context,
				R.string.warning_user_length_err,
				Toast.LENGTH_LONG
			).show();

			owner.showLoginDialogWith(callback);
		}
		else if (pwd.length() < 6) {
			Toast.makeText(
				owner.context,
				R.string.warning_pass_length_err,
				Toast.LENGTH_LONG
			).show();

			owner.showLoginDialogWith(callback);
		}
		else {
			// Only the hash is stored, under PrefKey.PASSWROD.
			final String pwdHash = CommonUtils.md5Hex(pwd);
			
			AccountPrefs.putString(
					owner.context,
					PrefKey.PASSWROD,
					pwdHash);

			dialog.dismiss();
			callback.update();
		}
	}

}
