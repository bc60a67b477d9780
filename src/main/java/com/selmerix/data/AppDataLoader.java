package com.selmerix.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selmerix.provider.MyCardColumns;

import java.util.ArrayList;

/**
 * 我的名片: the user's own card, kept field by field in content://com.selmerix.provider.Data/mycard
 * (type = sort key, sub_type = subtype, data1 = value). It stands in the contact list under id
 * -1000, its photo under id -1001. A row with dirty=1 marks a local change not yet synced.
 */
public final class AppDataLoader {

	public static final long MY_CARD_ID = -1000L;
	public static final long MY_CARD_PHOTO_ID = -1001L;

	private static AppDataLoader instance = null;

	private Context context;
	private ContactInfo myCard;

	private AppDataLoader(Context context) {
		this.context = context;
		refreshMyCard();
	}

	public static void init(Context context) {
		getInstance(context);
	}

	public static synchronized AppDataLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AppDataLoader(context.getApplicationContext());
		}
		return instance;
	}

	/** Never null; an empty card has no entries and an empty name. */
	public final synchronized ContactInfo getMyCard() {
		return myCard;
	}

	public final long getMyCardId() {
		return MY_CARD_ID;
	}

	/** The card as a list row: pending id -1000, flagged as my card. */
	public final synchronized Contact getMyCardContact() {
		Contact contact = new Contact();
		contact.markPending();
		contact.markAsMyCard();
		contact.setDisplayName(myCard.getDisplayName());
		contact.setPhotoId(myCard.getPhotoId());
		ArrayList entries = myCard.phoneList();
		for (int i = 0; i < entries.size(); i++) {
			PhoneEntry entry = (PhoneEntry) entries.get(i);
			if (entry.getSortKey() == 0) {
				contact.addPhone(entry);
			}
		}
		return contact;
	}

	/** Reloads the card from the table. */
	public final synchronized void refreshMyCard() {
		ContactInfo card = new ContactInfo();
		Cursor cursor = context.getContentResolver().query(MyCardColumns.contentUri,
				new String[] { "type", "sub_type", "data1", "label" }, null, null, "_id");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					PhoneEntry entry = new PhoneEntry(cursor.getString(2), cursor.getInt(0), cursor.getInt(1));
					entry.setLabel(cursor.getString(3));
					card.addPhoneSorted(entry);
					// sort key 14 is the photo
					if (entry.getSortKey() == 14) {
						card.setPhotoId(MY_CARD_PHOTO_ID);
					}
				}
			} finally {
				cursor.close();
			}
		}
		card.markPending();
		card.markAsMyCard();
		card.buildDisplayName();
		myCard = card;
	}

	/** Replaces the stored card (e.g. with the server's copy); the new rows are clean. */
	public final void saveMyCard(ContactInfo card) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(MyCardColumns.contentUri, null, null);
		ArrayList entries = card.phoneList();
		for (int i = 0; i < entries.size(); i++) {
			PhoneEntry entry = (PhoneEntry) entries.get(i);
			ContentValues values = new ContentValues();
			values.put("field_name", entry.getSortKey() + ":" + entry.getSubtype());
			values.put("label", entry.getLabel() != null ? entry.getLabel() : "");
			values.put("type", entry.getSortKey());
			values.put("sub_type", entry.getSubtype());
			values.put("dirty", 0);
			values.put("data1", entry.getNumber());
			resolver.insert(MyCardColumns.contentUri, values);
		}
		refreshMyCard();
	}

	/** true when a field was changed locally since the card was last saved from the server. */
	public final boolean isMyCardChanged() {
		Cursor cursor = context.getContentResolver().query(MyCardColumns.contentUri,
				new String[] { "_id" }, "dirty=?", new String[] { "1" }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
