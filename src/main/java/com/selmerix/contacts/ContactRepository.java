/*
 * Abstract front for the contacts, groups and call logs the app keeps, with one process-wide
 * instance that getInstance creates lazily as a ContactDataStore. Almost every operation is
 * abstract. The final methods rely only on getContacts, getGroups and getCallLogs, so every
 * subclass gets favorites and the change-driven reloads without writing them.
 */
package com.selmerix.contacts;

import android.accounts.Account;
import android.content.ContentProviderResult;
import android.content.Context;
import android.graphics.Bitmap;

import com.selmerix.data.AccountFilter;
import com.selmerix.data.CallLogList;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactInfo;
import com.selmerix.data.SyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract class ContactRepository {

	public abstract TreeMap getGroupStates();

	public abstract TreeMap getRawContactStates();

	public abstract boolean isNameAvailable(String name);

	public abstract void setStarred(long[] rawIds, boolean starred);

	public abstract void moveContacts(long[] rawIds, long[] groupIds, long groupIdFrom);

	public abstract void setContactGroups(long id, ArrayList added);

	/**
	 * Called once by getInstance, right after construction, with the application context.
	 */
	protected abstract void attach(Context context);

	public abstract void cancel();

	public abstract ArrayList getAccounts();

	public abstract void setAccount(Account account);

	public abstract AccountFilter getAccountHelper();
	
	public abstract void deleteGroup(long id);
	
	public abstract void addToGroup(long gid, long[] rawIds);
	
	public abstract void removeFromGroup(long gid, long[] rawIds);
	
	public abstract void addMembers(long[] rawIds, long[] gids);

	public abstract void addMembersWithFlag(long[] rawIds, long[] gids, long flag);

	public abstract void deleteContacts(long[] ids, ResultCallback context);
	
	public abstract long findGroupId(String title);
	
	public abstract void deleteAll();
	
	public abstract Long findContactId(String phone);
	
	public abstract Contact getContactByName(String name);

	public abstract void loadGroupInfo(SyncTask context);
	
	public abstract Contact getContact(long id);
	
	public abstract List getGroupContacts(long id, boolean expand);
	
	public abstract ArrayList getContactIds();
	
	public abstract long getDefaultGroupId();
	
	public abstract ArrayList buildUpdateOps(ContactInfo info);
	
	public abstract ContactInfo loadContact(long id);
	
	public abstract ContentProviderResult[] deleteGroups(ArrayList list);
	
	public abstract ArrayList getGroupIds();

	public abstract void updateGroup(Long groupId, String name, ArrayList list);
	
	public abstract long insertContact(ContactInfo contact);
	
	public abstract ArrayList buildInsertOps(ContactInfo contact, int flag);
	
	public abstract long createGroup(String name);

	public abstract ContactInfo loadContactDetail(long id);
	
	public abstract ContentProviderResult[] applyOperations(ArrayList list);
	
	public abstract int renameGroup(long id, String name);
	
	public abstract void setPrimary(long id, String number, boolean value);

	public abstract List getGroupIdsOf(long id);
	
	public abstract void processContacts(long[] ids, ResultCallback context);
	
	public abstract List getContacts(boolean reload);

	/**
	 * The starred contacts among the held contacts, in the same order.
	 */
	public final List getFavorites() {
		ArrayList favorites = new ArrayList();
		// Passing false takes the contacts already held instead of starting a load; each call
		// builds a new list, which is empty when nobody is starred.
		for (Object contact : getContacts(false)) {
			if (((Contact) contact).isStarred()) {
				favorites.add(contact);
			}
		}
		return favorites;
	}

	public abstract Bitmap loadPhoto(long id);

	public abstract List getContactsByIds(long[] ids);
	
	public abstract void setPaused(boolean paused);

	public abstract void setListener(ContactListener listener);
	
	public abstract void addListener(ContactListener listener);
	
	public abstract void removeListener(ContactListener listener);

	public abstract List getAllContacts();
	
	public abstract List getRecentContacts();
	
	/**
	 * reload loads the groups again from the provider; the listeners hear of it when the load
	 * finishes.
	 */
	public abstract List getGroups(boolean reload);
	
	public abstract List getGroupMembers(long id);
	
	public abstract String getGroupTitle(long id);
	
	public abstract CallLogList getCallLogs(boolean reload);

	public abstract void markCallLogsRead();
	
	public abstract void deleteCallLogs(long[] ids);

	/**
	 * Set by the service's observers when the provider changes; a change reloads the held data,
	 * and the listeners hear of it when the load finishes.
	 */
	public final void setContactsChanged(boolean changed) {
		if (changed) {
			getContacts(true);
		}
	}

	/**
	 * False does nothing; true reloads the groups through getGroups(true).
	 */
	public final void setGroupsChanged(boolean changed) {
		if (changed) {
			getGroups(true);
		}
	}

	/**
	 * Only true starts a call-log reload through getCallLogs(true).
	 */
	public final void setCallLogChanged(boolean changed) {
		if (changed) {
			getCallLogs(true);
		}
	}
	
	/**
	 * Set by the first getInstance call and then kept for the life of the process.
	 */
	private static ContactRepository instance = null;
	
	/**
	 * Only the first call creates and attaches the store, with the application context so the
	 * instance holds no activity; later calls return that same instance and ignore their context
	 * argument.
	 */
	public static ContactRepository getInstance(Context context) {
		if (instance == null) {
			instance = new ContactDataStore();
			instance.attach(context.getApplicationContext());
		}
		return instance;
	}
}
