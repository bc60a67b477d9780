package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.stub.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The favourites tab: starred contacts fill the grid before the add cell, contacts picked there
 * are starred and join the grid on the next load, and the overlay's delete button unstars them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavActivityTest {
    private Context context;

    private long addContact(String name, int starred) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.STARRED, starred);
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        return id;
    }

    private int starred(long raw) {
        Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts.STARRED }, "_id=?",
                new String[] { Long.toString(raw) }, null);
        c.moveToFirst();
        int s = c.getInt(0);
        c.close();
        return s;
    }

    @Test
    public void starredContactsShownPickedStarredDeletedUnstarred() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        long anna = addContact("Anna", 1);
        long bob = addContact("Bob", 0);
        ContactRepository repository = ContactRepository.getInstance(context);
        repository.getContacts(true);
        for (int i = 0; i < 50 && repository.getContacts(false).size() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        FavActivity activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        assertEquals(2, activity.items.size());
        assertEquals("Anna", ((FavItem) activity.items.get(0)).contact.getName());
        assertNull(((FavItem) activity.items.get(1)).contact);

        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("sel", new long[] { bob }));
        assertEquals(1, starred(bob));
        // the next contacts load refreshes the grid with Bob in it
        repository.getContacts(true);
        for (int i = 0; i < 50 && activity.items.size() < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, activity.items.size());

        activity.getWindow().getDecorView().findViewById(R.id.gal_del_img).performClick();
        assertEquals(0, starred(anna));
    }
}
