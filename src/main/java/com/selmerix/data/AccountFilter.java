package com.selmerix.data;

import android.accounts.Account;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.List;

/**
 * Builds contact selections for the account stored in preferences or set later.
 */
public final class AccountFilter {

	private static String[] EXCLUDED_ACCOUNT_TYPES = new String[] { "pcsc",
			".phone", "vnd.sec.contact.phone" };

	private Account account = null;

	public AccountFilter(Context context) {
		String accountName = AccountPrefs.getString(context,
				PrefKey.ACCOUNT_NAME, null);
		String accountType = AccountPrefs.getString(context,
				PrefKey.ACCOUNT_TYPE, null);

		if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {
			setAccount(new Account(accountName, accountType));
		}
	}

	/**
	 * Compares the account name, not its type, against the list, ignoring case.
	 */
	public static boolean isExcludedAccount(Account account) {
		if (account != null) {
			for (String accountType : EXCLUDED_ACCOUNT_TYPES) {
				if (account.name.compareToIgnoreCase(accountType) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * true for the ylphone account.
	 */
	public static boolean isLocalAccount(Account account) {
		// A null account is treated as the local account.
		return account == null
				|| account.name.compareToIgnoreCase("ylphone") == 0;
	}

	public final Account getAccount() {
		return isLocalAccount(account) ? null : account;
	}

	/**
	 * The local account selects rows with no account name and type; other names and types are
	 * escaped before they join the SQL.
	 */
	public final String buildSelection(String additionSelection) {
		StringBuilder sb = new StringBuilder();
		if (AccountFilter.isLocalAccount(account)) {
			sb.append("(");
			sb.append("account_name is null AND account_type is null)");
		} else {
			sb.append("(");
			sb.append("account_name=" + DatabaseUtils.sqlEscapeString(account.name) + " AND ");
			sb.append("account_type=" + DatabaseUtils.sqlEscapeString(account.type) + ")");
		}

		if (!TextUtils.isEmpty(additionSelection)) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}

			sb.append(additionSelection);
		}

		return sb.toString();
	}

	/**
	 * The accounts ticked for display in the account settings, which are listed instead of the
	 * account set here; null when none is ticked. Their names and types are added to args.
	 */
	public final String buildDisplaySelection(Context context, List<String> args) {
		List names = AccountPrefs.getList(context, PrefKey.DISPLAY_ACCOUNT_TYPE, null);
		List types = AccountPrefs.getList(context, PrefKey.DISPLAY_ACCOUNT_TYPES, null);
		if (names.isEmpty() || names.size() != types.size()) {
			return null;
		}
		StringBuilder sb = new StringBuilder("(0");
		for (int i = 0; i < names.size(); i++) {
			if (isLocalAccount(new Account((String) names.get(i), (String) types.get(i)))) {
				sb.append(" OR account_name is null");
			} else {
				sb.append(" OR (account_name=? AND account_type=?)");
				args.add((String) names.get(i));
				args.add((String) types.get(i));
			}
		}
		return sb.append(")").toString();
	}

	public final void setAccount(Account account) {
		if (account != null) {
			String message = "setAccount:" + account.name + account.type;
		}
		this.account = account;
	}
}
