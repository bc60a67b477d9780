package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.ContactEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The contact editor saves a new contact from Insert-style extras plus typed fields, and
 * saves a changed number of an existing contact, keeping its group.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactEditActivityTest {

    @Test
    public void newContactIsInsertedAndEditedContactUpdated() {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentResolver resolver = context.getContentResolver();

        // new contact: a number and an e-mail from the extras, a name and a second number typed
        Intent insert = new Intent().putExtra("phone", "5550001").putExtra("email", "ann@example.com");
        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, insert).setup().get();
        ((EditText) editor.findViewById(R.id.cedit_family)).setText("Lee");
        ((EditText) editor.findViewById(R.id.cedit_given)).setText("Ann");
        assertEquals("Phone", ((TextView) editor.findViewById(R.id.cedit_value)).getText().toString());
        editor.findViewById(R.id.cedit_add).performClick(); // the phones' add button
        ArrayList<View> edits = new ArrayList<View>();
        findById(editor.findViewById(R.id.grouped_content), R.id.edit_value, edits);
        ((EditText) edits.get(1)).setText("5550002");
        for (int i = 0; i < 2; i++) { // the default tone picked twice
            editor.findViewById(R.id.cedit_ringtone_row).performClick();
            Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
            shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra(
                    android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, android.provider.Settings.System.DEFAULT_RINGTONE_URI));
        }
        editor.findViewById(R.id.fb_ok).performClick();

        assertTrue(editor.isFinishing());
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long raw = c.getLong(0);
        c.close();
        assertEquals("5550001,5550002", values(resolver, raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals("ann@example.com", values(resolver, raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
        assertEquals("Ann", values(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals("Lee", values(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));

        // editing it: the first number changed, the other fields, the e-mail's own label and its group kept
        ContentValues label = new ContentValues();
        label.put(Email.TYPE, 0);
        label.put(Email.LABEL, "School");
        resolver.update(Data.CONTENT_URI, label, Data.MIMETYPE + "=?", new String[] { Email.CONTENT_ITEM_TYPE });
        ContentValues group = new ContentValues();
        group.put(Groups.TITLE, "Friends");
        long friends = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));
        ContentValues member = new ContentValues();
        member.put(Data.RAW_CONTACT_ID, raw);
        member.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        member.put(GroupMembership.GROUP_ROW_ID, friends);
        resolver.insert(Data.CONTENT_URI, member);
        // a date and an address with labels of their own (type and label share columns in both kinds)
        for (String[] row : new String[][] { { Event.CONTENT_ITEM_TYPE, Event.START_DATE, "2010-01-02", "Met" },
                { StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "2 Lake Rd", "Cabin" } }) {
            ContentValues v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, raw);
            v.put(Data.MIMETYPE, row[0]);
            v.put(row[1], row[2]);
            v.put(Event.TYPE, Event.TYPE_CUSTOM);
            v.put(Event.LABEL, row[3]);
            resolver.insert(Data.CONTENT_URI, v);
        }
        editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent().putExtra("id", raw)).setup().get();
        edits.clear();
        findById(editor.findViewById(R.id.grouped_content), R.id.edit_value, edits);
        ((EditText) edits.get(0)).setText("5550009");
        editor.findViewById(R.id.fb_ok).performClick();

        assertTrue(editor.isFinishing());
        assertEquals("5550002,5550009", values(resolver, raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals("ann@example.com", values(resolver, raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
        assertEquals("School", values(resolver, raw, Email.CONTENT_ITEM_TYPE, Email.LABEL));
        assertEquals("Met", values(resolver, raw, Event.CONTENT_ITEM_TYPE, Event.LABEL));
        assertEquals("Cabin", values(resolver, raw, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.LABEL));
        assertEquals("Ann", values(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals(Long.toString(friends), values(resolver, raw, GroupMembership.CONTENT_ITEM_TYPE,
                GroupMembership.GROUP_ROW_ID));
    }

    @Test
    public void emptyNewContactIsDroppedAndLeavingWithChangesAsksFirst() {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentResolver resolver = context.getContentResolver();

        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent()).setup().get();
        editor.findViewById(R.id.fb_ok).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0, count(resolver));

        editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent()).setup().get();
        ((EditText) editor.findViewById(R.id.cedit_given)).setText("Bo");
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(0, count(resolver));
    }

    /**
     * A new contact saved to another account goes there; the contacts shown stay the phone's. A phone
     * contact edited after picking that account keeps the edit.
     */
    @Test
    public void newContactSavedToAnotherAccountKeepsTheShownAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentValues v = new ContentValues();
        v.put(RawContacts.ACCOUNT_NAME, "me@example.com");
        v.put(RawContacts.ACCOUNT_TYPE, "com.google");
        context.getContentResolver().insert(RawContacts.CONTENT_URI, v);

        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent()).setup().get();
        ListView accounts = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Phone", accounts.getAdapter().getItem(0));
        accounts.performItemClick(null, 1, 1);
        ((EditText) editor.findViewById(R.id.cedit_given)).setText("Ann");
        editor.findViewById(R.id.fb_ok).performClick();

        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, null, "account_name=?",
                new String[] { "me@example.com" }, null);
        assertEquals(2, c.getCount());
        c.close();
        assertNull(ContactRepository.getInstance(context).getAccountHelper().getAccount());

        // a phone contact edited after picking the other account keeps the edit
        long raw = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, raw);
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "5550001");
        context.getContentResolver().insert(Data.CONTENT_URI, phone);
        editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent().putExtra("id", raw)).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ArrayList<View> edits = new ArrayList<View>();
        findById(editor.findViewById(R.id.grouped_content), R.id.edit_value, edits);
        ((EditText) edits.get(0)).setText("5550009");
        editor.findViewById(R.id.fb_ok).performClick();
        assertEquals("5550009", values(context.getContentResolver(), raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
    }

    /** A scanned card (type byte, space, the card's text) fills the new contact's fields. */
    @Test
    public void scannedCardFillsTheFields() throws Exception {
        SystemProviders.install();
        byte[] card = "\1 Name: Ann Lee\nMobile: 5550001\nHome: 5550002".getBytes("utf8");
        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class,
                new Intent().putExtra("barcode", card)).setup().get();

        assertEquals("Ann Lee", ((EditText) editor.findViewById(R.id.cedit_given)).getText().toString());
        ArrayList<View> edits = new ArrayList<View>();
        findById(editor.findViewById(R.id.grouped_content), R.id.edit_value, edits);
        assertEquals("5550001", ((EditText) edits.get(0)).getText().toString());
        assertEquals("5550002", ((EditText) edits.get(1)).getText().toString());
    }

    /** A date picked in the editor is the one its picker opens on next, so OK there keeps it. */
    @Test
    public void pickedDateIsWhereThePickerOpensNext() {
        SystemProviders.install();
        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent()).setup().get();
        ArrayList<View> headers = new ArrayList<View>();
        findById(editor.findViewById(R.id.grouped_content), R.id.cedit_header_title, headers);
        for (View title : headers) {
            if ("Dates".equals(((TextView) title).getText().toString())) {
                ((View) title.getParent()).findViewById(R.id.cedit_add).performClick();
            }
        }
        ArrayList<View> edits = new ArrayList<View>();
        findById(editor.findViewById(R.id.grouped_content), R.id.edit_value, edits);
        EditText date = (EditText) edits.get(1); // the phone's empty row, then the new date
        for (int pick = 0; pick < 2; pick++) {
            long t = android.os.SystemClock.uptimeMillis();
            date.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            if (pick == 0) {
                picker.updateDate(2001, 2, 4);
            }
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2001-03-04", date.getText().toString());
    }

    /** A gallery that answers with no picture leaves the photo as it was. */
    @Test
    public void galleryAnswerWithoutPictureKeepsThePhoto() {
        SystemProviders.install();
        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent()).setup().get();
        android.graphics.drawable.Drawable before = ((ImageView) editor.findViewById(R.id.cedit_photo)).getDrawable();
        editor.findViewById(R.id.cedit_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")).putExtra("orientation", 0));

        assertEquals(before, ((ImageView) editor.findViewById(R.id.cedit_photo)).getDrawable());
    }

    private static int count(ContentResolver resolver) {
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void findById(View view, int id, ArrayList<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findById(group.getChildAt(i), id, found);
            }
        }
    }

    /** The column of the raw contact's rows of one mimetype, sorted and comma separated. */
    private static String values(ContentResolver resolver, long raw, String mimetype, String column) {
        Cursor c = resolver.query(Data.CONTENT_URI, new String[] { column }, "raw_contact_id=? AND mimetype=?",
                new String[] { Long.toString(raw), mimetype }, column);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
        }
        c.close();
        return sb.toString();
    }
}
