package com.selmerix.core;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.selmerix.data.Contact;
import com.selmerix.data.ContactData;
import com.selmerix.data.ContactDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The phone's contacts one raw contact at a time, each in its own account, as the merge screen
 * reads them. A raw contact with no account stands in the pseudo account ("ylphone", "ylonly").
 */
public final class AccountManager {
	private static AccountManager instance = null;
	private final Context context;
	private final HashMap byId = new HashMap();

	private AccountManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountManager(context);
		}
		return instance;
	}

	/**
	 * Raw contacts that share a name with another, grouped: each group is a separator entry that
	 * carries the name, followed by its members. Every call reads the provider afresh, so reload
	 * asks for nothing more.
	 */
	public synchronized List getContacts(boolean reload) {
		byId.clear();
		TreeMap groups = new TreeMap();
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "raw_contact_id", "data1", "account_name", "account_type", "starred", "photo_id" },
				"mimetype=? AND deleted=0", new String[] { StructuredName.CONTENT_ITEM_TYPE }, "raw_contact_id");
		if (c != null) {
			while (c.moveToNext()) {
				String name = c.getString(1);
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				Contact contact = new Contact();
				contact.setId(Long.valueOf(c.getLong(0)));
				contact.setDisplayName(name);
				contact.setAccount(c.isNull(2) ? new Account("ylphone", "ylonly")
						: new Account(c.getString(2), c.getString(3)));
				contact.setStarred(c.getInt(4) != 0);
				contact.setPhotoId(c.getLong(5));
				byId.put(Long.valueOf(contact.getId()), contact);
				String key = name.trim().toLowerCase();
				ArrayList group = (ArrayList) groups.get(key);
				if (group == null) {
					group = new ArrayList();
					groups.put(key, group);
				}
				group.add(contact);
			}
			c.close();
		}
		ArrayList contacts = new ArrayList();
		for (Object value : groups.values()) {
			ArrayList group = (ArrayList) value;
			if (group.size() > 1) {
				Contact separator = new Contact();
				separator.setDisplayName(((Contact) group.get(0)).getDisplayName());
				separator.setSeperator(true);
				contacts.add(separator);
				contacts.addAll(group);
			}
		}
		return contacts;
	}

	/** The raw contact of this id from the last load, or null. */
	public synchronized Contact getContact(long id) {
		return (Contact) byId.get(Long.valueOf(id));
	}

	/** The phone numbers (kind 0) and e-mail addresses (kind 1) of one raw contact. */
	public ContactData getContactData(long id) {
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "mimetype", "data1", "data2" }, "raw_contact_id=? AND mimetype IN (?,?)",
				new String[] { String.valueOf(id), Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE }, "_id");
		if (c == null) {
			return null;
		}
		ContactData data = new ContactData();
		data.setId(Long.valueOf(id));
		while (c.moveToNext()) {
			if (!TextUtils.isEmpty(c.getString(1))) {
				int kind = Phone.CONTENT_ITEM_TYPE.equals(c.getString(0)) ? 0 : 1;
				data.addDetail(new ContactDetail(kind, c.getInt(2), c.getString(1)));
			}
		}
		c.close();
		return data;
	}

	/** The accounts of the SIM cards' contacts, which are not merged. */
	public synchronized ArrayList getSimAccounts() {
		ArrayList result = new ArrayList();
		for (Account account : accounts()) {
			// Only the fixed names of SIM accounts count; an address that holds "sim" is none.
			String name = account.name.toLowerCase();
			if (account.type.toLowerCase().contains("sim") || name.equals("sim") || name.equals(".sim")
					|| name.equals("vnd.sec.contact.sim")) {
				result.add(account);
			}
		}
		return result;
	}

	/** The accounts whose contacts the phone may not change, as their sync adapters tell. */
	public synchronized ArrayList getReadOnlyAccounts() {
		ArrayList result = new ArrayList();
		Map readOnlyTypes = new HashMap();
		SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
		for (int i = 0; types != null && i < types.length; i++) {
			SyncAdapterType type = types[i];
			if (ContactsContract.AUTHORITY.equals(type.authority) && !type.supportsUploading()) {
				readOnlyTypes.put(type.accountType, type);
			}
		}
		for (Account account : accounts()) {
			if (readOnlyTypes.containsKey(account.type)) {
				result.add(account);
			}
		}
		return result;
	}

	private ArrayList<Account> accounts() {
		ArrayList<Account> accounts = new ArrayList<Account>();
		for (Object value : byId.values()) {
			Account account = ((Contact) value).getAccount();
			if (!accounts.contains(account)) {
				accounts.add(account);
			}
		}
		return accounts;
	}
}
