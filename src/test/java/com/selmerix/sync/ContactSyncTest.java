package com.selmerix.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoginManager;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.CallRecord;
import com.selmerix.data.CallRecordSync;
import com.selmerix.data.PrefKey;
import com.selmerix.data.SyncTask;
import com.selmerix.provider.DataProvider;
import com.selmerix.stub.AccountServer;
import com.selmerix.stub.SystemProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.TreeMap;

/** Contact backup, restore and incremental sync against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
    private static final String PHONE = "13800000001";

    private AccountServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.start();
        server.addAccount(PHONE, "secret");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemProviders.install();
        // the phone's own contacts, as picked on the first start
        AccountPrefs.putString(activity, PrefKey.ACCOUNT_NAME, "ylphone");
        AccountPrefs.putString(activity, PrefKey.ACCOUNT_TYPE, "ylonly");
        // The app's start (SelmerixService) builds the repository on the main thread; the sync worker only uses it.
        ContactRepository.getInstance(activity);
        Robolectric.setupContentProvider(DataProvider.class, "com.selmerix.provider.Data");
        AccountPrefs.putString(activity, PrefKey.ACCOUNT_SERVER_URL, server.getUrlPattern());
        AccountPrefs.setUsername(activity, "+86", PHONE);
        AccountPrefs.putString(activity, PrefKey.PASSWROD, "secret");
        new LoginManager(activity, null).setVerified(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long addContact(String name, String mobile) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).withValue(StructuredName.GIVEN_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, mobile).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        return ContentUris.parseId(activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
    }

    private int phoneRows(String number) {
        Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.MIMETYPE + "=? AND " + Phone.NUMBER + "=?",
                new String[] {Phone.CONTENT_ITEM_TYPE, number}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private AccountServer.SyncContact held(String name) {
        for (AccountServer.SyncContact c : server.getContacts(PHONE)) {
            if (name.equals(c.get("fn"))) {
                return c;
            }
        }
        return null;
    }


    /** Runs a background sync as the app's notification and login paths start it. */
    private CallRecord sync() throws Exception {
        final CallRecordStore history = new CallRecordStore(activity);
        final int before = history.loadRecords(100).size();
        new SyncManager(activity, null).setBackground(true);
        WaitFor.until(() -> history.loadRecords(100).size() > before && !SyncManager.isRunning());
        return history.getLatest();
    }

    @Test
    public void backsUpPhoneContactsAndRecordsHistory() throws Exception {
        addContact("Ann", "13900000001");
        addContact("Bob", "13900000002");

        CallRecord record = sync();

        assertEquals(2, server.getContacts(PHONE).size());
        assertEquals("13900000001", held("Ann").get("mob"));
        assertEquals("13900000002", held("Bob").get("mob"));
        assertEquals(0, record.state);
        CallRecordSync contacts = (CallRecordSync) record.items.get(0);
        assertEquals(2, contacts.syncAdds);
    }

    /** A saved baseline with no contacts queues each phone contact for upload once. */
    @Test
    public void emptyBaselineQueuesEachContactOnce() throws Exception {
        TaskStore store = new TaskStore(activity);
        store.saveSyncState(new TreeMap());
        TreeMap phone = new TreeMap();
        SyncTask ann = new SyncTask();
        ann.itemId = 5;
        phone.put(Long.valueOf(5), ann);
        store.loadSyncState(phone);
        assertEquals(1, store.getPendingUploads().size());
    }

    @Test
    public void contactDeletedOnPhoneIsDeletedOnServer() throws Exception {
        addContact("Ann", "13900000001");
        addContact("Bob", "13900000002");
        sync();

        Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.RAW_CONTACT_ID}, Phone.NUMBER + "=?", new String[] {"13900000002"}, null);
        c.moveToFirst();
        long rawId = c.getLong(0);
        c.close();
        activity.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts._ID + "=" + rawId, null);
        sync();

        assertEquals(1, server.getContacts(PHONE).size());
        assertEquals(null, held("Bob"));
    }

    @Test
    public void restoresServerContactsIntoEmptyPhoneAndSendsLaterChanges() throws Exception {
        server.putContact(PHONE, "Cleo", "13900000003");

        sync();
        assertEquals(1, phoneRows("13900000003"));

        ContentValues v = new ContentValues();
        v.put(Phone.NUMBER, "13900000009");
        activity.getContentResolver().update(ContactsContract.Data.CONTENT_URI, v, Phone.NUMBER + "=?",
                new String[] {"13900000003"});
        sync();

        assertEquals(1, server.getContacts(PHONE).size());
        assertEquals("13900000009", held("Cleo").get("mob"));
        assertEquals(1, phoneRows("13900000009"));
    }

    /** Sync now's restore: "Server to phone" in the type chooser, then OK on its warning. */
    private CallRecord restore() throws Exception {
        final CallRecordStore history = new CallRecordStore(activity);
        final int before = history.loadRecords(100).size();
        new SyncManager(activity, null).setBackground(false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> history.loadRecords(100).size() > before && !SyncManager.isRunning());
        return history.getLatest();
    }

    @Test
    public void restoresBackedUpContactsAndGroupMembersOverPhoneContacts() throws Exception {
        long ann = addContact("Ann", "13900000001");
        long bob = addContact("Bob", "13900000002");
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Groups.TITLE, "Friends");
        long group = ContentUris.parseId(activity.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, v));
        for (long member : new long[] {ann, bob}) {
            v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, member);
            v.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            v.put(GroupMembership.GROUP_ROW_ID, group);
            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
        v = new ContentValues(); // Ann's home address
        v.put(ContactsContract.Data.RAW_CONTACT_ID, ann);
        v.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        v.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        v.put(StructuredPostal.STREET, "1 Main St");
        activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        // loaded as the contacts tab loads them
        ContactRepository repository = ContactRepository.getInstance(activity);
        repository.getContacts(true);
        WaitFor.until(() -> repository.getContact(bob) != null);
        sync();
        // the phone's contacts change: Bob goes, Dan comes; the group stays
        activity.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, bob), null, null);
        addContact("Dan", "13900000004");

        assertEquals(0, restore().state);

        assertEquals(1, phoneRows("13900000001"));
        assertEquals(1, phoneRows("13900000002"));
        assertEquals(0, phoneRows("13900000004"));
        Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.DISPLAY_NAME}, ContactsContract.Data.MIMETYPE + "=? AND "
                + GroupMembership.GROUP_ROW_ID + " IN (SELECT _id FROM groups WHERE title=?)",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE, "Friends"}, ContactsContract.Data.DISPLAY_NAME);
        ArrayList<String> members = new ArrayList<String>();
        while (c.moveToNext()) {
            members.add(c.getString(0));
        }
        c.close();
        assertEquals("[Ann, Bob]", members.toString());
        c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {StructuredPostal.TYPE},
                ContactsContract.Data.MIMETYPE + "=? AND " + StructuredPostal.STREET + "=?",
                new String[] {StructuredPostal.CONTENT_ITEM_TYPE, "1 Main St"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(StructuredPostal.TYPE_HOME, c.getInt(0));
        c.close();
    }

    @Test
    public void syncIsRefusedWhenNotSignedIn() throws Exception {
        new LoginManager(activity, null).setVerified(false);
        addContact("Ann", "13900000001");

        new SyncManager(activity, null).setBackground(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, server.getContacts(PHONE).size());
        assertEquals(null, new CallRecordStore(activity).getLatest());
    }
}
