package com.selmerix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.selmerix.data.CallLogList;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactGroup;
import com.selmerix.data.ContactInfo;
import com.selmerix.data.FlaggedContact;
import com.selmerix.data.PhoneEntry;
import com.selmerix.provider.DataProvider;
import com.selmerix.provider.RingtoneColumns;
import com.selmerix.stub.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactRepositoryTest {
	private Context context;
	private ContentResolver resolver;
	private ContactRepository repo;
	private final List<DataEvent> events = Collections.synchronizedList(new ArrayList<DataEvent>());

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		SystemProviders.install();
		Robolectric.setupContentProvider(DataProvider.class, "com.selmerix.provider.Data");
		repo = ContactRepository.getInstance(context);
		repo.addListener((r, e) -> events.add(e));
	}

	/** Waits until a load of the given kind has finished and been reported on the main thread. */
	private void await(DataEvent e) throws InterruptedException {
		for (int i = 0; i < 250 && !events.contains(e); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no " + e, events.contains(e));
		events.clear();
	}

	private long addContact(String given, String family, String phone) {
		ContactInfo info = new ContactInfo();
		info.addPhoneSorted(new PhoneEntry(given, 17, 0));
		info.addPhoneSorted(new PhoneEntry(family, 17, 1));
		info.addPhoneSorted(new PhoneEntry(phone, 0, 2));
		return repo.insertContact(info);
	}

	private List<String> names(List list) {
		List<String> out = new ArrayList<String>();
		for (Object o : list) {
			out.add(((Contact) o).getName());
		}
		Collections.sort(out);
		return out;
	}

	private List<String> groupNames() throws InterruptedException {
		repo.getGroups(true);
		await(DataEvent.LOAD_GROUPS);
		List<String> out = new ArrayList<String>();
		for (Object o : repo.getGroups(false)) {
			out.add(((FlaggedContact) o).getName());
		}
		return out;
	}

	/** The contact list with phones, the groups, and one contact's details. */
	@Test
	public void loadsContactsGroupsAndDetails() throws Exception {
		long ann = addContact("Ann", "Lee", "5550101");
		addContact("Bob", "Ray", "5550202");
		groupNames();
		long gid = repo.createGroup("Friends");
		repo.addToGroup(gid, new long[] { ann });
		await(DataEvent.DATA_OPERATOIN);

		repo.getContacts(true);
		await(DataEvent.LOAD_CONTACTS);
		List contacts = repo.getContacts(false);
		assertEquals(2, contacts.size());
		assertEquals(ann, repo.findContactId("555-0101").longValue());
		assertTrue(groupNames().contains("Friends"));
		assertEquals(1, repo.getGroupMembers(gid).size());
		assertEquals(Collections.singletonList(gid), repo.getGroupIdsOf(ann));

		ContactInfo detail = repo.loadContactDetail(ann);
		boolean phone = false;
		for (Object o : detail.phoneList()) {
			phone |= "5550101".equals(((PhoneEntry) o).getNumber());
		}
		assertTrue(phone);
	}

	/** After a delete was cancelled once, the next delete of several contacts removes them all. */
	@Test
	public void deleteAfterCancelRemovesAll() throws Exception {
		long ann = addContact("Ann", "Lee", "5550101");
		long bob = addContact("Bob", "Ray", "5550202");
		repo.cancel();
		repo.deleteContacts(new long[] { ann, bob }, null);
		Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted=0", null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	/** Star and delete a contact; create, rename and delete a group; members move. */
	@Test
	public void editsContactsAndGroups() throws Exception {
		long ann = addContact("Ann", "Lee", "5550101");
		long bob = addContact("Bob", "Ray", "5550202");
		repo.setStarred(new long[] { bob }, true);
		groupNames();
		long work = repo.createGroup("Work");
		assertEquals(-1, repo.createGroup(""));
		// a group is renamed from the loaded group list, as the group screen does
		assertTrue(groupNames().contains("Work"));
		assertEquals(0, repo.renameGroup(work, "Office"));
		List<String> groups = groupNames();
		assertTrue(groups.contains("Office"));
		assertFalse(groups.contains("Work"));

		repo.addToGroup(work, new long[] { ann, bob });
		await(DataEvent.DATA_OPERATOIN);
		repo.getContacts(true);
		await(DataEvent.LOAD_CONTACTS);
		assertEquals(2, repo.getGroupMembers(work).size());
		assertEquals(Collections.singletonList("Bob Ray"), names(repo.getAllContacts()));
		repo.removeFromGroup(work, new long[] { ann });
		await(DataEvent.DATA_OPERATOIN);
		assertEquals(1, repo.getGroupMembers(work).size());

		repo.deleteContacts(new long[] { ann }, null);
		repo.getContacts(true);
		await(DataEvent.LOAD_CONTACTS);
		assertEquals(Collections.singletonList("Bob Ray"), names(repo.getContacts(false)));

		repo.deleteGroup(work);
		assertFalse(groupNames().contains("Office"));
	}

	/** The phone's "My Contacts" group is left out of the list; a system group shows its own name and stays. */
	@Test
	public void systemGroupsListedByNameAndKept() throws Exception {
		for (String[] g : new String[][] { { "System Group: My Contacts", "Contacts" },
				{ "System Group: Friends", "Friends" } }) {
			ContentValues v = new ContentValues();
			v.put(ContactsContract.Groups.TITLE, g[0]);
			v.put(ContactsContract.Groups.SYSTEM_ID, g[1]);
			resolver.insert(ContactsContract.Groups.CONTENT_URI, v);
		}
		List<String> shown = Collections.singletonList(context.getString(com.selmerix.R.string.contact_sys_group_friends));
		assertEquals(shown, groupNames());
		repo.deleteGroup(((FlaggedContact) repo.getGroups(false).get(0)).getId());
		assertEquals(shown, groupNames());
	}

	/** A group ringtone is kept in the app's table and set on every member contact. */
	@Test
	public void groupRingtoneReachesMembers() throws Exception {
		long ann = addContact("Ann", "Lee", "5550101");
		groupNames();
		long gid = repo.createGroup("Family");
		repo.addToGroup(gid, new long[] { ann });
		await(DataEvent.DATA_OPERATOIN);

		String tone = "content://media/internal/audio/media/7";
		new GroupRingtoneStore(context).setGroupRingtone(gid, tone, true);

		Cursor c = resolver.query(RingtoneColumns.contentUri, new String[] { "ringtone" }, "group_id=" + gid, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(tone, c.getString(0));
		c.close();
		c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { "custom_ringtone" }, "_id=" + ann, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(tone, c.getString(0));
		c.close();
	}

	/** A ringtone whose sound is gone shows as the default ringtone. */
	@Test
	public void missingRingtoneShowsDefault() {
		assertEquals(context.getString(com.selmerix.R.string.ring_default_ring),
				new GroupRingtoneStore(context).getRingtoneTitle("content://media/internal/audio/media/77"));
		long id = addContact("Rae", "Ring", "5550077");
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.CUSTOM_RINGTONE, "content://media/internal/audio/media/77");
		resolver.update(ContactsContract.Contacts.CONTENT_URI, v, ContactsContract.Contacts._ID + "=" + id, null);
		assertEquals("Rae Ring", repo.loadContactDetail(id).getDisplayName());
	}

	private void addCall(String number, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, 30);
		v.put(CallLog.Calls.NEW, 1);
		resolver.insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** The call log comes grouped by number, missed calls are marked read, rows are deleted. */
	@Test
	public void callLogGroupedAndDeleted() throws Exception {
		long now = System.currentTimeMillis();
		addCall("5550101", CallLog.Calls.MISSED_TYPE, now - 3000);
		addCall("5550101", CallLog.Calls.INCOMING_TYPE, now - 2000);
		addCall("5550202", CallLog.Calls.OUTGOING_TYPE, now - 1000);

		repo.getCallLogs(true);
		await(DataEvent.LOAD_CALLLOGS);
		CallLogList logs = repo.getCallLogs(false);
		assertEquals(2, logs.getGroups().size());
		assertEquals("5550202", ((ContactGroup) logs.getGroups().get(0)).getPhone());

		repo.markCallLogsRead();
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { "count(*)" }, "new=1 and type=3", null, null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();

		repo.deleteCallLogs(new long[0]);
		c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
