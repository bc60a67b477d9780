/*
 * Saves the first checkbox of the display mode dialog as the display mode preference, derives
 * hasPhone from it and reloads the contacts.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

final class DisplayModeListener implements DialogInterface.OnClickListener {

	private boolean[] checked ;
	private ContactListActivity activity;

	DisplayModeListener(ContactListActivity activity,final boolean[] checked ) {
		this.activity=activity;
		this.checked=checked;
	}

	@Override
	public final void onClick(final DialogInterface dialog,final int which) {
		AccountPrefs.putBoolean(activity,
					PrefKey.DISPLAY_MODE, checked[0]);
		// The flag is inverted, e.g. checked[0] true saves true and sets hasPhone to false.
		activity.hasPhone = !checked[0];
		activity.reloadContacts(true);

	}
}
