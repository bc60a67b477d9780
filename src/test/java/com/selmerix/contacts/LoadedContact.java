package com.selmerix.contacts;

import android.content.Context;

import com.selmerix.WaitFor;
import com.selmerix.data.Contact;
import com.selmerix.stub.SystemProviders;

/**
 * Test helper: a contact put into the stand-in provider and loaded by the app's repository, as
 * the contacts tab loads it.
 */
public final class LoadedContact {

	/** Adds the contact, waits until the repository lists it under the provider's id and gives that id. */
	public static long add(Context context, String name, String phone) throws Exception {
		long id = SystemProviders.addContact(context, name, phone);
		ContactRepository repository = ContactRepository.getInstance(context);
		repository.getContacts(true);
		WaitFor.until(() -> {
			Contact contact = repository.getContact(id);
			return contact != null && name.equals(contact.getName());
		});
		return id;
	}
}
