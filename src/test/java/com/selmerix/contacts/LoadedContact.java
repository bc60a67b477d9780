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

	/** Adds the contact, waits until the repository lists it and gives its id. */
	public static long add(Context context, String name, String phone) throws Exception {
		SystemProviders.addContact(context, name, phone);
		ContactRepository repository = ContactRepository.getInstance(context);
		repository.getContacts(true);
		final long[] id = { -1 };
		WaitFor.until(() -> {
			for (Object o : repository.getContacts(false)) {
				if (name.equals(((Contact) o).getName())) {
					id[0] = ((Contact) o).getId();
				}
			}
			return id[0] >= 0;
		});
		return id[0];
	}
}
