package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.SimEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SIM contact dialog writes the edited name and number back to the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSimEditTest {

    @Test
    public void editedNameAndNumberAreSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        ContentResolver resolver = context.getContentResolver();
        long raw = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())
                .getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Sim One");
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550001");
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        ContactRepository repository = ContactRepository.getInstance(context);
        repository.getContacts(true);
        // The contacts load on the repository's own thread: wait for this one.
        for (int i = 0; i < 50 && (repository.getContact(raw) == null
                || !"Sim One".equals(repository.getContact(raw).getName())); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        SimEditActivity activity = Robolectric.buildActivity(SimEditActivity.class,
                new Intent().putExtra("id", raw)).setup().get();
        ((EditText) activity.findViewById(R.id.home_loc_num)).setText("Sim Two");
        ((EditText) activity.findViewById(R.id.home_loc_loc)).setText("5550009");
        activity.findViewById(R.id.ok).performClick();

        assertTrue(activity.isFinishing());
        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "raw_contact_id=? AND mimetype=?",
                new String[] { Long.toString(raw), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
        c.moveToFirst();
        assertEquals("5550009", c.getString(0));
        c.close();
        c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "raw_contact_id=? AND mimetype=?",
                new String[] { Long.toString(raw), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
        c.moveToFirst();
        assertEquals("Sim Two", c.getString(0));
        c.close();
    }
}
