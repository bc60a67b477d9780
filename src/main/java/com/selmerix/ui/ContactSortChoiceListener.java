/*
 * Stores the tapped option of the sort choice dialog in the activity's sortChoice without applying
 * it; ContactSortOrderListener saves and applies it later.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class ContactSortChoiceListener implements DialogInterface.OnClickListener {
	private ContactListActivity activity;
	ContactSortChoiceListener(ContactListActivity activity) {
	  this.activity=activity;	  
  }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.sortChoice=which;
	}
}
