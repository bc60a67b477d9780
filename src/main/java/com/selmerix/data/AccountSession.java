/*
 * Captures a context and whether an account is known, either current in the repository's account
 * helper or saved by name; AccountLoadHandler later stores its dialog here.
 */
package com.selmerix.data;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selmerix.contacts.ContactRepository;

/** account 内容*/
public final class AccountSession {

	public Context context = null;//上下文
	public boolean hasAccount = false;//是否有account
	public AlertDialog dialog = null; //dialog

	/**account 内容*/
	public AccountSession(Context context) {
		this.context = context;

		ContactRepository app = ContactRepository.getInstance(context);
		Account account = app.getAccountHelper().getAccount();
		String account_name = AccountPrefs.getString(context, PrefKey.ACCOUNT_NAME, null);
		// Either source is enough: a saved name counts even when the helper has no current
		// account.
		if (account != null || !TextUtils.isEmpty(account_name)) {
			hasAccount = true;
		} else {
			hasAccount = false;
		}
	}
}
