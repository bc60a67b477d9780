/*
 * Stores and reads the app's contacts, groups and call logs through the Android contacts provider,
 * using one ContentResolver for raw contacts, data rows, groups and call log rows. Cached lists
 * start out as empty placeholders. Background Tasks fill them: createTask picks a task for each
 * DataEvent, and submitTask hands it to a TaskExecutor unless the store is paused. Listeners are
 * told of changes through onDataChanged. Writes are collected as ContentProviderOperation lists
 * and sent in one batch by applyOperations. The editor's ContactInfo entries map to and from data
 * rows through the integer sort keys of mimetypeCodes, and attach must run before any method that
 * uses the resolver, the task runner or the account filter.
 */
package com.selmerix.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.AccountFilter;
import com.selmerix.data.AppDataLoader;
import com.selmerix.data.CallLogList;
import com.selmerix.data.ContactInfo;
import com.selmerix.data.Contact;
import com.selmerix.data.FlaggedContact;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.PhoneIndex;
import com.selmerix.data.SyncTask;
import com.selmerix.task.Task;
import com.selmerix.task.TaskExecutor;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.ImageUtils;
import com.selmerix.util.SoftReferenceList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The list and map fields are read by the getters here and are handed, with this instance, to the
 * tasks made in createTask; contactCache is only read in this class, never assigned.
 */
public final class ContactDataStore extends ContactRepository {
	/**
	 * Static placeholder returned by getRecentContacts and getAllContacts before their first load;
	 * every store shares the same instance, so nothing may add to it.
	 */
	private static ArrayList EMPTY_CONTACTS = new ArrayList(0);

	/**
	 * Static placeholder that getGroups puts into groups on first call, shared by every store in
	 * the same way.
	 */
	private static ArrayList EMPTY_GROUPS = new ArrayList(0);

	/**
	 * Set by attach; used for toasts, string resources, ringtone titles and the AppDataLoader
	 * singleton.
	 */
	Context context;

	protected List allContacts;

	/**
	 * Group whose members the next LOAD_GROUP_CONTACTS task is for; getGroupContacts sets it
	 * before it queues the load.
	 */
	protected long groupId;

	/**
	 * Replaced by a fresh empty list whenever getGroupContacts is asked for a group other than
	 * loadedGroupId.
	 */
	protected List groupContacts;

	/**
	 * Compared with the requested id in getGroupContacts and reused by setContactGroups; no method
	 * here assigns it.
	 */
	protected long loadedGroupId;

	protected List contacts;
	
	protected List recentContacts;

	/**
	 * Keyed by Long id; getContact and getContactsByIds return nothing while it is null, but
	 * getGroupMembers reads it without a null check.
	 */
	protected Map contactCache;

	/**
	 * Created in the constructor, so findContactId works even before attach.
	 */
	protected PhoneIndex nameIndex;
	
	protected ContentResolver resolver;

	/**
	 * A new executor is made on each attach, so a second attach drops the reference to the earlier
	 * one.
	 */
	private TaskExecutor taskRunner;

	/**
	 * Holds the single listener from setListener softly, so the listener can be collected and
	 * notifyListener then does nothing.
	 */
	private SoftReference listenerRef;

	private SoftReferenceList listeners = new SoftReferenceList();

	/**
	 * Cleared at the start of processContacts and deleteContacts and set by cancel; deleteContacts
	 * checks it after each contact.
	 */
	private boolean cancelled;

	/**
	 * While true, submitTask drops tasks instead of queueing them, so a getter called during a
	 * pause keeps its old or placeholder value until it is called again with a reload.
	 */
	private boolean paused;

	protected CallLogList callLogs;

	/**
	 * FlaggedContact entries from loadGroupList, where isSelected means the group has a system id;
	 * deleteGroup, deleteGroups and renameGroup refuse such groups.
	 */
	protected List groups;

	/**
	 * The delete filter of buildUpdateOps, built on first use and reused for every later update.
	 */
	private String deleteSelection = null;

	/**
	 * Created only when absent, so a second attach keeps the account chosen through setAccount.
	 */
	AccountFilter accountHelper;

	public ContactDataStore() {
		nameIndex = new PhoneIndex();
	}
	
	/**
	 * Calls each registered listener with the event. Null entries from the soft list are skipped,
	 * and an exception from one listener is caught so the rest are still called; loadedCount is
	 * not passed on.
	 */
	protected final void notifyListeners(DataEvent event, int loadedCount) {
		ContactListener item;
		for (int i = 0, len = listeners.size(); i < len; i++) {
			item = (ContactListener) listeners.getItem(i);
			try {
				if (item != null) {
					item.onDataChanged(this, event);
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Notifies only the listener from setListener, always with EVENT_NONE, and does nothing when
	 * it was never set or has been collected.
	 */
	protected final void notifyListener() {
		if (listenerRef != null && listenerRef.get() != null) {
			((ContactListener) listenerRef.get()).onDataChanged(this,
					DataEvent.EVENT_NONE);
		}
	}

	@Override
	public final void addListener(ContactListener listener) {
		listeners.addItem(listener);
	}

	@Override
	public final void setListener(ContactListener listener) {
		// Replaces any listener set before; listeners added through addListener are not affected.
		listenerRef = new SoftReference(listener);
	}

	@Override
	public final void removeListener(ContactListener contactListener) {
		listeners.removeItem(contactListener);
	}

	@Override
	public final void attach(Context context) {
		// All three of resolver, taskRunner and context are used by the load and write methods, so
		// none of them may be called before this.
		resolver = context.getContentResolver();
		taskRunner = new TaskExecutor();
		this.context = context;
		if (accountHelper == null) {
			accountHelper = new AccountFilter(context);
		}
	}
	
	@Override
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	private synchronized void clearPending() {
	}

	private synchronized void loadContacts() {
		load(DataEvent.LOAD_CONTACTS);
	}

	private synchronized void loadCallLogs() {
		load(DataEvent.LOAD_CALLLOGS);
	}

	protected final synchronized void loadGroups() {
		load(DataEvent.LOAD_GROUPS);
	}

	private synchronized void loadGroupContacts() {
		load(DataEvent.LOAD_GROUP_CONTACTS);
	}

	/**
	 * Used by every getter that triggers a load: the task matching the event is built, then
	 * queued.
	 */
	protected final void load(DataEvent event) {
		Task job = createTask(event);
		submitTask(job, event);
	}

	/**
	 * The event's ordinal goes to the executor together with the job; when paused the job is
	 * dropped, not kept for later.
	 */
	protected final void submitTask(Task job, DataEvent event) {
		if (!paused) {
			taskRunner.dispatch(job, event.ordinal());
		}
	}

	/**
	 * DATA_OPERATOIN and any other event not listed here get a plain Task; runOperation builds its
	 * ContactTask itself instead of coming here.
	 */
	private synchronized Task createTask(DataEvent event) {
		switch (event) {
		case LOAD_CALLLOGS:
			return new CallLogLoadTask(this, event);
		case LOAD_CONTACTS:
			return new ContactLoader(this, event);
		case LOAD_GROUPS:
			return new DataLoadTask(this, event);
		case LOAD_GROUP_CONTACTS:
			return new GroupContactsTask(this, event);
		case SETUP_CALLLOGS:
			return new SetupCallLogLoader(this, event);
		default:
			return new Task();
		}
	}

	@Override
	public final void setAccount(Account account) {
		// Changes the account that buildSelection filters on and that new raw contacts and groups
		// are created under.
		accountHelper.setAccount(account);
	}

	/**
	 * Maps a data row's mimetype to the sort key that PhoneEntry carries, such as 0 for phone, 1
	 * for email, 3 for postal, 12 for organization, 14 for photo and 20 for group membership. Keys
	 * 4 to 10 (postal parts), 21 (ringtone) and 22 are not here; they are set directly by the
	 * loaders and builders. A new map is built on each call.
	 */
	private static HashMap mimetypeCodes() {
		HashMap map = new HashMap();

		map.put(Phone.CONTENT_ITEM_TYPE, Integer.valueOf(0));
		map.put(Email.CONTENT_ITEM_TYPE, Integer.valueOf(1));
		map.put(Im.CONTENT_ITEM_TYPE, Integer.valueOf(2));
		map.put(StructuredPostal.CONTENT_ITEM_TYPE, Integer.valueOf(3));
		map.put(Nickname.CONTENT_ITEM_TYPE, Integer.valueOf(11));
		map.put(StructuredName.CONTENT_ITEM_TYPE, Integer.valueOf(17));
		map.put(Organization.CONTENT_ITEM_TYPE, Integer.valueOf(12));
		map.put(Event.CONTENT_ITEM_TYPE, Integer.valueOf(13));
		map.put(Photo.CONTENT_ITEM_TYPE, Integer.valueOf(14));
		map.put(Website.CONTENT_ITEM_TYPE, Integer.valueOf(15));
		map.put(Note.CONTENT_ITEM_TYPE, Integer.valueOf(16));
		map.put(StructuredName.CONTENT_ITEM_TYPE, Integer.valueOf(17));
		map.put(Relation.CONTENT_ITEM_TYPE, Integer.valueOf(18));
		map.put(GroupMembership.CONTENT_ITEM_TYPE, Integer.valueOf(20));
		return map;
	}

	@Override
	public final long createGroup(String name) {
		// Returns -1 for an empty name or for a name already in the cached group list; the match
		// is exact and case-sensitive, and groups must already be loaded or set by getGroups.
		if (TextUtils.isEmpty(name)) {
			return -1;
		}
		
		Iterator iterator = groups.iterator();
		while (iterator.hasNext()) {
			FlaggedContact next = (FlaggedContact) iterator.next();
			String groupName = next.getName();
			if (groupName.equals(name)) {
				return -1;
			}
		}

		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		// A new group is created visible and, when an account is set, under that account; with no
		// account the provider's default applies.
		values.put(Groups.GROUP_VISIBLE, 1);
		Account account = accountHelper.getAccount();
		if (account != null) {
			values.put(
					Groups.ACCOUNT_NAME, account.name);
			values.put(Groups.ACCOUNT_TYPE, account.type);
		}
		// Such names also go into NOTES, so findGroupId's title-and-notes query can find this
		// group again later.
		if (name.startsWith("System Group:")) {
			values.put(Groups.NOTES, name);
		}
		
		Uri uri = resolver.insert(Groups.CONTENT_URI, values);
		// The id of the new group row, parsed from the URI returned by the insert.
		return ContentUris.parseId(uri);
	}

	@Override
	public final void deleteGroup(long id) {
		// Groups with a system id are refused with a toast; a group missing from the cache is
		// still deleted from the provider.
		FlaggedContact groupEntry = findGroup(id);
		if(groupEntry != null && groupEntry.isSelected()) {
			Toast.makeText(context, R.string.warning_remove_group_err, Toast.LENGTH_LONG).show();
			return;
		}
		
		ArrayList operations = new ArrayList();
		
		// Both the group row and every membership row pointing at it are deleted in one batch, so
		// no data row is left naming a deleted group.
		String selection = Groups._ID + "=" + id;
		ContentProviderOperation.Builder op = ContentProviderOperation
				.newDelete(Groups.CONTENT_URI);
		op.withSelection(selection, null);
		operations.add(op.build());
		
		op = ContentProviderOperation.newDelete(Data.CONTENT_URI);
		selection = "mimetype='"+GroupMembership.CONTENT_ITEM_TYPE+"' AND data1=" + id;
		op.withSelection(selection, null);
		operations.add(op.build());
		ContentProviderResult[] results = applyOperations(operations);
		// A non-empty result array means the batch was applied; only then is the entry dropped
		// from the cache.
		if(results != null && results.length != 0) {
			groups.remove(groupEntry);
		} else {
			Toast.makeText(context, R.string.warning_remove_group_err, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final long findGroupId(String name) {
		// For example, findGroupId("System Group: Friends") first looks for a provider group whose
		// title and notes both equal that string, which createGroup writes for such names; failing
		// that it matches the cached title, and failing that it creates the group.
		String[] projection = { "_id" };
		// Looks up the group in the provider first, then in the cached list, and finally creates
		// it. The cursor is closed before the early return from the cache.
		String selection = "deleted=0 AND title=? AND notes=?";
		selection = accountHelper.buildSelection(selection);

		Cursor cursor = resolver.query(Groups.CONTENT_URI,
				projection, selection, new String[] { name, name }, null);
		long id;
		if (cursor.moveToFirst()) {
			id = cursor.getLong(0);
		} else {
			Iterator iterator = groups.iterator();
			while (iterator.hasNext()) {
				FlaggedContact next = (FlaggedContact) iterator.next();
				String groupName = next.getName();
				if (groupName.equals(name)) {
					cursor.close();
					return next.getId();
				}
			}
			id = createGroup(name);
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}

	@Override
	public final void processContacts(long[] contactIds, ResultCallback callback) {
		// Runs in the background through runOperation, so the method returns before the contacts
		// are processed; the callback gets the results.
		cancelled = false;
		ContactTask task = new ContactUpdateTask(this, DataEvent.DATA_OPERATOIN,
				contactIds, callback);
		runOperation(task);
	}
	
	@Override
	public final void deleteContacts(long contactIds[], ResultCallback callback) {
		// Each raw contact id gets two deletes, one for the raw contact row and one for its data
		// rows. Batches are applied every 25 contacts and at the last one, with progress as a
		// whole percentage: for 60 ids the callback gets 41, 83 and 100 (25*100/60 rounds down to
		// 41). Cancelling stops the loop after the current contact, and operations added since the
		// last batch are not applied.
		cancelled = false;
		ArrayList operations = new ArrayList();
		int batchCount = 25, count = 0;
		for (int index = 0; index < contactIds.length; index++) {
			ContentProviderOperation.Builder op = ContentProviderOperation
					.newDelete(RawContacts.CONTENT_URI);
			String selection = RawContacts._ID + "=?";
			op.withSelection(selection,
					new String[] { String.valueOf(contactIds[index]) });
			operations.add(op.build());

			op = ContentProviderOperation.newDelete(Data.CONTENT_URI);
			selection = GroupMembership.RAW_CONTACT_ID + "=?";
			op.withSelection(selection,
					new String[] { String.valueOf(contactIds[index]) });
			operations.add(op.build());

			count++;
			if (count % batchCount == 0 || count >= contactIds.length) {
				if (callback != null) {
					int result = (int) (count * 100 / contactIds.length);
					callback.onResult(result);
				}
				String msg = "removeSyncContcacts count:" + count;

				applyOperations(operations);
			}
			if (cancelled) {
				break;
			}
		}
	}

	/**
	 * Writes the value into DATA1 and the type into DATA2; DATA3 holds the label only for the
	 * custom type 0, which is the same value for phone, email and website.
	 */
	private static void putTypedValue(ContentValues values, PhoneEntry entry,
			String contentType) {
		values.put(Data.MIMETYPE, contentType);
		String value = entry.getNumber();
		values.put(Data.DATA1, value);
		int type = entry.getSubtype();
		values.put(Data.DATA2, type);
		if (type == Phone.TYPE_CUSTOM) {
			values.put(Data.DATA3, entry.getDisplayText());
		}
	}

	/**
	 * Postal addresses are held as one PhoneEntry per part, with sort keys 4 to 10 naming columns
	 * data4 to data10, as loadContact produces them. Parts are grouped by their subtype into one
	 * StructuredPostal row per address type; the label comes from the first part of that type. For
	 * example, a part with key 7 and one with key 9, both of type 1, become a single row of type 1
	 * with data7 and data9. The rows are ContentValues, appended in HashMap order.
	 */
	private static void addAddressValues(ArrayList operations,
			ContactInfo contact) {
		HashMap mKeyByMime = new HashMap();
		HashMap index = new HashMap();
		mKeyByMime.put(4, "data4");
		mKeyByMime.put(5, "data5");
		mKeyByMime.put(6, "data6");
		mKeyByMime.put(7, "data7");
		mKeyByMime.put(8, "data8");
		mKeyByMime.put(9, "data9");
		mKeyByMime.put(10, "data10");

		Iterator iterator = contact.phoneList().iterator();
		while (iterator.hasNext()) {
			PhoneEntry entry = (PhoneEntry) iterator.next();
			int tag = entry.getSortKey();
			String code = (String) mKeyByMime.get(Integer.valueOf(tag));
			int type = entry.getSubtype();
			if (!TextUtils.isEmpty(code)) {
				// Two addresses of the same type share one row, so a later part for the same
				// column overwrites the earlier one.
				ContentValues values = (ContentValues) index.get(type);
				if (values == null) {
					values = new ContentValues();
					values.put(Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE);
					values.put(StructuredPostal.TYPE, type);
					if (type == StructuredPostal.TYPE_CUSTOM) {
						values.put(StructuredPostal.LABEL, entry.getDisplayText());
					}
				}

				String value = entry.getNumber();
				values.put(code, value);
				index.put(type, values);
			}
		}
		iterator = index.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			ContentValues values = (ContentValues) index.get(key);
			operations.add(values);
		}
	}

	/**
	 * Entries with sort key 12 fill one row: subtype 0 goes to COMPANY and subtype 1 to DATA4, the
	 * column loadContact reads back as subtype 1. A later entry of the same subtype overwrites an
	 * earlier one, and the row is typed TYPE_WORK. No row is added when neither is present.
	 */
	private static void addOrganizationValues(ArrayList operations,
			ContactInfo contact) {
		ContentValues organVals = new ContentValues();
		Iterator iterator = contact.phoneList().iterator();
		while (iterator.hasNext()) {
			PhoneEntry entry = (PhoneEntry) iterator.next();
			int id = entry.getSortKey();
			if (id != 12) {
				continue;
			}
			id = entry.getSubtype();
			switch (id) {
			case 0:
				organVals.put(Organization.COMPANY, entry.getNumber());
				break;

			case 1:
				organVals.put(Data.DATA4, entry.getNumber());
				break;

			default:
				break;
			}
		}

		if (organVals.size() > 0) {
			organVals.put(Data.DATA2, Organization.TYPE_WORK);
			organVals.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			operations.add(organVals);
		}
	}
	
	/**
	 * Entries with sort key 17 give the name parts: subtype 0 given, 1 family and 3 middle,
	 * matching the columns loadContact reads them from.
	 */
	private static void addNameValues(ArrayList operations,
			ContactInfo contact) {
		ContentValues nameVals = new ContentValues();
		Iterator iterator = contact.phoneList().iterator();
		while (iterator.hasNext()) {
			PhoneEntry entry = (PhoneEntry) iterator.next();
			int id = entry.getSortKey();
			if (id != 17) {
				continue;
			}
			id = entry.getSubtype();
			switch (id) {
			case 0:
				nameVals.put(StructuredName.GIVEN_NAME, entry.getNumber());
				break;

			case 1:
				nameVals.put(StructuredName.FAMILY_NAME, entry.getNumber());
				break;

			case 3:
				nameVals.put(StructuredName.MIDDLE_NAME, entry.getNumber());
				break;
			}
		}
		
		// DISPLAY_NAME is put before the size check, so the check always passes and every contact
		// gets a StructuredName row, even with no name parts.
		nameVals.put(StructuredName.DISPLAY_NAME, contact.getName());
		if (nameVals.size() > 0) {
			nameVals.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			operations.add(nameVals);
		}
	}

	/**
	 * Builds one ContentValues per entry for the kinds that map directly to a data row. Entries
	 * whose sort key has no case, such as IM (2), postal parts, nickname (11), organization, name
	 * and ringtone (21), are skipped by the default branch; postal, organization and name are
	 * added afterwards by the three helpers.
	 */
	private ArrayList buildContactValues(ContactInfo contactInfo) {
		ContentValues values;
		String tmpNumber;
		int addrType;
		ArrayList operations = new ArrayList();
		PhoneEntry phone;
		Iterator iterator = contactInfo.phoneList().iterator();
		while (iterator.hasNext()) {
			phone = (PhoneEntry) iterator.next();
			values = new ContentValues();
			int id = phone.getSortKey();
			switch (id) {
			case 0:
				putTypedValue(values, phone, Phone.CONTENT_ITEM_TYPE);
				// The default call and SMS marks, as setPrimary writes them and the loaders read them back.
				values.put(Data.IS_PRIMARY, phone.getGroup());
				values.put(Data.DATA15, phone.getPosition());
				break;
			case 1:
				putTypedValue(values, phone, Email.CONTENT_ITEM_TYPE);
				break;
			case 13:
				values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
				tmpNumber = phone.getNumber();
				values.put(Event.START_DATE, tmpNumber);
				addrType = phone.getSubtype();
				values.put(Event.TYPE, addrType);
				if (addrType == Event.TYPE_CUSTOM) {
					values.put(Event.LABEL, phone.getDisplayText());
				}
				break;
			case 14:
				values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				try {
					// The photo is kept in the entry as a string made by ImageUtils.bytesToString
					// and is turned back into bytes here; if that fails, the row is still added
					// with only its mimetype.
					byte[] photo = ImageUtils.stringToBytes(phone.getNumber());
					values.put(Photo.PHOTO, photo);
				} catch (IOException ex) {
					ex.toString();
				}
				break;
			case 15:
				putTypedValue(values, phone, Website.CONTENT_ITEM_TYPE);
				break;
			case 16:
				values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				String note = phone.getNumber();
				values.put(Note.NOTE, note);
				break;
			case 20:
				values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
				tmpNumber = phone.getNumber();
				values.put(GroupMembership.GROUP_ROW_ID, tmpNumber);
				break;
			case 22:
				values.put(Data.MIMETYPE, "vnd.selmerix.cursor.item/mycard");
				values.put(Data.DATA1, 1);
				break;
			default:
				continue;
			}
			
			// Any entry with a label, whatever its kind, is written as custom type 0 with the
			// label in DATA3; a phone of type 2 labelled "Work line" is stored with DATA2 0.
			if (phone.getLabel() != null) {
				values.put(Data.DATA2, 0);
				values.put(Data.DATA3, phone.getLabel());
			}
			operations.add(values);
		}

		// The helper rows come after the per-entry rows; none of these ContentValues carry a raw
		// contact id, which each caller adds.
		addAddressValues(operations, contactInfo);
		addOrganizationValues(operations, contactInfo);
		addNameValues(operations, contactInfo);
		return operations;
	}
	
	@Override
	public final ArrayList buildInsertOps(ContactInfo contactInfo, int ref) {
		
		ArrayList operations = new ArrayList();
		if (contactInfo == null) {
			return operations;
		}
		ContentValues builder = new ContentValues();
		Account account = accountHelper.getAccount();
		if (account != null) {
			builder.put(RawContacts.ACCOUNT_NAME, account.name);
			builder.put(RawContacts.ACCOUNT_TYPE, account.type);
		}
		builder.put(RawContacts.AGGREGATION_MODE,
				RawContacts.AGGREGATION_MODE_DISABLED);
		if (contactInfo.isStarred()) {
			builder.put(RawContacts.STARRED, 1);
		}
		ContentProviderOperation.Builder op = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI);
		op.withValues(builder);
		operations.add(op.build());

		ArrayList phoneList = buildContactValues(contactInfo);
		// The built operation is added in the loop's update clause, so each data insert lands in
		// the list after its values and back-reference are set.
		for (Iterator iterator = phoneList.iterator(); iterator.hasNext(); operations
				.add(op.build())) {
			ContentValues values = (ContentValues) iterator.next();
			op = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			op.withValues(values);
			op.withValueBackReference(Data.RAW_CONTACT_ID, ref);
		}

		return operations;
	}

	/**
	 * Removes contacts from a group.
	 */
	void removeFromGroups(long groupId, long[] contactId) {
		// Applies one delete at once, outside any other batch. A single id uses "=" and several
		// use an IN list; updateGroup calls this only with a non-empty array.
		ArrayList operations = new ArrayList();
		StringBuilder selection = new StringBuilder();

		if (contactId.length == 1) {
			selection.append(Data.RAW_CONTACT_ID + "=" + contactId[0]);
		} else {
			selection.append(Data.RAW_CONTACT_ID
					+ " in (" + CommonUtils.joinLongs(contactId, ",") + ")");
		}
		selection.append(" AND " + Data.MIMETYPE + "=\""
				+ GroupMembership.CONTENT_ITEM_TYPE + "\" AND "
				+ GroupMembership.GROUP_ROW_ID + "=" + groupId);
		ContentProviderOperation.Builder op = ContentProviderOperation
				.newDelete(Data.CONTENT_URI);
		op.withSelection(selection.toString(), null);
		operations.add(op.build());

		applyOperations(operations);
	}

	/**
	 * Optionally deletes the contacts' memberships in removeGroupId (when it is 0 or more), then
	 * adds one membership insert per group and contact pair not already present. For groups {5,
	 * 7}, ids {1, 2}, removeGroupId 3 and contact 1 already in 5, the list holds the delete for
	 * group 3 and inserts (5,2), (7,1), (7,2). Groups equal to removeGroupId or negative are
	 * skipped.
	 */
	private ArrayList buildMembershipOps(long groupId[], ArrayList ids,
			long removeGroupId) {

		ArrayList operations = new ArrayList();

		// remove from removeGroupId
		if (removeGroupId >= 0) {
			StringBuilder selection = new StringBuilder();

			if (ids.size() == 1) {
				selection.append(Data.RAW_CONTACT_ID + "=" + ids.get(0));
			} else {
				selection.append(Data.RAW_CONTACT_ID
						+ " in (" + CommonUtils.joinWithSeparator(ids, ",") + ")");
			}
			selection.append(" AND " + Data.MIMETYPE + "=\""
					+ GroupMembership.CONTENT_ITEM_TYPE + "\" AND "
					+ GroupMembership.GROUP_ROW_ID + "=" + removeGroupId);
			ContentProviderOperation.Builder op = ContentProviderOperation
					.newDelete(Data.CONTENT_URI);
			op.withSelection(selection.toString(), null);
			operations.add(op.build());
		}

		ContentValues addMap;
		for (int groupIdx = 0; groupIdx < groupId.length; groupIdx++) {
			// Current members come from getGroupMembers, which resolves them through contactCache,
			// so only contacts present in the cache count as already being members.
			List members = getGroupMembers(groupId[groupIdx]);

			for (int contactIdx = 0; contactIdx < ids.size(); contactIdx++) {
				int alreadyExists = 0;

				if (groupId[groupIdx] == removeGroupId || groupId[groupIdx] < 0) {
					continue;
				}

				Iterator iterator = members.iterator();
				while (iterator.hasNext()) {
					Contact next = (Contact) iterator.next();
					if (next.getId() == ((Long) ids.get(contactIdx))
							.longValue()) {
						alreadyExists = 1;
					}
				}

				// add to groupId
				if (alreadyExists == 0) {
					addMap = new ContentValues();
					addMap.put(Data.MIMETYPE,
							GroupMembership.CONTENT_ITEM_TYPE);
					addMap.put(GroupMembership.GROUP_ROW_ID,
							Long.valueOf(groupId[groupIdx]));
					addMap.put(GroupMembership.RAW_CONTACT_ID,
							(Long) ids.get(contactIdx));

					ContentProviderOperation.Builder op = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					op.withValues(addMap);
					operations.add(op.build());
				}
			}
		}

		return operations;
	}
	
	@Override
	public final void moveContacts(long[] grps, long[] contactIds,
			long oldId) {
			// Removal from oldId and the additions go in one batch, so they are applied together
			// or not at all.
			applyOperations(buildMembershipOps(grps, CommonUtils.toArrayList(contactIds), oldId));
	}

	@Override
	public final void addToGroup(long groupId, long[] ids) {
		addMembers(new long[] {groupId}, ids);
	}

	@Override
	public final void addMembers(long[] grps, long[] ids) {
		// -1 as the flag means no group is removed from, only added to.
		addMembersWithFlag(grps, ids, -1);
	}

	@Override
	public final void addMembersWithFlag(long[] grps, long[] ids, long flag) {
		// Runs as a background task, so the memberships change after this method returns.
		ContactTask task = new ContactMergeTask(this, DataEvent.DATA_OPERATOIN, 
				grps, ids, flag);
		runOperation(task);
	}

	@Override
	public final void removeFromGroup(long groupId, long[] contactIds) {
		runOperation(new GroupRemoveTask(this, DataEvent.DATA_OPERATOIN,
				groupId, contactIds));
	}
	
	/**
	 * Goes through submitTask, so an operation requested while paused is dropped.
	 */
	private void runOperation(ContactTask task) {
		submitTask(task, DataEvent.DATA_OPERATOIN);
	}

	@Override
	public final ContactInfo loadContact(long id) {

		ContactInfo contactInfo = null;
		if (id == -1000L) {
			return AppDataLoader.getInstance(context).getMyCard();
		}

		HashMap mimetypeCodes = mimetypeCodes();

		String selection = Data.RAW_CONTACT_ID
				+ "=" + id;
		String orderBy = Data.DATA2;
		selection = selection + " AND (" + 1 + ")";

		String[] projection = new String[] { Data.RAW_CONTACT_ID,
				Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3,
				Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8,
				Data.DATA9, Data.DATA10, Data.IS_PRIMARY, Data.DATA15,
				Contacts.STARRED,
				Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, Data.CUSTOM_RINGTONE, };

		Cursor cursor = resolver.query(Data.CONTENT_URI, projection,
				selection, null, orderBy);

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		contactInfo = new ContactInfo();
		contactInfo.setId(Long.valueOf(id));
		int typeCol = 0, dataCol = 0, subtypeCol = 0, positionCol = 0, groupCol = 0, labelCol = 0, starredCol = 0;
		
		typeCol = cursor.getColumnIndex(Data.MIMETYPE);
		dataCol = cursor.getColumnIndex(Data.DATA1);
		
		subtypeCol = cursor.getColumnIndex(Data.DATA2);
		labelCol = cursor.getColumnIndex(Data.DATA3);
		groupCol = cursor.getColumnIndex(Data.IS_PRIMARY);
		positionCol = cursor.getColumnIndex(Data.DATA15);
		starredCol = cursor.getColumnIndex(Contacts.STARRED);
		
		while (cursor.moveToNext()) {
			// The joined contact columns repeat on every row, so starred, display name, photo id
			// and ringtone are read once, from the first row.
			if (cursor.isFirst()) {
				contactInfo.setStarred(cursor.getInt(starredCol) == 1);
				contactInfo.setDisplayName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
				contactInfo.setPhotoId(cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID)));
				// The contact's own tone is the ringtone entry (sort key 21) that the editor shows and saves back.
				String ring = cursor.getString(cursor.getColumnIndex(Data.CUSTOM_RINGTONE));
				if (!TextUtils.isEmpty(ring)) {
					contactInfo.addPhoneSorted(new PhoneEntry(ring, 21, 0));
				}
			}
			PhoneEntry phoneItem = new PhoneEntry();
			String type = cursor.getString(typeCol);
			String data = cursor.getString(dataCol);
			// -1 marks a row whose DATA2 is null.
			int subtype = -1;
			if (!cursor.isNull(subtypeCol)) {
				subtype = cursor.getInt(subtypeCol);
			}
			// A mimetype with no code gives a null Integer here, which setSortKey stores as 1000;
			// the switch skips it.
			phoneItem.setSortKey((Integer) mimetypeCodes.get(type));
			switch (phoneItem.getSortKey()) {
			case 0:
			case 13:
			case 15:
				// Phone, event and website rows take the DATA3 label when their type is the custom
				// value 0, as putTypedValue wrote it.
				subtype = cursor.getInt(subtypeCol);
				if (subtype == 0) {
					phoneItem.setLabel(cursor.getString(labelCol));
				}
				break;
			
			case 1:
				// An email row with no type is treated as Email.TYPE_OTHER (3).
				if (subtype == -1) {
					subtype = 3;
				}
				if (subtype == 0) {
					phoneItem.setLabel(cursor.getString(labelCol));
				}
				break;
				
			// Each non-empty column from DATA4 to DATA10 becomes its own entry with sort key 4 to
			// 10 and the row's type, which addAddressValues regroups into one row; continue skips
			// the shared add at the bottom.
			case 3:
				for (int i = 0; i < 7; i++) {
					String tmp2 = cursor.getString(cursor
							.getColumnIndex("DATA" + (i + 4)));
					if (!TextUtils.isEmpty(tmp2)) {
						PhoneEntry part = new PhoneEntry(tmp2, i + 4, subtype);
						part.setLabel(cursor.getString(labelCol));
						contactInfo.addPhoneSorted(part);
					}
				}
				continue;
				
			// A company in DATA1 becomes the subtype 0 entry through the shared add below, and
			// DATA4 becomes a separate subtype 1 entry; with no company, data stays null and only
			// the DATA4 entry is added.
			case 12:
				data = cursor.getString(cursor.getColumnIndex(Data.DATA1));
				if (data != null) { // org
					subtype = 0;
				}
				String label = cursor.getString(cursor.getColumnIndex(Data.DATA4));
				if (label != null) { // dept
					contactInfo.addPhoneSorted(new PhoneEntry(label,
							12, 1));
				}
				break;
				
			// A photo row with no blob gives an empty value, so no entry is added.
			case 14:
				byte[] photo = (byte[]) cursor.getBlob(cursor
						.getColumnIndex("data15"));
				if (photo == null) {
					data = "";
					break;
				}

				Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0,
						photo.length);

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Photos wider or taller than 150 pixels are scaled, keeping their aspect ratio,
				// and re-encoded as PNG: 600x300 gives scale min(0.25, 0.5) = 0.25 and a 150x75
				// image.
				if (width > 150 || height > 150) {
					// shrink the photo to fit in 150x150
					float scale = Math.min(150 / (float) width,
							150 / (float) height);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);

					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
							matrix, true);

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					data = ImageUtils.bytesToString(out.toByteArray());
					try {
						out.close();
					} catch (IOException ex) {
					}
				} else {
					data = ImageUtils.bytesToString(photo);
				}
				subtype = 0;
				break;

			case 16:
				subtype = cursor.getInt(subtypeCol);
				if (subtype == 0) {
					phoneItem.setLabel(cursor.getString(labelCol));
				}
				break;
				
			case 17:
				// With i at 0, 1 and 3 this reads DATA2, DATA3 and DATA5 (given, family and middle
				// name) as subtypes 0, 1 and 3, the same codes addNameValues expects; DATA4 is
				// skipped.
				for (int i = 0; i < 4; i++) {
					if (i == 2) {
						continue;
					}
					String field = cursor.getString(cursor
							.getColumnIndex("DATA" + (i + 2)));
					if (field == null || field.length() <= 0) {
						continue;
					}
					contactInfo.addPhoneSorted(new PhoneEntry(field,
							17, i));
				}
				continue;
				
			case 20: // a group membership: DATA1 is the group's row id, which the editor keeps
			case 22:
				break;
				
			default:
				continue;
			}

			// Only rows with a non-empty value are kept; phone rows also keep DATA15, which holds
			// the mark setPrimary writes.
			if (data != null && data.length() != 0) {
				phoneItem.setSubtype(Integer.valueOf(subtype));
				int group = cursor.getInt(groupCol);
				phoneItem.setGroup(group);
				if (phoneItem.getSortKey() == 0) {
					int position = cursor.getInt(positionCol);
					phoneItem.setPosition(position);
				}
				phoneItem.setNumber(data);
				contactInfo.addPhoneSorted(phoneItem);
			}
		}
		cursor.close();
		return contactInfo;

	}

	
	@Override
	public final Bitmap loadPhoto(long photoId) {
		Bitmap photo = null;

		String DATA15 = Data.DATA15;
		if (photoId == -1001L) {
			photo = AppDataLoader.getInstance(context).getMyCard().getPhoto();
			return photo;
		}

		Cursor cursor = null;
		try {
			Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);
			String[] projection = new String[] { DATA15 };
			cursor = resolver
					.query(uri, projection, null, null, null);

			if (cursor.moveToFirst()) {
				if (!cursor.isNull(0)) {
					byte[] bytes = cursor.getBlob(0);
					photo = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photo;
	}

	@Override
	public final void setPrimary(long id, String phone, boolean isPrimary) {
		ContentValues values = new ContentValues(1);
		if (!isPrimary) {
			values.put(Data.DATA15, 0);
			String where = Data.RAW_CONTACT_ID
					+ "=" + id
					+ " AND " + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE
					+ "'";
			int result = resolver.update(Data.CONTENT_URI, values, where, null);
			String msg = "remove primary result:" + result;
		}

		if (phone.length() > 0) {
			values.clear();
			if (isPrimary) {
				values.put(Data.IS_PRIMARY, 1);
			} else {
				values.put(Data.DATA15, 1);
			}

			String where = Data.RAW_CONTACT_ID
					+ "=" + id
					+ " AND " + Data.DATA1 + "=?";
			int result = resolver.update(Data.CONTENT_URI, values, where,
					new String[] { phone });

			String msg = "set primary result:" + result;
		}
	}

	@Override
	public final Contact getContactByName(String name) {
		Long contactId = findContactId(name);
		if(contactId!=null){
			return getContact(contactId.longValue());
		}
		return null;
	}
	
	@Override
	public final ContactInfo loadContactDetail(long contactId) {
		ContactInfo contactInfo = null;
		int subtype, typeCol = 0, dataCol = 0, subtypeCol = 0, labelCol = 0, positionCol = 0, groupCol = 0;
		
		HashMap mimetypeCodes = mimetypeCodes();
		String selection = Data.RAW_CONTACT_ID + " = " + contactId;
		String orderBy = Data.DATA2;
		selection = selection + " AND (" + 1 + ")";

		String[] projection = new String[] { Data.RAW_CONTACT_ID,
				Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
				Data.IS_PRIMARY, Data.CUSTOM_RINGTONE, Data.DATA15,
				Contacts.DISPLAY_NAME, Contacts.STARRED, Contacts.PHOTO_ID, };

		Cursor cursor = resolver.query(Data.CONTENT_URI, projection,
				selection, null, orderBy);

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		contactInfo = new ContactInfo();
		contactInfo.setId(Long.valueOf(contactId));
		
		Resources mRes = context.getResources();
		typeCol = cursor.getColumnIndex(Data.MIMETYPE);
		dataCol = cursor.getColumnIndex(Data.DATA1);
		subtypeCol = cursor.getColumnIndex(Data.DATA2);
		labelCol = cursor.getColumnIndex(Data.DATA3);
		groupCol = cursor.getColumnIndex(Data.IS_PRIMARY);
		positionCol = cursor.getColumnIndex(Data.DATA15);
		while (cursor.moveToNext()) {
			PhoneEntry phoneItem = new PhoneEntry();
			String tmp3 = cursor.getString(typeCol);
			String tmp2 = cursor.getString(dataCol);
			subtype = -1;
			if (!cursor.isNull(subtypeCol)) {
				subtype = cursor.getInt(subtypeCol);
			}
			String tmp = cursor.getString(labelCol);
			phoneItem.setSubtype(Integer.valueOf(subtype));
			phoneItem.setSortKey((Integer) mimetypeCodes.get(tmp3));
			// The first row always adds a ringtone entry with sort key 21, empty when the contact
			// has no custom ringtone; a ringtone URI that RingtoneManager cannot resolve is shown
			// with the default-ring title.
			if (cursor.isFirst()) {
				String ring = cursor.getString(cursor
						.getColumnIndex(Data.CUSTOM_RINGTONE));
				PhoneEntry field = new PhoneEntry();
				field.setSortKey(Integer.valueOf(21));
				if (ring != null && ring.length() > 0) {
					Ringtone rs = RingtoneManager.getRingtone(context, Uri
							.parse(ring));
					String ringTitle = rs == null ? context.getString(R.string.ring_default_ring) : rs.getTitle(context);
					field.composeDisplayText("", ringTitle);
					field.setNumber(ring);
				}
				contactInfo.addPhoneSorted(field);
				contactInfo.setDisplayName((cursor.getString(cursor
								.getColumnIndex(Contacts.DISPLAY_NAME))));
				contactInfo.setStarred(cursor.getInt(cursor
						.getColumnIndex(Contacts.STARRED)) == 1);

				contactInfo.setPhotoId(cursor.getLong(cursor
						.getColumnIndex(Contacts.PHOTO_ID)));
			}
			switch (phoneItem.getSortKey()) {
			case 0:
				tmp3 = context.getString(R.string.contact_phone);
				if (subtype >= 0) {
					tmp = Phone.getTypeLabel(mRes, subtype, tmp).toString();
				}
				contactInfo.addPhone(phoneItem);
				break;

			case 1:
				tmp3 = context.getString(R.string.contact_email);
				if (subtype >= 0) {
					tmp = Email.getTypeLabel(mRes, subtype, tmp).toString();
				}
				break;

			case 2:
				tmp3 = context.getString(R.string.contact_im);
				// For IM rows the label comes from the protocol in DATA5, not from the DATA2 type.
				int protocol = cursor.getInt(cursor.getColumnIndex(Data.DATA5));
				if (subtype >= 0) {
					tmp = Im.getProtocolLabel(mRes, protocol, tmp).toString();
				}
				break;

			case 3:
				tmp3 = context.getString(R.string.contact_address);
				if (subtype >= 0) {
					tmp = StructuredPostal.getTypeLabel(mRes, subtype, tmp)
							.toString();
				}
				break;

			case 11:
				tmp3 = context.getString(R.string.contact_nick);
				break;

			case 12:
				tmp3 = context.getString(R.string.contact_org);
				if (subtype >= 0) {
					tmp = Organization.getTypeLabel(mRes, subtype, tmp)
							.toString();
				}
				// Company and DATA4 are joined with a space, so "Acme" and "Sales" show as "Acme
				// Sales"; with only DATA4 it shows alone.
				String firmName = cursor.getString(cursor
						.getColumnIndex(Data.DATA1));
				String deptName = cursor.getString(cursor
						.getColumnIndex(Data.DATA4));
				if (firmName != null && firmName.length() > 0) {
					tmp2 = firmName + " ";
				} else {
					tmp2 = "";
				}
				if (deptName != null && deptName.length() > 0) {
					tmp2 = tmp2 + deptName;
				}
				break;

			case 13:
				// Type 0 keeps the custom label from DATA3; other event types are shown through
				// Event.getTypeResource.
				if (subtype != 0) {
					tmp = context.getString(Event.getTypeResource(Integer
							.valueOf(subtype)));
				}
				tmp3 = "";
				break;

			case 15:
				tmp3 = context.getString(R.string.contact_website);
				break;

			case 16:
				tmp3 = context.getString(R.string.contact_note);
				break;

			// A StructuredName row adds no entry; the user's own card is the one AppDataLoader marks.
			case 17:
				continue;

			case 20:
				tmp3 = context.getString(R.string.contact_group);
				// The membership row's DATA1 is the group id; memberships of groups missing from
				// the cached list add no entry.
				Long groupId = Long.valueOf(Long.parseLong(tmp2));
				FlaggedContact gi = findGroup(groupId.longValue());
				if (gi != null) {
					tmp2 = gi.getName();
					break;
				}
				continue;

			default:
				continue;
			}

			if (tmp2 != null && tmp2.length() != 0) {
				int group = cursor.getInt(groupCol);
				phoneItem.setGroup(group);
				if (phoneItem.getSortKey() == 0) {
					int position = cursor.getInt(positionCol);
					phoneItem.setPosition(position);
				}
				phoneItem.setNumber(tmp2);
				phoneItem.composeDisplayText(tmp3, tmp);
				// Group entries go through mergePhone, every other kind through addPhoneSorted.
				if (phoneItem.getSortKey() == 20) {
					contactInfo.mergePhone(phoneItem);
				} else {
					contactInfo.addPhoneSorted(phoneItem);
				}
			}
		}
		cursor.close();

		return contactInfo;
	}

	@Override
	public final boolean isNameAvailable(String name) {
		boolean res = true;
		if (!TextUtils.isEmpty(name)) {
			Uri uri = Contacts.CONTENT_URI;
			String[] spare = new String[] { Contacts._ID };

			Cursor cursor = resolver.query(uri, spare, Contacts.DISPLAY_NAME + "=?",
					new String[] { name }, null);
			int count = cursor.getCount();
			cursor.close();
			res = count == 0;
		}

		return res;
	}


	@Override
	public final Contact getContact(long id) {
		if(contactCache == null) {
			return null;
		}
		return (Contact) contactCache.get(Long.valueOf(id));
	}

	@Override
	public final List getContactsByIds(long[] contactIds) {
		List result = new ArrayList();
		if (contactCache != null) {
			for (long id : contactIds) {
				Contact contact = (Contact) contactCache.get(id);
				if (contact != null) {
					result.add(contact);
				}
			}
		}
		return result;
	}
	
	@Override
	public final Long findContactId(String name) {
		return nameIndex.findContactId(name);
	}
	
	@Override
	public final List getGroups(boolean paused) {
		if(groups == null) {
			groups = EMPTY_GROUPS ;
			paused = true;
		}
		if (paused) {
			loadGroups();
		}
		return groups;

	}

	/**
	 * Queries the current account's undeleted groups synchronously, sorted by visibility and then
	 * system id, both descending. The "System Group: My Contacts" group is skipped regardless of
	 * case, a missing title becomes "", and any exception ends the read and returns the groups
	 * collected so far.
	 */
	final ArrayList loadGroupList() {
		ArrayList groups = new ArrayList();
		String[] projection = { Groups._ID, Groups.SYSTEM_ID, 
				Groups.TITLE, Groups.GROUP_VISIBLE };
		String selection = accountHelper.buildSelection("deleted=0");

		try {
			Cursor cursor = resolver.query(Groups.CONTENT_URI, projection,
					selection, null, Groups.GROUP_VISIBLE + " DESC,"
							+ Groups.SYSTEM_ID + " DESC");

			while (cursor.moveToNext()) {
				String tag = cursor.getString(1);
				String tmp = cursor.getString(2);
				Long id = Long.valueOf(cursor.getLong(0));
				if (TextUtils.isEmpty(tmp)) {
					tmp = "";
				} else if(tmp.compareToIgnoreCase("System Group: My Contacts")==0){
					continue;
				}
				
				FlaggedContact item = new FlaggedContact(id, tmp);
				// A group with a system id is marked selected, which is what blocks deleting or
				// renaming it elsewhere.
				item.setSelected(!TextUtils.isEmpty(tag));
				groups.add(item);
			}
			// Known system titles, compared without case, get localised display names.
			Iterator iterator = groups.iterator();
			while (iterator.hasNext()) {
				FlaggedContact entry = (FlaggedContact) iterator.next();
				String tmp = entry.getName();
				if(tmp.compareToIgnoreCase("starred in android") == 0) {
					entry.setDisplayName(context.getString(R.string.contact_sys_group_favorites));
				} else if(tmp.compareToIgnoreCase("System Group: Family") == 0) {
					entry.setDisplayName(context.getString(R.string.contact_sys_group_family));
				} else if(tmp.compareToIgnoreCase("System Group: Friends") == 0) {
					entry.setDisplayName(context.getString(R.string.contact_sys_group_friends));
				} else if(tmp.compareToIgnoreCase("System Group: Coworkers") == 0) {
					entry.setDisplayName(context.getString(R.string.contact_sys_group_coworkers));
				}
			}
		
			cursor.close();
		} catch (Exception ex) {
			ex.toString();
		}

		return groups;
	}


	@Override
	public final List getGroupMembers(long groupId) {
		List members = new ArrayList();
		Contact contact;
		long lastRowId = -1;
		String[] members1 = new String[] { Data.RAW_CONTACT_ID };

		StringBuilder selection = new StringBuilder();
		selection
				.append(Data.DATA1
						+ "=" + groupId
						+ " and " + Data.MIMETYPE + "=\"" + GroupMembership.CONTENT_ITEM_TYPE
						+ "\" and (" + 1 + ")");
		Cursor cursor = resolver.query(Data.CONTENT_URI, members1,
				selection.toString(), null, Data.RAW_CONTACT_ID);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			if (lastRowId != id) {
				contact = (Contact) contactCache.get(id);
				if(contact != null) {
					members.add(contact);
				}
				lastRowId = id;
			}
		}
		cursor.close();
		return members; 
	}
	
	@Override
	public final List getGroupIdsOf(long contactRowId) {
		List groupIds = new ArrayList();
		String[] columns = new String[] { Data.DATA1 };
		Cursor c = resolver.query(Data.CONTENT_URI,
			columns,
			Data.RAW_CONTACT_ID + " = " + contactRowId + " AND " + Data.MIMETYPE + "=?",
			new String[] { GroupMembership.CONTENT_ITEM_TYPE },
			null);
		while(c.moveToNext()) {
			groupIds.add(Long.valueOf(c.getLong(0)));
		}
		c.close();
		return groupIds;
	}

	@Override
	public final String getGroupTitle(long groupId) {
		String[] projection = { Groups.TITLE };
		String selection = accountHelper.buildSelection(Groups._ID + "=" + groupId);
		Cursor cursor = resolver.query(Groups.CONTENT_URI, projection,
				selection, null, null);
		String title = cursor.moveToLast() ? cursor.getString(0) : "";
		cursor.close();
		return title;
	}

	@Override
	public final void setContactGroups(long contactId, ArrayList groups) {
		ArrayList operations = new ArrayList();
		ArrayList ids = new ArrayList();
		ids.add(Long.valueOf(contactId));
		String selection = Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + 
			"' AND " + Data.RAW_CONTACT_ID + "=" + contactId;

		ContentProviderOperation.Builder op;
		
		op = ContentProviderOperation.newDelete(Data.CONTENT_URI);
		op.withSelection(selection, null);
		operations.add(op.build());
		applyOperations(operations);
		operations.clear();
		operations.addAll(buildMembershipOps(CommonUtils.toLongArray(groups), ids, -1));
		applyOperations(operations);
		// as after the other membership changes, the members of the group shown are read again
		getGroupContacts(loadedGroupId, true);
	}
	
	@Override
	public final List getRecentContacts() {
		if (recentContacts == null) {
			recentContacts = EMPTY_CONTACTS;
			
			loadContacts();
			loadCallLogs();
		}
		return recentContacts;
	}

	@Override
	public final List getAllContacts() {
		if(allContacts == null) {
			allContacts = EMPTY_CONTACTS;
			loadContacts();
		}
		return allContacts;
	}

	@Override
	public final List getGroupContacts(long groupId, boolean reload) {
		if (loadedGroupId != groupId || groupContacts == null) {
			groupContacts = new ArrayList();
			reload = true;
		}
		if (reload) {
			this.groupId = groupId;
			loadGroupContacts();
		}
		return groupContacts;
	}

	@Override
	public final List getContacts(boolean paused) {
		if(contacts == null) {
			contacts = new ArrayList();
			paused = true;
		}

		if (paused) {
			loadContacts();
			clearPending();
			loadGroups();
		}

		return contacts;
	}

	@Override
	public final ArrayList getContactIds() {
		ArrayList ids = new ArrayList();
		if(contacts == null) {
			return ids;
		}
		Contact entry;
		// Each id is added in the loop's update clause, right after next() has set entry.
		for(Iterator iterator = contacts.iterator(); iterator.hasNext();ids.add(Long.valueOf(entry.getId()))){
			entry = (Contact) iterator.next();
		}
		
		return ids;
	}
	
	
	@Override
	public final ArrayList getGroupIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		if(groups == null) {
			return ids;
		}
		FlaggedContact entry;
		for(Iterator iterator = groups.iterator(); iterator.hasNext();ids.add(Long.valueOf(entry.getId()))){
			entry = (FlaggedContact) iterator.next();
		}
		
		return ids;
	}

	@Override
	public final void setStarred(long[] contactIds, boolean starred) {
		if (contactIds == null || contactIds.length == 0) {
			return;
		}
		ArrayList operations = new ArrayList();
		for (int i = 0; i < contactIds.length; i++) {
			ContentProviderOperation.Builder op = ContentProviderOperation
					.newUpdate(RawContacts.CONTENT_URI);
			op.withValue(RawContacts.STARRED, starred ? 1 : 0);
			op.withSelection("_id=" + contactIds[i], null);
			operations.add(op.build());
		}

		applyOperations(operations);
	}
	
	@Override
	public final ArrayList buildUpdateOps(ContactInfo card) {
		ArrayList operations = new ArrayList();
		
		ContentProviderOperation.Builder op = ContentProviderOperation
				.newDelete(Data.CONTENT_URI);
		StringBuilder sb = new StringBuilder();

		// For a raw contact, this filter leaves nickname, relation and IM rows in place, which
		// buildContactValues never writes back.
		if (TextUtils.isEmpty(deleteSelection)) {
			// keep rows this app does not edit
			String notNeeded = "mimetype<>'" + Nickname.CONTENT_ITEM_TYPE + "'" + " AND "
					+ "mimetype<>'" + Relation.CONTENT_ITEM_TYPE + "'" + " AND " 
					+ "mimetype<>'" + Im.CONTENT_ITEM_TYPE + "'" + " OR " + "(mimetype='" + Phone.CONTENT_ITEM_TYPE + "'" + " AND " + "data2<>'8'"
					+ " AND " + "data2<>'9'" + " AND " + "data2<>'10'" + " AND "
					+ "data2<>'11'" + " AND " + "data2<>'14'" + " AND "
					+ "data2<>'15'" + " AND " + "data2<>'16'" + " AND "
					+ "data2<>'19'" + " AND " + "data2<>'20'" + ")";
			sb = new StringBuilder();
			sb.append(notNeeded);
			deleteSelection = sb.toString();
		}

		sb = new StringBuilder();
		sb.append("raw_contact_id=").append(card.getId())
				.append(" AND (").append(deleteSelection).append(")");
		op.withSelection(sb.toString(), null);
		operations.add(op.build());

		ArrayList phoneList = buildContactValues(card);
		Iterator iterator = phoneList.iterator();
		while (iterator.hasNext()) {
			ContentValues values = (ContentValues) iterator.next();
			op = ContentProviderOperation.newInsert(Data.CONTENT_URI);

			values.put(Data.RAW_CONTACT_ID, Long.valueOf(card.getId()));
			op.withValues(values);
			operations.add(op.build());
		}

		op = ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI);
		int val = card.isStarred() ? 1 : 0;
		op.withValue(RawContacts.STARRED, val);
		// The STARRED<>val clause makes the update touch no row when the flag is already right.
		op.withSelection("_id=" + card.getId() + " AND "
				+ RawContacts.STARRED + "<>" + val, null);
		operations.add(op.build());
		return operations;
	}
	
	/**
	 * Modifies group name and members.
	 */
	@Override
	public final void updateGroup(Long groupId, String groupName,
			ArrayList newMembers) {
		ArrayList operations;
		String selection;
		Cursor delCursor;
		ArrayList remove = new ArrayList();
		String[] projection = new String[] { Data.RAW_CONTACT_ID };
		String groupId_str = String.valueOf(groupId);
		Cursor cursor = resolver.query(Data.CONTENT_URI,
				projection, Data.DATA1 + "=" + groupId_str + " and "
					+ Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'", null,
				Data.RAW_CONTACT_ID);

		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			boolean addd = false;
			for (int index = 0; index < newMembers.size(); index++) {
				if (((Long) newMembers.get(index)).longValue() == id) {
					newMembers.remove(index);
					addd = true;
					break;
				}
			}
			if (!addd) {
				remove.add(Long.valueOf(id));
			}
		}
		
		cursor.close();
		if (remove.size() > 0) {
			removeFromGroups(groupId.longValue(), CommonUtils.toLongArray(remove));
		}

		ArrayList toAdd = newMembers;
		operations = buildMembershipOps(new long[] { groupId.longValue() }, toAdd, -1);

		selection = Groups._ID + "=" + groupId;
		delCursor = resolver.query(Groups.CONTENT_URI, new String[] {
				Groups.TITLE, Groups.SYSTEM_ID }, selection, null, null);

		// The title is updated in the same batch as the additions, and only when it differs and
		// the group has no system id.
		if (delCursor.moveToFirst() && !delCursor.getString(0).equals(groupName)
				&& TextUtils.isEmpty(delCursor.getString(1))) {
			ContentProviderOperation.Builder opp = ContentProviderOperation
					.newUpdate(Groups.CONTENT_URI);
			opp.withSelection(selection, null);
			opp.withValue(Groups.TITLE, groupName);
			operations.add(opp.build());
		}
		delCursor.close();
		applyOperations(operations);
	}

	@Override
	public final int renameGroup(long groupId, String groupName) {
		FlaggedContact groupEntry = findGroup(groupId);
		if(groupEntry != null && groupEntry.isSelected()) {
			return -1;
		}
		
		Iterator iterator = groups.iterator();
		while (iterator.hasNext()) {
			FlaggedContact next = (FlaggedContact) iterator.next();
			String group = next.getName();
			if (group.equals(groupName)) {
				return -2;
			}
		}

		String where = Groups._ID + "=" + groupId;
		ContentValues builder = new ContentValues();
		builder.put(Groups.TITLE, groupName);
		int res = resolver.update(
				Groups.CONTENT_URI, builder, where, null);

		if (res > 0 && groupEntry != null) {
			groupEntry.setDisplayName(groupName);
		}
		
		return 0;
	}

	private FlaggedContact findGroup(long groupId){
		
		if (groups != null) {
			Iterator iterator = groups.iterator();
			while (iterator.hasNext()) {
				FlaggedContact next = (FlaggedContact) iterator.next();
				if (next.getId() == groupId) {
					return next;
				}
			}
		}
		return null;
	}

	@Override
	public final void deleteAll() {
		ContentProviderOperation.Builder op;
		ArrayList operations = new ArrayList();

		String selection = accountHelper.buildSelection("deleted=0");
		
		op = ContentProviderOperation.newDelete(RawContacts.CONTENT_URI);
		op.withSelection(selection, null);
		operations.add(op.build());
		
		op = ContentProviderOperation.newDelete(Data.CONTENT_URI);
		selection = accountHelper.buildSelection((String) null);
		op.withSelection(selection, null);
		operations.add(op.build());

		selection = accountHelper.buildSelection("deleted=0 AND "
				+ "(system_id IS NULL AND title NOT LIKE 'System Group:%')");
		op = ContentProviderOperation.newDelete(Groups.CONTENT_URI);
		op.withSelection(selection, null);
		operations.add(op.build());
		applyOperations(operations);
	}


	@Override
	public final CallLogList getCallLogs(boolean paused) {
		if (callLogs == null) {
			callLogs = new CallLogList();
			paused = true;
		}

		if (paused) {
			loadCallLogs();
		}

		return callLogs;
	}

	@Override
	public final void deleteCallLogs(long[] callIds) {
		String selection = callIds != null && callIds.length > 0
				? "_id in (" + CommonUtils.joinLongs(callIds, ",") + ")" : null;
		resolver.delete(Calls.CONTENT_URI, selection, null);
	}
	
	@Override
	public final void markCallLogsRead() {
		String[] projection = { "count(*) as c" };
		Cursor cursor = resolver.query(Calls.CONTENT_URI,
				projection, "new=1 and type=3", null, null);
		boolean ok = false;

		if (cursor.moveToNext()) {
			ok = cursor.getInt(0) > 0;
		}
		if (ok) {
			ContentValues values = new ContentValues();
			values.put(Calls.NEW, false);

			int result = resolver.update(Calls.CONTENT_URI, values,
					"new=1 and type=3", null);
		}
		cursor.close();
	}

	@Override
	public final ArrayList getAccounts() {
		
		int cursor_state = 0, type_state = 1, name_state = 0;

		String[] excluded_sources = { "sim", ".sim", "vnd.sec.contact.sim",
				"vnd.sec.contact.my_profile", "HTC" };

		ArrayList accounts = new ArrayList();
		// The selection closes the parenthesis the provider wraps it in, so the query is grouped
		// by account_name and gives one row per name.
		Cursor cursor = resolver.query(RawContacts.CONTENT_URI,
				new String[] { RawContacts.ACCOUNT_NAME,
						RawContacts.ACCOUNT_TYPE }, "deleted=0 ) GROUP BY (account_name",
				null, null);
		while (cursor.moveToNext()) {
			String account_name = cursor.getString(0);
			String account_type = cursor.getString(1);

			if (TextUtils.isEmpty(account_name)
					|| TextUtils.isEmpty(account_type)) {
				continue;
			}

			cursor_state = 0;
			for (String source : excluded_sources) {
				if (source.compareToIgnoreCase(account_name) == 0) {
					cursor_state = 1;
					break;
				}
			}
			if (cursor_state == 0) {
				Account account = new Account(account_name, account_type);
				accounts.add(account);
				if (AccountFilter.isExcludedAccount(account)) {
					type_state = 0;
				}
			}
		}
		cursor.close();

		if (type_state != 0) {
			accounts.add(0, new Account("ylphone", "ylonly"));
		}

		// With name_state 0, this runs when at most one account was found. Accounts are then also
		// taken from SyncState, and this cursor is closed afterwards.
		if (accounts.size() <= name_state + 1) {
			cursor = resolver.query(ContactsContract.SyncState.CONTENT_URI,
					new String[] { ContactsContract.SyncState.ACCOUNT_NAME,
							ContactsContract.SyncState.ACCOUNT_TYPE}, null, null,
					null);
			while (cursor.moveToNext()) {
				String accountName = cursor.getString(0);
				String accountType = cursor.getString(1);
				accounts.add(new Account(accountName, accountType));
			}
			cursor.close();
		}

		return accounts;
	}
	
	@Override
	public final AccountFilter getAccountHelper(){
		return accountHelper;
	}

	@Override
	public final ContentProviderResult[] deleteGroups(ArrayList groupIds) {
		ArrayList operations = new ArrayList();
		ContentProviderOperation.Builder op;
		String selection;
		for (int index = groupIds.size() - 1; index >= 0; index--) {
			long groupId = (Long) groupIds.get(index);
			FlaggedContact entry = findGroup(groupId);
			if(entry != null) {
				if(entry.isSelected()) {
					groupIds.remove(index);
					continue;
				}
				
				selection = Groups._ID + "=" + groupId
						+ " AND system_id is null";
				op = ContentProviderOperation.newDelete(Groups.CONTENT_URI);
				op.withSelection(selection, null);
				operations.add(op.build());
				
				op = ContentProviderOperation.newDelete(Data.CONTENT_URI);
				selection = Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "' AND "
						+ GroupMembership.GROUP_ROW_ID + "=" + groupId;
				op.withSelection(selection, null);
				operations.add(op.build());
			}
		}
		return applyOperations(operations);
	}

	@Override
	public final TreeMap getRawContactStates() {
		TreeMap stamp = new TreeMap();
		String selection = accountHelper.buildSelection("deleted=0");
		String[] projection = { RawContacts._ID, RawContacts.VERSION, 
				RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE };
		Cursor cursor = resolver.query(RawContacts.CONTENT_URI,
				projection, selection, null, null);

		String accountName = null, accountType = null;
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			SyncTask syncInfo = new SyncTask();
			syncInfo.itemId = id;
			syncInfo.version = cursor.getInt(1);
			if (cursor.isFirst()) {
				accountName = cursor.getString(2);
				accountType = cursor.getString(3);
			}
			if (!TextUtils.isEmpty(accountName)
					&& !TextUtils.isEmpty(accountType)) {
				Account account = new Account(accountName, accountType);
				syncInfo.account = account;
			}
			syncInfo.taskType = 0;

			stamp.put(syncInfo.itemId, syncInfo);
		}
		cursor.close();
		
		return stamp;
	}
	
	@Override
	public final TreeMap getGroupStates() {
		TreeMap stamp = new TreeMap();
		String selection, accountName = null, accountType = null;
		selection = accountHelper
				.buildSelection("deleted=0 AND (system_id<> 'Contacts' OR system_id is null)");
		String[] projection = { Groups._ID, Groups.VERSION, 
				Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };
		Cursor cursor = resolver.query(Groups.CONTENT_URI,
				projection, selection, null, null);
		while (cursor.moveToNext()) {
			SyncTask task = new SyncTask();
			task.itemId = cursor.getLong(0);
			task.version = cursor.getInt(1);
			if (cursor.isFirst()) {
				accountName = cursor.getString(2);
				accountType = cursor.getString(3);
			}

			if (!TextUtils.isEmpty(accountName)
					&& !TextUtils.isEmpty(accountType)) {
				Account account = new Account(accountName, accountType);
				task.account = account;
			}
			task.taskType = 1;

			stamp.put(task.itemId, task);
		}
		cursor.close();

		StringBuilder idSelection = new StringBuilder();
		int index = 0;
		// Joins the ids into an OR list: groups 5 and 7 give "(data1=5 OR data1=7) AND
		// mimetype=...". With no groups only the mimetype test remains, and rows for unknown ids
		// are dropped by the null check below.
		for (Iterator iterator = stamp.keySet().iterator(); iterator.hasNext();index++) {
			Long id = (Long) iterator.next();
			SyncTask nextGroup = (SyncTask) stamp.get(id);
			idSelection.append(Data.DATA1);
			idSelection.append("=");
			idSelection.append(nextGroup.itemId);
			if(index != stamp.size()-1) {
				idSelection.append(" OR ");
			}
		}
		
		if(idSelection.length() > 0) {
			idSelection.insert(0, "(");
			idSelection.append(")");
			idSelection.append(" AND ");
		}
		idSelection.append(Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'");
		projection = new String[] {
				Data.DATA1, Data.RAW_CONTACT_ID
		};
		cursor = resolver.query(Data.CONTENT_URI, projection,
				idSelection.toString(), null, GroupMembership.GROUP_ROW_ID + ","
						+ Data.RAW_CONTACT_ID);
		while (cursor.moveToNext()) {
			SyncTask nextGroup = (SyncTask) stamp.get(Long.valueOf(cursor
					.getLong(0)));
			if (nextGroup != null) {
				nextGroup.appendMember(cursor.getLong(1));
			}
		}
		cursor.close();
		
		groups = loadGroupList();
		
		return stamp;
	}
	
	@Override
	public final void loadGroupInfo(SyncTask syncInfo) {
		String[] columns = { Groups.VERSION,
						Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };
		Cursor cursor = resolver.query(Groups.CONTENT_URI, columns, Groups._ID
				+ "=" + syncInfo.itemId, null, null);
		if (cursor.moveToFirst()) {
			syncInfo.version = cursor.getInt(0);

			String accountName = cursor.getString(1);
			String accountType = cursor.getString(2);

			if (!TextUtils.isEmpty(accountName)
					&& !TextUtils.isEmpty(accountType)) {
				Account account = new Account(accountName, accountType);
				syncInfo.account = account;
			}
		}
		cursor.close();
	}

	@Override
	public final ContentProviderResult[] applyOperations(ArrayList operations) {
		ContentProviderResult[] results = null;
		if (!operations.isEmpty()) {
			try {
				results = resolver.applyBatch(ContactsContract.AUTHORITY,
						operations);
			} catch (RemoteException ex) {
				ex.toString();
			} catch (OperationApplicationException ex) {
				ex.toString();
			}
		}
		return results;
	}

	@Override
	public final void cancel() {
		cancelled = true;
	}

	@Override
	public final long insertContact(ContactInfo contactInfo) {
		ArrayList operations = buildInsertOps(contactInfo, 0);
		ContentProviderResult[] results = applyOperations(operations);
		if (results != null) {
			return ContentUris.parseId(results[0].uri);
		}
		return -1;
	}

	@Override
	public final long getDefaultGroupId() {
		long defaultGroupId = -1;
		if(accountHelper.getAccount() != null && accountHelper.getAccount().type.equals("com.google")) {
			String selection = accountHelper.buildSelection("deleted=0 AND system_id= 'Contacts'");

			Cursor cursor = resolver.query(Groups.CONTENT_URI,
					new String[] { "_id" }, selection, null, null);
			if (cursor.moveToFirst()) {
				defaultGroupId = cursor.getLong(0);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return defaultGroupId;
	}
}
