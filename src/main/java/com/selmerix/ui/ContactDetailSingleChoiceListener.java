/*
 * Dialog handler that saves the phone at activity.primaryPhoneIndex through setPrimary for the
 * shown contact, passes the overwrite flag through, then reloads the detail screen. The index
 * comes from the activity, not from the clicked position.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class ContactDetailSingleChoiceListener implements DialogInterface.OnClickListener {

	ContactDetailSingleChoiceListener(ContactDetailActivity activity, String[] items, boolean sync) {
		this.activity = activity;
		this.items = items;
		overwrite = sync;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String phone = "";
		// Bounds check: with 3 items, index 1 saves items[1], while index 3 or -1 saves an empty
		// string.
		if (activity.primaryPhoneIndex <= items.length - 1 && activity.primaryPhoneIndex >= 0)
			phone = items[activity.primaryPhoneIndex];
		activity.contactManager.setPrimary(activity.contactData.getId(), phone, overwrite);
		activity.reloadContact();
	}

	private ContactDetailActivity activity;
	private boolean overwrite;
	private String items[];
}
