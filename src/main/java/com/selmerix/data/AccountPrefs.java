/*
 * Static helpers around one private preferences file: typed get and put by PrefKey name,
 * JSON-encoded string lists, a saved phone login, and two contact routines. showAccountDialog
 * counts non-deleted raw contacts per account and preselects the saved account. It builds a picker
 * whose item listener and OK listener share the static selectedIndex. importSimContacts reads SIM
 * entries, inserts each one as a contact and reports the count to a handler.
 */
package com.selmerix.data;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class AccountPrefs {
	/**
	 * Shared by the dialog, the item listener and the OK listener; -1 means nothing is chosen.
	 * Opening a dialog does not reset it, so an earlier choice carries over when the saved account
	 * isn't found.
	 */
	static int selectedIndex = -1;// 被选中的account

	/** 会话列表默认过滤*/
	public static long defaultFilter = 0;

	/** 获取账号显示名*/
	public static String getAccountLabel(Context context, Account account) {
		ContactRepository.getInstance(context);
		// Accounts that are neither excluded nor local show their own name; all others share the
		// default label.
		if (!AccountFilter.isExcludedAccount(account) && !AccountFilter.isLocalAccount(account)) {
			return account.name;
		}
		return context.getString(R.string.account_default);
	}

	/**
	 * 显示账号选择对话框
	 */
	public static AlertDialog showAccountDialog(Context context, boolean isList, AccountSelectCallback selectCallback) {
		/// 获取accounts
		ContactRepository accountHelper = ContactRepository.getInstance(context);
        ArrayList accounts = accountHelper.getAccounts();
		String accountName = getString(context, PrefKey.ACCOUNT_NAME, null);
		String accountType = getString(context, PrefKey.ACCOUNT_TYPE, null);
		// With no saved name this search is skipped and selectedIndex keeps its previous value.
		if (!TextUtils.isEmpty(accountName)){
			for (int i = 0; i < accounts.size(); i++){
				Account account = (Account)accounts.get(i);
				// Name and type are both compared ignoring case, and the first match wins.
				if (account != null 
						&& account.name.compareToIgnoreCase(accountName) == 0
						&& account.type.compareToIgnoreCase(accountType) == 0){
					selectedIndex = i;
					break;
				}
			}
		}

		ArrayList accountEntries = new ArrayList();

		Account account;
		String s1;
		String s2;
		String[] args;
		Cursor c;
		String s3 = context.getString(R.string.account_count);
		// 账号联系人个数
		for (int i = 0; i < accounts.size(); i++) {
			account = (Account) accounts.get(i);
      
			s2 = account.name;
			// For an account named ylphone, the rows counted are those with a null account_name.
			// For any other account, the filter is account_name=? with the name as its only
			// argument; for example, account a@b gives "deleted=0 AND account_name=?" with args
			// {"a@b"}.
			s1 = "account_name" + (s2.equals("ylphone") ? " is null" : "=?");
			args = s2.equals("ylphone") ? null : new String[] { s2 };
			c = context.getContentResolver().query(
					ContactsContract.RawContacts.CONTENT_URI,
					new String[] { "_id" },
					"deleted=0 AND " + s1, args, null);
			String title = getAccountLabel(context, account);
			// c.getCount() is the number of matching raw contacts. The cursor is closed right
			// after, so no cursor stays open per account.
			String str = String.format(s3, Integer.valueOf(c.getCount()));
			c.close();
			String subtitle = "<" + str + ">";
			accountEntries.add(new AccountEntry(title, subtitle));
		}

		ListView listView = new ListView(context);
		AccountAdapter adapter = new AccountAdapter(
				context, R.layout.switch_account_entry, accountEntries); 
		// Seeds the adapter's highlight with the preselected index so the saved account already
		// appears chosen.
		adapter.selectedIndex = selectedIndex;

		AdapterView.OnItemClickListener itemClickHandler = new AccountItemClickListener(adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickHandler);
    
       /// 标题
		String title = String.format(context.getString(R.string.account), accounts.size());

       /// 选择账号
    	AlertDialog dlgPickAccount = new AlertDialog.Builder(context)
							.setTitle(title)
							.setView(listView)
							.setPositiveButton(
								R.string.ok,
								new AccountPickClickListener(accounts, accountHelper, context, selectCallback))
							.setCancelable(isList).create();
    	// The dialog is cancelable only when isList is true; otherwise the only way to close it is
    	// the OK button.
    	dlgPickAccount.show();
    	return dlgPickAccount;
	}


	/** @获取tag string 值*/
	public static String getString(Context context, PrefKey tag, String defaultValue) {
		// Every getter and setter uses this one private file, keyed by the enum constant's name().
		// Renaming a PrefKey constant therefore leaves its stored value unreachable.
		SharedPreferences p = context.getSharedPreferences("selmerix.dat", Context.MODE_PRIVATE);
		return p.getString(tag.name(), defaultValue);
	}
	
	/** @获取tag int 值*/
  public static int getInt(Context context, PrefKey tag, int defaultValue) {
    SharedPreferences p = context.getSharedPreferences("selmerix.dat", Context.MODE_PRIVATE);
    return p.getInt(tag.name(), defaultValue);
  }
  
	/** @获取tag 布尔值*/
  public static boolean getBoolean(Context context, PrefKey tag, boolean defaultValue) {
    SharedPreferences p = context.getSharedPreferences("selmerix.dat", Context.MODE_PRIVATE);
    return p.getBoolean(tag.name(), defaultValue);
  }

  /** @获取tag long*/
  public static long getLong(Context context, PrefKey tag) {
    SharedPreferences p = context.getSharedPreferences("selmerix.dat", Context.MODE_PRIVATE);
    // A key that was never saved reads as 0.
    return p.getLong(tag.name(), 0);
  }
  
  /**保存tag string 值*/
  public static void putString(Context context, PrefKey tag, String value) {
		SharedPreferences p = context.getSharedPreferences("selmerix.dat", Context.MODE_PRIVATE);
    SharedPreferences.Editor e = p.edit();
    e.putString(tag.name(), value);
    // commit() writes synchronously and blocks the calling thread until the file is written; each
    // put helper does the same.
    e.commit();
	}
  
	/** 保存tag int 值*/
  public static void putInt(Context context, PrefKey tag, int value) {
    SharedPreferences p = context.getSharedPreferences("selmerix.dat", Context.MODE_PRIVATE);
    SharedPreferences.Editor e = p.edit();
    e.putInt(tag.name(), value);
    e.commit();
  }

  /**保存tag 布尔值*/
  public static void putBoolean(Context context, PrefKey tag, boolean value) {
    SharedPreferences p = context.getSharedPreferences("selmerix.dat", Context.MODE_PRIVATE);
    SharedPreferences.Editor e = p.edit();
    e.putBoolean(tag.name(), value);
    e.commit();
  }

  /** 保存tag long */
  public static void putLong(Context context, PrefKey tag, long value) {
    SharedPreferences p = context.getSharedPreferences("selmerix.dat", Context.MODE_PRIVATE);
    SharedPreferences.Editor e = p.edit();
    e.putLong(tag.name(), value);
    e.commit();
  }

  /** @获取保存的完整手机号*/
  public static String getFullPhone(Context context, String _default) {
    String prefix = getUsernamePrefix(context, null);
    String phone = getUsernamePhone(context, null);
    // Both parts must be saved, or _default is returned. A +86 prefix is dropped: +86 with 123
    // gives "123", while +44 with 123 gives "+44123".
    return (prefix != null && phone != null ? (prefix.equals("+86") ? "" : prefix) + phone : _default);
  }
  
  /** 获得 国际区号*/
  public static String getUsernamePrefix(Context context, String _default) {
		return getString(context, PrefKey.USERNAME_PREFIX, _default);
	}
  /** 保存 国际区号、 手机号 @param prefix 国际区号,phone 手机号*/
  public static void saveUsername(Context context, String prefix, String phone) {
  	putString(context, PrefKey.USERNAME_PREFIX, prefix);
  	putString(context, PrefKey.USERNAME_PHONE, phone);
  }
  
  /**获得 手机号 ，@param _default默认手机号*/
  public static String getUsernamePhone(Context context, String _default) {
		return getString(context, PrefKey.USERNAME_PHONE, _default);
  }

  public static void setUsername(Context context, String prefix, String phone) {
    saveUsername(context, prefix, phone);
  }

  public static void setString(Context context, PrefKey tag, String value) {
    putString(context, tag, value);
  }

  public static void setBoolean(Context context, PrefKey tag, boolean value) {
    putBoolean(context, tag, value);
  }

  /** @获取tag 字符串列表; 未保存时读 defaultValue (同样的 JSON 数组文本), 都没有时为空列表*/
  public static ArrayList getList(Context context, PrefKey tag, String defaultValue) {
    ArrayList list = new ArrayList();
    String value = getString(context, tag, defaultValue);
    // A missing or empty value gives an empty list.
    if (!TextUtils.isEmpty(value)) {
      try {
        JSONArray array = new JSONArray(value);
        for (int i = 0; i < array.length(); i++) {
          // getString turns non-string elements into text; for example, [1,"a"] reads as "1", "a".
          list.add(array.getString(i));
        }
      } catch (JSONException e) {
        // Malformed JSON yields an empty list instead of throwing.
        list.clear();
      }
    }
    return list;
  }

  /** 保存tag 字符串列表*/
  public static void putList(Context context, PrefKey tag, List list) {
    JSONArray array = new JSONArray();
    if (list != null) {
      for (Object item : list) {
        // Each item is stored as String.valueOf(item), so null becomes "null" and getList later
        // returns strings, not the original types.
        array.put(String.valueOf(item));
      }
    }
    // A null list is saved as "[]".
    putString(context, tag, array.toString());
  }

  /**
   * 导入 SIM 卡联系人: reads the SIM card's contacts (content://icc/adn, or adn/subId/N for slot N > 0)
   * and inserts each one (name and number) into the phone's contacts under the chosen account. With
   * async the copy runs on a worker thread; the number imported (-1 when the SIM can't be read) goes
   * to the handler as msg.arg1 of message 0.
   */
  public static void importSimContacts(final Context context, boolean async, final int slot, final Handler handler) {
    // The same Runnable serves both modes. When async is false, run() executes on the caller's
    // thread, so the handler's message is sent before this method returns.
    Thread worker = new Thread() {
      @Override
      public void run() {
        int count = copySimContacts(context, slot);
        if (handler != null) {
          handler.sendMessage(handler.obtainMessage(0, count, 0));
        }
      }
    };
    if (async) {
      worker.start();
    } else {
      worker.run();
    }
  }

  static int copySimContacts(Context context, int slot) {
    Uri uri = Uri.parse(slot > 0 ? "content://icc/adn/subId/" + slot : "content://icc/adn");
    Cursor c;
    try {
      // A throwing query and a null cursor both report -1, which sets failure apart from zero
      // contacts imported.
      c = context.getContentResolver().query(uri, null, null, null, null);
    } catch (RuntimeException e) {
      return -1;
    }
    if (c == null) {
      return -1;
    }
    ContactRepository repository = ContactRepository.getInstance(context);
    int count = 0;
    try {
      // A missing column gives index -1, and its value is then read as null.
      int nameColumn = c.getColumnIndex("name");
      int numberColumn = c.getColumnIndex("number");
      while (c.moveToNext()) {
        String name = nameColumn < 0 ? null : c.getString(nameColumn);
        String number = numberColumn < 0 ? null : c.getString(numberColumn);
        // Rows with neither a name nor a number are skipped and not counted.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
          continue;
        }
        ContactInfo contact = new ContactInfo();
        if (!TextUtils.isEmpty(name)) {
          contact.addPhoneSorted(new PhoneEntry(name, 17, 0));
        }
        if (!TextUtils.isEmpty(number)) {
          contact.addPhoneSorted(new PhoneEntry(number, 0, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        }
        // When the SIM entry has no name, the number becomes the display name.
        contact.setDisplayName(TextUtils.isEmpty(name) ? number : name);
        // Only inserts with a non-negative result are counted, so the total can be lower than the
        // number of SIM rows.
        if (repository.insertContact(contact) >= 0) {
          count++;
        }
      }
    } finally {
      // Closed in finally so that an exception thrown by an insert does not leave the cursor open.
      c.close();
    }
    return count;
  }
}
