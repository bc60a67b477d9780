/*
 * Handles OK in the account dialog. If a row is selected, it makes that account current in the
 * repository, reloads its contacts, saves its name and type to preferences and reports true to the
 * callback; otherwise it reports false.
 */
package com.selmerix.data;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;

import com.selmerix.contacts.ContactRepository;

import java.util.ArrayList;

/**
 * 账号对话框选择监听
 */
final class AccountPickClickListener implements DialogInterface.OnClickListener {

	private ArrayList accounts;
	private ContactRepository accountHelper;
	private Context context;
	private AccountSelectCallback callback;
	
	/**
	 * 账号对话框选择监听
	 */
	AccountPickClickListener(ArrayList accounts, ContactRepository accountHelper, Context context, AccountSelectCallback selectCallback) {
		this.accounts = accounts;
		this.accountHelper = accountHelper;
		this.context = context;
		this.callback = selectCallback;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int p) {
		
		// The index stays -1 until a row is tapped or a saved account is matched when the dialog
		// opens.
		if(AccountPrefs.selectedIndex>=0){
			Account account = (Account)accounts.get(AccountPrefs.selectedIndex);
			accountHelper.setAccount(account);
			// The contacts and groups of the picked account replace those shown.
			accountHelper.getContacts(true);
	    	
			// Saved so the next dialog can preselect this account.
			AccountPrefs.putString(context, PrefKey.ACCOUNT_NAME, account.name);
	    	AccountPrefs.putString(context, PrefKey.ACCOUNT_TYPE, account.type);
			callback.onAccountSelected(true);
		}else{
			callback.onAccountSelected(false);
		}
	}
	
	
}
