/*
 * Filters the contact list with the whole search text after each edit; the two other callbacks are
 * empty, so filtering runs once per change, on the updated text.
 */
package com.selmerix.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactSearchWatcher implements TextWatcher {
	
	private ContactListActivity activity;
	ContactSearchWatcher(ContactListActivity activity) { this.activity = activity; }

	@Override
	public void afterTextChanged(Editable s) {
		activity.filterContacts(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		
	}
}
