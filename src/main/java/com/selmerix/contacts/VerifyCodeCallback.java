/*
 * Handles the verification-code input dialog by comparing the typed code with the decrypted stored
 * code. A non-empty exact match is submitted through verifyAndRegister. Anything else shows a
 * toast and opens a fresh input dialog with a new callback.
 */
package com.selmerix.contacts;

import android.text.TextUtils;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.util.AesCipher;
import com.selmerix.util.BooleanClickListener;
import com.selmerix.util.CommonUtils;
import com.selmerix.view.EditTextView;

final class VerifyCodeCallback extends BooleanClickListener {
	private LoginManager manager;

	VerifyCodeCallback(LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onConfirm(boolean positive) {
		String code = ((EditTextView) this.value).getInputText();
		// If decryption throws, localCode keeps its empty initial value, and the non-empty check
		// on code keeps that from counting as a match.
		String localCode = "";
		try {
			localCode = AesCipher.decrypt(LoginManager.getVerifyCode(manager.context));
		} catch (Exception e) {
			e.toString();
		}

		if (!TextUtils.isEmpty(code) && localCode.compareTo(code) == 0) {
			manager.verifyAndRegister(code);
		} else {
			Toast.makeText(manager.context, R.string.warning_verify_code_err,
					Toast.LENGTH_LONG).show();
			CommonUtils.showEditDialog(manager.context,
					R.string.verify_code_title, new VerifyCodeCallback(
							manager), 2, "", 20);
		}

	}

}
