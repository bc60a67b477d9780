/*
 * Stand-in helper: registers the system provider stand-ins (contacts, call log, sms/mms/mms-sms, SIM)
 * with Robolectric's content resolver. Called by the tests and by the start.
 */
package com.selmerix.stub;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public final class SystemProviders {

	public static void install() {
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY);
		// The authorities are given together so that the provider takes its own uris for files.
		Robolectric.setupContentProvider(SmsMmsProviderStub.class, "sms;mms;mms-sms");
		Robolectric.setupContentProvider(IccProviderStub.class, "icc");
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
