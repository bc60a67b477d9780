/*
 * Handles the reset-password input dialog. A confirmed entry of at least 6 characters is hashed
 * for local storage. The plain text, prefixed with "pwd:" and the full phone, is AES-encrypted and
 * sent by SMS to the number stored under SMS_PHONE, and the waiting dialog then starts. Short
 * input or any exception shows a toast and reopens the dialog.
 */
package com.selmerix.contacts;

import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.util.AesCipher;
import com.selmerix.util.BooleanClickListener;
import com.selmerix.util.CommonUtils;
import com.selmerix.view.EditTextView;

final class ResetPasswordCallback extends BooleanClickListener {
	private LoginManager manager;

	ResetPasswordCallback(LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onConfirm(boolean positive) {
		if (positive) {
			// sms first holds the typed password and is later replaced by the encrypted message.
			String sms = ((EditTextView) this.value).getInputText();
			if (sms.length() < 6) {
				Toast.makeText(manager.context, R.string.warning_pass_length_err,
						Toast.LENGTH_LONG).show();
				this.manager.showResetPassword();
			} else {
				try {
					String hash = CommonUtils.md5Hex(sms);
					String uid = AccountPrefs.getFullPhone(manager.context, "");
					// For example, phone "123456" and input "secret1" encrypt the text
					// "pwd:123456:secret1".
					sms = AesCipher.encrypt("pwd:" + uid + ":" + sms);
					uid = AccountPrefs.getString(manager.context, PrefKey.SMS_PHONE, null);
					manager.smsEngine.sendSms(uid, sms, null);
					// The new hash is stored only after sendSms returns, so an exception before
					// this point leaves the old hash in place.
					AccountPrefs.putString(manager.context, PrefKey.PASSWROD, hash);
					manager.showSendingDialog(R.string.wait_login_new_pass, 5);
				} catch (Exception e) {
					Toast.makeText(manager.context, e.toString(),
							Toast.LENGTH_LONG).show();
					this.manager.showResetPassword();
				}
			}
		}

	}

}
