package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.Contact;
import com.selmerix.stub.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The contacts tab: sorted list with the letter ruler, search, marking and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {
    private Context context;
    private org.robolectric.android.controller.ActivityController<ContactListActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
    }


    private ContactListActivity launch() throws InterruptedException {
        ContactRepository repository = ContactRepository.getInstance(context);
        repository.getContacts(true);
        for (int i = 0; i < 50 && repository.getContacts(false).size() < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        controller = Robolectric.buildActivity(ContactListActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static String names(ContactListActivity activity) {
        ListAdapter adapter = activity.listView.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((Contact) adapter.getItem(i)).getName());
        }
        return sb.toString();
    }

    @Test
    public void listIsSortedByNameWithRulerAndSearchNarrowsIt() throws InterruptedException {
        SystemProviders.addContact(context, "Zoe", "5550001");
        SystemProviders.addContact(context, "Anna", "5550002");
        SystemProviders.addContact(context, "Mike", "5550003");
        SystemProviders.addContact(context, "Mia", "5550004");
        ContactListActivity activity = launch();

        assertEquals("Anna,Mia,Mike,Zoe", names(activity));
        assertNotNull(activity.rulerView.getParent());

        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_SEARCH);
        activity.searchInput.setText("mi");
        assertEquals("Mia,Mike", names(activity));
        // the ruler's M goes to the first hit with M
        float row = (activity.rulerView.getHeight() - 6f) / 27;
        activity.rulerView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                activity.rulerView.getWidth() - 1, row * 12.5f, 0));
        assertEquals("Mia", ((Contact) activity.listView.getSelectedItem()).getName());
        activity.findViewById(com.selmerix.R.id.search_close).performClick();
        assertEquals("Anna,Mia,Mike,Zoe", names(activity));
    }

    private void company(long raw, String name) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.Organization.COMPANY, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** The order picked in the sort dialog holds after a search is closed, and the letter ruler follows it. */
    @Test
    public void sortByCompanyHoldsAfterSearch() throws InterruptedException {
        company(SystemProviders.addContact(context, "Anna", "5550002"), "Zeta");
        company(SystemProviders.addContact(context, "Mike", "5550003"), "Alpha");
        SystemProviders.addContact(context, "Zoe", "5550001");
        ContactListActivity activity = launch();

        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_SORT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mike,Anna,Zoe", names(activity));
        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_SEARCH);
        activity.findViewById(com.selmerix.R.id.search_close).performClick();
        assertEquals("Mike,Anna,Zoe", names(activity));

        // opened again in that order and switched back to names, the ruler's M goes to Mike
        activity = launch();
        for (int i = 0; i < 5; i++) { // the reload launch asked for comes in first
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_SORT);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        float row = (activity.rulerView.getHeight() - 6f) / 27;
        activity.rulerView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                activity.rulerView.getWidth() - 1, row * 12.5f, 0));
        assertEquals("Mike", ((Contact) activity.listView.getSelectedItem()).getName());
    }

    /** Coming back from a contact's card, the list is still scrolled to where it was. */
    @Test
    public void comingBackFromAContactKeepsTheScroll() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            SystemProviders.addContact(context, "Name " + (char) ('A' + i), "55501" + (10 + i));
        }
        ContactListActivity activity = launch();
        activity.listView.setSelection(6);
        ShadowLooper.idleMainLooper();
        activity.listView.performItemClick(activity.listView.getChildAt(1), 7, 7);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(6, activity.listView.getFirstVisiblePosition());
    }

    @Test
    public void twoMarkedContactsAreDeletedAfterConfirm() throws InterruptedException {
        long anna = SystemProviders.addContact(context, "Anna", "5550002");
        long mike = SystemProviders.addContact(context, "Mike", "5550003");
        SystemProviders.addContact(context, "Zoe", "5550001");
        ContactListActivity activity = launch();

        // marked after a search, a tapped hit is ticked rather than opened
        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_SEARCH);
        activity.searchInput.setText("mi");
        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_MARK);
        activity.listView.performItemClick(activity.listView.getAdapter().getView(0, null, activity.listView), 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("[" + mike + "]", java.util.Arrays.toString(activity.selection.toLongArray()));
        activity.selection.addIds(new long[] { anna });
        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_DELETE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Cursor c = null;
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (c != null) c.close();
            c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { ContactsContract.RawContacts._ID }, "deleted=0", null, null);
            if (c.getCount() == 1) break;
        }
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void displayModeHidesContactsWithoutNumber() throws Exception {
        SystemProviders.addContact(context, "Anna", "5550002");
        SystemProviders.addContact(context, "Mike", "5550003");
        ContentResolver resolver = context.getContentResolver();
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Bob");
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        ContactListActivity activity = launch();
        assertEquals("Anna,Bob,Mike", names(activity));
        // shown without a number, it is found by search too
        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_SEARCH);
        activity.searchInput.setText("bo");
        assertEquals("Bob", names(activity));
        activity.findViewById(com.selmerix.R.id.search_close).performClick();

        // the display mode dialog: its one entry unticked, then OK
        shadowOf(activity).clickMenuItem(ContactListActivity.MENU_DISPLAY);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLooper.idleMainLooper();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Anna,Mike", names(activity));

        // ticked again on the accounts screen, it holds when the list comes back
        controller.pause().stop();
        org.robolectric.android.controller.ActivityController<SelectAccountActivity> accounts =
                Robolectric.buildActivity(SelectAccountActivity.class).setup();
        SelectAccountActivityTest.rowWithIndex(accounts.get().getWindow().getDecorView(), 1000).performClick();
        accounts.pause().stop().destroy();
        com.selmerix.WaitFor.until(() -> ContactRepository.getInstance(context).getContacts(false).size() == 3);
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Anna,Bob,Mike", names(activity));
    }
}
