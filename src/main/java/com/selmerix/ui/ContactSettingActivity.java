/*
 * Settings screen that chooses which contact accounts are displayed. onResume builds accounts from
 * the repository, with a count of non-deleted raw contacts for each, and loads the selected
 * account names and types before calling super.onResume. loadSettings turns each account into a
 * checkbox entry, then adds display-mode and merge entries. onCheckChanged sets each checkbox from
 * preferences, and onClick toggles an account in the selected lists, flips display mode or opens
 * merging. onPause and onDestroy write both lists back. The two selected lists are parallel: index
 * i of each describes one account.
 */
package com.selmerix.ui;

import android.accounts.Account;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.AccountEntry;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;

import java.util.ArrayList;

public class ContactSettingActivity extends BaseSettingActivity implements
		View.OnClickListener {
	ArrayList accounts;
	/**
	 * Rebuilt by loadSettings with index i holding i; it maps an entry's index to positions in
	 * accounts and entryKeys.
	 */
	Integer[] accountIndexes = null;
	private int baseId = 999;
	/**
	 * displayModeId is 1000 and mergeId is 1001, so they cannot clash with account indexes unless
	 * there are at least 1000 accounts.
	 */
	int displayModeId = baseId + 1;
	private int mergeId = displayModeId + 1;
	/**
	 * One key per account in account order, then null for the display-mode and merge entries.
	 */
	private ArrayList entryKeys = new ArrayList();
	/**
	 * isSystemAccount matches these against the account name, ignoring case.
	 */
	private final String[] systemAccountTypes = { "pcsc", ".phone",
			"vnd.sec.contact.phone", "local-contacts" };
	/**
	 * findSocialType looks for these as substrings of the account type.
	 */
	private final String[] socialAccountTypes = { "facebook", "twitter" };
	private ArrayList selectedAccountNames;
	private ArrayList selectedAccountTypes;

	@Override
	public final ArrayList loadSettings() {
		ArrayList itemList = new ArrayList();

		SettingEntry headerItem = new SettingEntry();
		headerItem.title = getString(R.string.setting_display_account);
		headerItem.value = 216;
		itemList.add(headerItem);

		// Sized to the current accounts, so it always matches the list built in the latest
		// onResume.
		this.accountIndexes = new Integer[this.accounts.size()];
		for (int i = 0; i < this.accounts.size(); i++) {
			AccountEntry entry = (AccountEntry) this.accounts.get(i);
			String originalAccountName = entry.name;
			this.accountIndexes[i] = i;
			String displayAccountName = ((AccountEntry) this.accounts.get(i)).name;
			String displayAccountType = ((AccountEntry) this.accounts.get(i)).type;
			// Example: name "local-contacts" shows the account_default string; a type containing
			// "facebook" shows "Facebook"; a null name or "ylphone" that matches no social type
			// shows account_unknown.
			if (this.isSystemAccount(displayAccountName)) {
				displayAccountName = getString(R.string.account_default);
			} else {
				String socialCategory = this.findSocialType(displayAccountType);
				if (!TextUtils.isEmpty(socialCategory)) {
					displayAccountName = socialCategory.substring(0, 1)
							.toUpperCase() + socialCategory.substring(1);
				}
				if ((displayAccountName == null)
						|| ((displayAccountName
								.compareToIgnoreCase("ylphone") == 0) ? true
								: false)) {
					displayAccountName = getString(R.string.account_unknown);
				}
			}

			SettingEntry accountItem;
			// The title is the resolved display name when it differs from the stored name,
			// ignoring case; otherwise it is the stored name. Both branches attach the same count
			// summary.
			if (!displayAccountName.equalsIgnoreCase(entry.name)) {
				accountItem = new SettingEntry(displayAccountName, 0, i,
						EntryType.CHECKBOX);
				accountItem.summary = ((AccountEntry) this.accounts.get(i)).countText;
				accountItem.summaryVisible = true;
				itemList.add(accountItem);
			} else {
				accountItem = new SettingEntry(originalAccountName, 0, i,
						EntryType.CHECKBOX);
				accountItem.summary = ((AccountEntry) this.accounts.get(i)).countText;
				accountItem.summaryVisible = true;
				itemList.add(accountItem);
			}
			// Keeps entryKeys position i aligned with account i, which onCheckChanged relies on.
			entryKeys.add(PrefKey.SELECT_DISPLAY_ACCOUNT_DLG);
		}

		// A blank entry precedes each of the last two groups.
		itemList.add(new SettingEntry());
		itemList.add(new SettingEntry(getString(R.string.display_emtyp_contact),
				215, this.displayModeId, EntryType.CHECKBOX));
		this.entryKeys.add(null);
		
		itemList.add(new SettingEntry());
		itemList.add(new SettingEntry(getString(R.string.merge), 212,
				this.mergeId, EntryType.MORE));
		this.entryKeys.add(null);
		return itemList;
	}

	/**
	 * Returns true only for a non-null name equal to one of systemAccountTypes, ignoring case;
	 * null returns false.
	 */
	private boolean isSystemAccount(String category) {
		if (category != null) {
			String[] systemAccounts = this.systemAccountTypes;
			int _size = systemAccounts.length;
			for (int i = 0; i < _size; i++) {
				String sat = systemAccounts[i];
				if (category.compareToIgnoreCase(sat) == 0) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the first social word contained in the type, matching case-sensitively, or null.
	 * Example: "com.twitter.android.auth.login" gives "twitter". The loop stops at an empty entry.
	 */
	private String findSocialType(String category) {
		String[] socialAccounts = this.socialAccountTypes;
		int _size = socialAccounts.length;
		for (int i = 0; i < _size; i++) {
			String addressType = socialAccounts[i];
			if (TextUtils.isEmpty(addressType)) {
				break;
			}
			if (category.contains(addressType)) {
				return addressType;
			}
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_account);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onResume() {
		selectedAccountNames = AccountPrefs.getList(this, PrefKey.DISPLAY_ACCOUNT_TYPE, null);
		selectedAccountTypes = AccountPrefs.getList(this, PrefKey.DISPLAY_ACCOUNT_TYPES, null);
		ArrayList accountManagerList = ContactRepository.getInstance(this).getAccounts();
		this.accounts = new ArrayList();
		String format = getString(R.string.account_count);
		for (int i = 0; i < accountManagerList.size(); i++) {
			Account account = (Account) accountManagerList.get(i);
			String selection = RawContacts.ACCOUNT_NAME
					+ (account.name.equals("ylphone") ? " is null" : "="
							+ DatabaseUtils.sqlEscapeString(account.name))
					+ " AND "
					+ RawContacts.ACCOUNT_TYPE
					+ (account.type.equals("ylonly") ? " is null" : "="
							+ DatabaseUtils.sqlEscapeString(account.type)) + "";
			String sel = RawContacts.DELETED + "=0 AND " + selection + "";
			// Asks for the "_count" column, which the contacts provider answers with a single row
			// holding the number of matching rows.
			Cursor cursor = this.getContentResolver().query(
					RawContacts.CONTENT_URI, new String[] { "_count" }, sel,
					null, null);
			// An account whose query returns no row gets no entry, so accounts can be shorter than
			// the repository's list.
			if (cursor.moveToNext()) {
				String ac = account.name;
				String at = account.type;
				// A negative count is clamped to 0 before it is formatted inside angle brackets.
				int size = Math.max(cursor.getInt(0), 0);
				String c = "<" + String.format(format, new Object[] { size })
						+ ">";
				AccountEntry entry = new AccountEntry(null, false, ac, at, c);
				this.accounts.add(entry);
			}
			cursor.close();
		}
		// accounts and both lists are filled before the base onResume runs, so anything it
		// triggers sees the fresh data.
		super.onResume();
	}

	@Override
	protected final void onCheckChanged(CheckBox checkBox, SettingEntry sItem) {
		if (checkBox == null)
			return;
		if (sItem.kind == EntryType.CHECKBOX) {
			Integer[] indexes = this.accountIndexes;
			int _f = sItem.index;
			int _size = indexes.length;
			// Indexes inside the account range pick an account; otherwise only displayModeId is
			// handled.
			if (_f >= 0 && _f < _size) {
				String an = ((AccountEntry) this.accounts.get(sItem.index)).name;
				String at = ((AccountEntry) this.accounts.get(sItem.index)).type;
				// The preference defaults to true when the name and the type stand as a pair at the
				// same index of the selected lists, ignoring case, and to false otherwise.
				boolean selected = false;
				for (int i = 0; i < this.selectedAccountNames.size() && i < this.selectedAccountTypes.size(); i++) {
					if (((String) this.selectedAccountNames.get(i)).equalsIgnoreCase(an)
							&& ((String) this.selectedAccountTypes.get(i)).equalsIgnoreCase(at))
						selected = true;
				}
				// Every account entry maps to SELECT_DISPLAY_ACCOUNT_DLG, so the per-account
				// default decides the box only while that key has no stored value.
				boolean checked = selected ? AccountPrefs.getBoolean(this, (PrefKey) this.entryKeys.get(indexes[_f]), true) : AccountPrefs.getBoolean(this, (PrefKey) this.entryKeys.get(indexes[_f]), false);
				checkBox.setChecked(checked);
				
			} else if (_f == this.displayModeId) {
				boolean checked = AccountPrefs.getBoolean(this, PrefKey.DISPLAY_MODE, true);
				checkBox.setChecked(checked);
			}
			// The listener is attached after setChecked, so this initial state does not trigger
			// it.
			checkBox.setOnCheckedChangeListener(new SettingCheckListener(this, sItem));
		}
	}

	@Override
	public void onClick(View v) {
		SettingEntry sItem = (SettingEntry) v.getTag();
		Integer[] indexes = this.accountIndexes;
		int _size = indexes.length;
		v.getContext();
		int _f = sItem.index;
		// displayModeId is tested before the account range. After any branch, buildSettingGroups
		// rebinds the rows so the checkboxes show the new state.
		if (_f == this.displayModeId) {
			boolean checked = AccountPrefs.getBoolean(this, PrefKey.DISPLAY_MODE, true);
			AccountPrefs.putBoolean(this, PrefKey.DISPLAY_MODE, !checked);
		} else if (_f == this.mergeId) {
			startActivity(new Intent(this, SelectMergeAccountActivity.class));
		} else if (_f >= 0 && _f < _size) {
			toggleAccount(((AccountEntry) this.accounts.get(sItem.index)).name, ((AccountEntry) this.accounts.get(sItem.index)).type);
		}
		buildSettingGroups();
	}

	/**
	 * Acts only when both lists have the same length. A match on name and type, ignoring case,
	 * removes that pair, with p ending at the last match. If it is the only selected pair, a toast
	 * is shown instead, so at least one account stays selected. No match appends the pair.
	 */
	private void toggleAccount(String an, String at) {
		if (this.selectedAccountNames.size() == this.selectedAccountTypes
				.size()) {
			int p = 0;
			boolean exist = false;
			for (int i = 0; i < this.selectedAccountNames.size(); i++) {
				if ((((String) this.selectedAccountNames.get(i))
						.equalsIgnoreCase(an))
						&& (((String) this.selectedAccountTypes.get(i))
								.equalsIgnoreCase(at))) {
					exist = true;
					p = i;
				}
			}
			if (exist) {
				if (this.selectedAccountNames.size() == 1) {
					Toast.makeText(this, getString(R.string.select_account_display_tip), Toast.LENGTH_SHORT).show();
				} else {
					this.selectedAccountNames.remove(p);
					this.selectedAccountTypes.remove(p);
				}
			} else {
				this.selectedAccountNames.add(an);
				this.selectedAccountTypes.add(at);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Both lists are saved before the repository reloads contacts with getContacts(true).
		AccountPrefs.putList(this, PrefKey.DISPLAY_ACCOUNT_TYPE, selectedAccountNames);
		AccountPrefs.putList(this, PrefKey.DISPLAY_ACCOUNT_TYPES, selectedAccountTypes);
		ContactRepository.getInstance(this).getContacts(true);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		AccountPrefs.putList(this, PrefKey.DISPLAY_ACCOUNT_TYPE, selectedAccountNames);
		AccountPrefs.putList(this, PrefKey.DISPLAY_ACCOUNT_TYPES, selectedAccountTypes);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the screen. Repeated back events and all other keys return
		// false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return false;
	}
}
