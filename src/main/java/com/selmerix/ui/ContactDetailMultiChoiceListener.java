/*
 * Collects the ids of the groups whose flag is set in the states array and saves them as the
 * contact's whole group list, then reloads the detail screen.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.FlaggedContact;

import java.util.ArrayList;
import java.util.List;

final class ContactDetailMultiChoiceListener implements DialogInterface.OnClickListener {

	ContactDetailMultiChoiceListener(ContactDetailActivity activity, boolean states[], List groups) {
		this.activity = activity;
		checkedItems = states;
		this.groups = groups;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The flags are read at click time, and index i in checkedItems must match index i in
		// groups. If nothing is checked, an empty list is sent, which clears every group.
		ArrayList groupIds = new ArrayList();
		for (int i = 0; i < checkedItems.length; i++) {
			if (checkedItems[i]) {
				FlaggedContact group = (FlaggedContact) groups.get(i);
				groupIds.add(Long.valueOf(group.getId()));
			}
		}

		activity.contactManager.setContactGroups(activity.contactId, groupIds);
		activity.reloadContact();
	}

	private ContactDetailActivity activity;
	private boolean checkedItems[];
	private List groups;
}
