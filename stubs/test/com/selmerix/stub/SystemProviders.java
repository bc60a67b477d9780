/*
 * Stand-in helper: registers the system provider stand-ins (contacts, call log, sms/mms/mms-sms, SIM,
 * media store) with Robolectric's content resolver, points the default ringtone setting at the
 * media store's first tone and lets the media player open the stored tones and the default one, as
 * a phone's built-in tones open, and drops the skin manager and contact repository an earlier test
 * made, as a new process starts without them. Called by the tests and by the start.
 */
package com.selmerix.stub;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class SystemProviders {

	public static void install() {
		org.robolectric.util.ReflectionHelpers.setStaticField(com.selmerix.skin.SkinManager.class, "instance", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.selmerix.contacts.ContactRepository.class, "instance", null);
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY);
		// The authorities are given together so that the provider takes its own uris for files.
		Robolectric.setupContentProvider(SmsMmsProviderStub.class, "sms;mms;mms-sms");
		Robolectric.setupContentProvider(IccProviderStub.class, "icc");
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		Uri tones = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		Cursor c = context.getContentResolver().query(tones, new String[] { "_id" }, null, null, "_id");
		while (c.moveToNext()) {
			Uri tone = ContentUris.withAppendedId(tones, c.getLong(0));
			if (c.isFirst()) {
				Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, tone.toString());
			}
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo());
		}
		c.close();
		Uri defaultTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, defaultTone), new ShadowMediaPlayer.MediaInfo());
	}

	/** Puts a contact with a name and one mobile number into the contacts provider; gives its raw id. */
	public static long addContact(Context context, String name, String phone) {
		ContentResolver resolver = context.getContentResolver();
		Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long rawId = Long.parseLong(raw.getLastPathSegment());
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
		v.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, v);
		return rawId;
	}

	/** Puts a received SMS into the inbox of the message provider; gives its Uri. */
	public static Uri receiveSms(Context context, String address, String body, long date, int read) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("read", read);
		return context.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}
}
