package com.selmerix.ui.activity;

import android.accounts.Account;
import android.content.DialogInterface;

import java.util.List;

/** A pick in the account dialog: the contact is saved to that account. */
final class AccountChoiceListener implements DialogInterface.OnClickListener {
	private final ContactEditActivity activity;
	private final List accounts;
	private final boolean cancelFinish;

	AccountChoiceListener(ContactEditActivity activity, List accounts, boolean cancelFinish) {
		this.activity = activity;
		this.accounts = accounts;
		this.cancelFinish = cancelFinish;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.selected = (Account) accounts.get(which);
		dialog.dismiss();
		activity.refreshList();
	}
}
