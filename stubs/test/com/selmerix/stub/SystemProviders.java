/*
 * Stand-in helper: registers the system provider stand-ins (contacts, call log, sms/mms/mms-sms, SIM)
 * with Robolectric's content resolver. Called by the tests and by the start.
 */
package com.selmerix.stub;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

public final class SystemProviders {
	public ContactsProviderStub contacts;
	public CallLogProviderStub callLog;
	public SmsMmsProviderStub messages;
	public IccProviderStub sim;

	public static SystemProviders install(Context context) {
		SystemProviders p = new SystemProviders();
		p.contacts = ContactsProviderStub.install(context);
		p.callLog = CallLogProviderStub.install(context);
		p.messages = SmsMmsProviderStub.install(context);
		p.sim = IccProviderStub.install(context);
		return p;
	}

	/** Puts a contact with a name and one number into the contacts provider; gives its raw id. */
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
		resolver.insert(ContactsContract.Data.CONTENT_URI, v);
		return rawId;
	}
}
