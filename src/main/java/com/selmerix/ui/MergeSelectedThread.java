package com.selmerix.ui;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.selmerix.data.ContactData;
import com.selmerix.data.ContactDetail;

/** Writes the collected merge when the user leaves the screen, then closes it. */
final class MergeSelectedThread extends Thread {
    private final SelectMergeAccountActivity activity;

    MergeSelectedThread(SelectMergeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        write(activity);
        activity.uiHandler.sendEmptyMessage(1);
    }

    /**
     * Writes the collected groups in three steps: a kept contact gets the numbers, addresses and
     * photo of its group that it lacks; a group with none kept becomes a new contact; the rest of each
     * group is deleted. The bar of the dialog follows the steps, and the collected lists are
     * emptied.
     */
    static void write(SelectMergeAccountActivity activity) {
        ContentResolver resolver = activity.getContentResolver();
        for (Object item : activity.contactsWithId) {
            ContactData data = (ContactData) item;
            ContactData kept = activity.contactManager.getContactData(data.getId());
            for (Object detail : data.getDetails()) {
                boolean exists = false;
                for (Object old : kept.getDetails()) {
                    String value = ((ContactDetail) old).getValue();
                    if (((ContactDetail) old).getKind() == 0 && value.startsWith("+86")) {
                        ((ContactDetail) old).setValue(value.substring(3));
                    }
                    exists |= ((ContactDetail) detail).isSameAs((ContactDetail) old);
                }
                if (!exists) {
                    insertDetail(resolver, data.getId(), (ContactDetail) detail);
                }
            }
            copyPhoto(resolver, data.getPhotoId(), data.getId());
            if (data.isStarred()) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.RawContacts.STARRED, 1);
                resolver.update(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, data.getId()),
                        values, null, null);
            }
        }
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(0, 1, 0));
        for (Object item : activity.contactsWithoutId) {
            ContactData data = (ContactData) item;
            Account account = data.getAccount();
            ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, "ylphone".equals(account.name) ? null : account.name);
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "ylonly".equals(account.type) ? null : account.type);
            values.put(ContactsContract.RawContacts.STARRED, data.isStarred() ? 1 : 0);
            long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, data.getName());
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            for (Object detail : data.getDetails()) {
                insertDetail(resolver, id, (ContactDetail) detail);
            }
            copyPhoto(resolver, data.getPhotoId(), id);
        }
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(0, 2, 0));
        for (Object id : activity.mergedContactIds) {
            resolver.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, (Long) id),
                    null, null);
        }
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(0, 3, 0));
        activity.contactsWithId.clear();
        activity.contactsWithoutId.clear();
        activity.mergedContactIds.clear();
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(0, 4, 0));
    }

    /** The group's photo (a data row of one of its contacts) goes to a contact that has none. */
    private static void copyPhoto(ContentResolver resolver, long photoId, long rawId) {
        if (photoId == 0L) {
            return;
        }
        Cursor own = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "_id" },
                "raw_contact_id=? AND mimetype=?", new String[] { String.valueOf(rawId), Photo.CONTENT_ITEM_TYPE }, null);
        if (!own.moveToFirst()) {
            Cursor photo = resolver.query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                    new String[] { Photo.PHOTO }, null, null, null);
            if (photo.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
                values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                values.put(Photo.PHOTO, photo.getBlob(0));
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
            photo.close();
        }
        own.close();
    }

    private static void insertDetail(ContentResolver resolver, long rawId, ContactDetail detail) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, detail.getKind() == 0 ? Phone.CONTENT_ITEM_TYPE
                : Email.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.Data.DATA1, detail.getValue());
        values.put(ContactsContract.Data.DATA2, detail.getType());
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
