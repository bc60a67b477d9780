/*
 * On confirming the sort dialog, saves the sortChoice picked earlier to account preferences,
 * applies the matching sort order and reloads the list.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

final class ContactSortOrderListener implements DialogInterface.OnClickListener {
	private ContactListActivity activity;
	ContactSortOrderListener(ContactListActivity activity) {
	  this.activity=activity;	  
  }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AccountPrefs.putInt(activity , PrefKey.CONTACT_SORT_ORDER, activity.sortChoice);
		// Only choices 0, 1 and 2 apply a sort; any other value is still saved, but no sort is
		// applied.
		switch(activity.sortChoice){
			case 0:
				ContactListActivity.applySortOrder(activity, 0);
				break;
			case 1:
				ContactListActivity.applySortOrder(activity, 1);
				break;
			case 2:
				ContactListActivity.applySortOrder(activity, 2);
				break;
		}
		// The adapter is handed the activity's contacts before the reload so the rows show the new
		// order.
		activity.adapter.setItems(activity.contacts);
		activity.reloadList(false);
	}
}
