/*
 * Contact screens listen to the shared contact repository while visible: each onResume re-applies
 * orientation and adds the listener, and onStop removes it.
 */
package com.selmerix.ui;

import com.selmerix.contacts.ContactListener;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.sms.SmsDialogManager;

public abstract class ContactActivity extends BaseActivity implements ContactListener {
	protected ContactRepository contactManager;

	@Override
	protected void onResume() {
		super.onResume();
		SmsDialogManager.setEnabled(true);
		applyOrientation(getResources().getConfiguration());
		contactManager = ContactRepository.getInstance(this);
		contactManager.addListener(this);
	}

	@Override
	protected void onStop() {
		// Null when onStop comes before any onResume.
		if (contactManager != null)
			contactManager.removeListener(this);
		super.onStop();
	}
}
