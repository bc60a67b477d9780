package com.selmerix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.AccountEntry;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.stub.SystemProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Accounts: ticking an account row saves it as a shown account; the import row copies the SIM
 * card's contacts into the phone's contacts under the chosen account; the merge row finds two
 * entries of one person and merges them into the one in the chosen account.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectAccountActivityTest {

    @Before
    @After
    public void resetRepository() throws Exception {
        // The repository is one per process and keeps the account chosen here.
        java.lang.reflect.Field f = ContactRepository.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void accountChoiceSavedAndSimContactsImported() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentResolver resolver = context.getContentResolver();
        ContentValues v = new ContentValues();
        v.put(ContactsContract.RawContacts.ACCOUNT_NAME, "me@example.com");
        v.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
        resolver.insert(ContactsContract.RawContacts.CONTENT_URI, v);
        v = new ContentValues();
        v.put("tag", "Sim Ann");
        v.put("number", "5550100");
        resolver.insert(Uri.parse("content://icc/adn"), v);
        ContactRepository.getInstance(context).setAccount(new Account("me@example.com", "com.google"));

        ActivityController<SelectAccountActivity> controller =
                Robolectric.buildActivity(SelectAccountActivity.class).setup();
        SelectAccountActivity activity = controller.get();
        int index = 0;
        while (!"me@example.com".equals(((AccountEntry) activity.accounts.get(index)).name)) {
            index++;
        }
        rowWithIndex(activity.getWindow().getDecorView(), index).performClick();
        rowWithIndex(activity.getWindow().getDecorView(), 1001).performClick();
        String number = null;
        for (int i = 0; i < 50 && number == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                    "account_name=? AND mimetype=?", new String[] { "me@example.com",
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
            number = c.moveToFirst() ? c.getString(0) : null;
            c.close();
        }
        controller.pause();

        assertTrue(AccountPrefs.getList(context, PrefKey.DISPLAY_ACCOUNT_TYPE, null).contains("me@example.com"));
        assertEquals("5550100", number);
        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "account_name=? AND mimetype=?", new String[] { "me@example.com",
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
        assertTrue(c.moveToFirst());
        assertEquals("Sim Ann", c.getString(0));
        c.close();
    }

    /** Once an account is ticked for display, the contacts of an unticked one leave the list. */
    @Test
    public void untickedAccountLeavesTheList() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentResolver resolver = context.getContentResolver();
        long local = rawContact(resolver, null, "Lou", "5550101", null);
        long shown = rawContact(resolver, "me@example.com", "Gina", "5550102", null);

        ActivityController<SelectAccountActivity> controller =
                Robolectric.buildActivity(SelectAccountActivity.class).setup();
        int index = 0;
        while (!"me@example.com".equals(((AccountEntry) controller.get().accounts.get(index)).name)) {
            index++;
        }
        rowWithIndex(controller.get().getWindow().getDecorView(), index).performClick();
        controller.pause().stop().destroy();
        ContactRepository repository = ContactRepository.getInstance(context);
        for (int i = 0; i < 50 && repository.getContact(shown) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(repository.getContact(shown) != null);
        assertTrue(repository.getContact(local) == null);
    }

    /** An account whose first contact comes while the screen is open has its row when it shows again. */
    @Test
    public void accountFilledWhileOpenIsListedOnReturn() {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ActivityController<SelectAccountActivity> controller =
                Robolectric.buildActivity(SelectAccountActivity.class).setup();
        rawContact(context.getContentResolver(), "me@example.com", "Gina", "5550102", null);

        controller.pause().resume();
        View row = rowWithIndex(controller.get().getWindow().getDecorView(), controller.get().accounts.size() - 1);
        assertEquals("me@example.com", ((TextView) row.findViewById(R.id.setting_name)).getText().toString());
    }

    /** Duplicates in another account merge into the chosen account's contact, with their e-mail and photo. */
    @Test
    public void duplicatesMergedIntoTheChosenAccount() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentResolver resolver = context.getContentResolver();
        // an account whose name holds "sim" is no SIM card's
        long kept = rawContact(resolver, "simon@example.com", "Ann Lee", "5550100", null);
        long other = rawContact(resolver, null, "ann lee", "+865550100", "ann@example.com");
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Data.RAW_CONTACT_ID, other);
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, new byte[] { 1, 2, 3 });
        resolver.insert(ContactsContract.Data.CONTENT_URI, photo);
        AccountPrefs.putString(context, PrefKey.ACCOUNT_NAME, "simon@example.com");
        AccountPrefs.putString(context, PrefKey.ACCOUNT_TYPE, "com.google");

        SelectAccountActivity accounts = Robolectric.buildActivity(SelectAccountActivity.class).setup().get();
        rowWithIndex(accounts.getWindow().getDecorView(), 1002).performClick();
        Intent intent = shadowOf(accounts).getNextStartedActivity();
        SelectMergeAccountActivity merge = Robolectric.buildActivity(SelectMergeAccountActivity.class, intent)
                .setup().get();
        ListView list = merge.findViewById(R.id.mergecontactList);
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5550100\nann@example.com", ((TextView) row.findViewById(R.id.details)).getText().toString());

        shadowOf(merge).clickMenuItem(R.id.merge);
        for (int i = 0; i < 50 && merge.progressDialog.isShowing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(merge.progressDialog.isShowing());
        Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" },
                "deleted=0", null, null);
        assertEquals(1, c.getCount());
        c.close();
        c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "raw_contact_id=? AND mimetype=?", new String[] { String.valueOf(kept),
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null);
        assertTrue(c.moveToFirst());
        assertEquals("ann@example.com", c.getString(0));
        c.close();
        // the photo of the contact merged away goes to the one kept
        c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data15" },
                "raw_contact_id=? AND mimetype=?", new String[] { String.valueOf(kept),
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);
        assertTrue(c.moveToFirst());
        assertArrayEquals(new byte[] { 1, 2, 3 }, c.getBlob(0));
        c.close();
        assertTrue(other != kept);
    }

    /** With no account chosen yet, duplicates still merge, into one contact on the phone. */
    @Test
    public void duplicatesMergedWithNoAccountChosen() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentResolver resolver = context.getContentResolver();
        long kept = rawContact(resolver, null, "Ann Lee", "5550100", null);
        rawContact(resolver, "simon@example.com", "ann lee", "+865550100", "ann@example.com");

        SelectMergeAccountActivity merge = Robolectric.buildActivity(SelectMergeAccountActivity.class).setup().get();
        ListView list = merge.findViewById(R.id.mergecontactList);
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(merge).clickMenuItem(R.id.merge);
        for (int i = 0; i < 50 && merge.progressDialog.isShowing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(merge.progressDialog.isShowing());
        Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" },
                "deleted=0", null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        assertEquals(kept, c.getLong(0));
        c.close();
    }

    private static long rawContact(ContentResolver resolver, String account, String name, String number,
            String email) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.RawContacts.ACCOUNT_NAME, account);
        v.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account == null ? null : "com.google");
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, v));
        String[][] rows = { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name },
                { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number },
                { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email } };
        for (String[] row : rows) {
            if (row[1] != null) {
                v = new ContentValues();
                v.put("raw_contact_id", id);
                v.put("mimetype", row[0]);
                v.put("data1", row[1]);
                resolver.insert(ContactsContract.Data.CONTENT_URI, v);
            }
        }
        return id;
    }

    static View rowWithIndex(View view, int index) {
        if (view.getTag() instanceof SettingEntry && ((SettingEntry) view.getTag()).index == index) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWithIndex(((ViewGroup) view).getChildAt(i), index);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
