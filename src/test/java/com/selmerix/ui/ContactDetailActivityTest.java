package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.selmerix.WaitFor;
import com.selmerix.activity.BlankActivity;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.PhoneEntry;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.ContactEditActivity;
import com.selmerix.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The contact detail opened as the contact list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    private static void addData(ContentResolver resolver, long rawId, String mimetype, String value,
            Integer type) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        v.put(ContactsContract.Data.MIMETYPE, mimetype);
        v.put(ContactsContract.Data.DATA1, value);
        v.put(ContactsContract.Data.DATA2, type);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Anna with two numbers and an address, opened as the contact list opens her, with these groups on the phone. */
    private static ContactDetailActivity open(String... groups) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentResolver resolver = app.getContentResolver();
        for (String title : groups) {
            ContentValues g = new ContentValues();
            g.put(ContactsContract.Groups.TITLE, title);
            g.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
            resolver.insert(ContactsContract.Groups.CONTENT_URI, g);
        }
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        addData(resolver, id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Anna", null);
        addData(resolver, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550002", 1);
        addData(resolver, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550003", 2);
        // an address in parts, as the editor writes it
        ContentValues address = new ContentValues();
        address.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        address.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        address.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, "1 Main St");
        address.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, "Town");
        resolver.insert(ContactsContract.Data.CONTENT_URI, address);

        ContactRepository repository = ContactRepository.getInstance(app);
        repository.getContacts(true);
        // the phone's groups load after the contacts, on the same thread
        for (int i = 0; i < 50 && (repository.getContact(id) == null
                || repository.getGroups(false).size() < groups.length); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openContact(list, repository.getContact(id));
        Intent opened = shadowOf(list).getNextStartedActivity();
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, opened)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void showsNameNumbersAndAddressAndCallStartsActionCall() throws InterruptedException {
        ContactDetailActivity activity = open();

        assertEquals("Anna", ((TextView) activity.findViewById(R.id.displayname)).getText().toString());
        StringBuilder shown = new StringBuilder();
        collectText(activity.findViewById(R.id.dt_contactdetail), shown);
        assertTrue(shown.toString(), shown.indexOf("|5550002|") >= 0 && shown.indexOf("|5550003|") >= 0
                && shown.indexOf("|1 Main St\nTown|") >= 0);

        // two numbers and no default: the call button asks which one
        activity.findViewById(R.id.fb_call).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550003", call.getDataString());
    }

    /**
     * A number made the default for calls (in place of an earlier default) and for texts is used
     * without asking, also after the editor's OK.
     */
    @Test
    public void defaultNumbersAreUsedWithoutAsking() throws Exception {
        ContactDetailActivity activity = open();
        View first = phoneRow(activity.findViewById(R.id.dt_contactdetail), "5550002");
        activity.onCreateContextMenu(new ContextMenuBuilder(activity), first, null);
        activity.onContextItemSelected(new RoboMenuItem(4));
        View second = phoneRow(activity.findViewById(R.id.dt_contactdetail), "5550003");
        for (int item : new int[] { 4, 5 }) {
            activity.onCreateContextMenu(new ContextMenuBuilder(activity), second, null);
            activity.onContextItemSelected(new RoboMenuItem(item));
        }
        activity.findViewById(R.id.fb_edit).performClick();
        Robolectric.buildActivity(ContactEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .findViewById(R.id.fb_ok).performClick();
        activity = Robolectric.buildActivity(ContactDetailActivity.class, activity.getIntent()).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.fb_call).performClick();
        assertEquals("tel:5550003", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.fb_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getDataString(), sms.getDataString().endsWith("5550003"));
    }

    /**
     * The group row puts the contact in the picked group; the menu stars and shares it, Edit
     * opens the editor, whose OK gives the contact the default tone that the detail then names,
     * Delete removes it.
     */
    @Test
    public void groupPickedStarredAndShared() throws Exception {
        ContactDetailActivity activity = open("Friends");
        View root = activity.findViewById(R.id.dt_contactdetail);
        rowWithText(root, activity.getString(R.string.group_none)).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(groups).clickOnItem(0);
        groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "mimetype=?", new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE }, null);
        assertEquals(1, c.getCount());
        c.close();

        shadowOf(activity).clickMenuItem(R.id.menu_star);
        c = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "starred" },
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(text, text.contains("Anna") && text.contains("Phone (Home): 5550002")
                && text.contains("Phone (Mobile): 5550003") && !text.contains("null") && !text.endsWith("\n"));

        // Edit opens the editor on this contact
        activity.findViewById(R.id.fb_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // the type from the provider, as the system resolves it before matching the manifest
        Intent typed = new Intent(edit).setDataAndType(edit.getData(), edit.resolveType(activity));
        assertEquals(ContactEditActivity.class.getName(),
                activity.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
        assertTrue(hasText(editor.findViewById(R.id.grouped_content), "5550003"));
        // OK stores the default tone on the contact; the detail opened again names it
        editor.findViewById(R.id.fb_ok).performClick();
        ContactDetailActivity again = Robolectric.buildActivity(ContactDetailActivity.class, activity.getIntent())
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hasText(again.findViewById(R.id.dt_contactdetail), "Chime"));

        // Delete is offered and removes the contact
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> {
            Cursor left = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { "_id" }, "deleted=0", null, null);
            int n = left.getCount();
            left.close();
            return n == 0;
        });
    }

    /**
     * The ringtone picker opens on the default tone; the tone picked is stored as the contact's ringtone
     * and kept by the editor.
     */
    @Test
    public void ringtonePickedIsStored() throws Exception {
        ContactDetailActivity activity = open();
        rowWithText(activity.findViewById(R.id.dt_contactdetail), activity.getString(R.string.ring_default_ring))
                .performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        BlankActivity pickerScreen = Robolectric.buildActivity(BlankActivity.class, new Intent(picker)).setup().get();
        ListView tones = ((ListFragment) pickerScreen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        int marimba = 0;
        while (!"Marimba".equals(tones.getAdapter().getItem(marimba))) {
            marimba++;
        }
        shadowOf(tones).performItemClick(marimba);
        Intent result = shadowOf(pickerScreen).getResultIntent();
        Uri tone = result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        Cursor c = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { "custom_ringtone" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(tone.toString(), c.getString(0));
        c.close();
        assertTrue(hasText(activity.findViewById(R.id.dt_contactdetail), "Marimba"));
        // the editor shows the tone and OK keeps it
        activity.findViewById(R.id.fb_edit).performClick();
        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(hasText(editor.findViewById(R.id.grouped_content), "Marimba"));
        editor.findViewById(R.id.fb_ok).performClick();
        c = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { "custom_ringtone" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(tone.toString(), c.getString(0));
        c.close();
    }

    /** The clickable row that shows this text. */
    private static View rowWithText(View view, String text) {
        if (view.isClickable() && hasText(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        StringBuilder shown = new StringBuilder();
        collectText(view, shown);
        return shown.indexOf(text) >= 0;
    }

    private static View phoneRow(View view, String number) {
        if (view.getTag() instanceof PhoneEntry && number.equals(((PhoneEntry) view.getTag()).getNumber())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = phoneRow(((ViewGroup) view).getChildAt(i), number);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
