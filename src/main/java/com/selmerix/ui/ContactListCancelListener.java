/*
 * When the dialog is cancelled, calls cancel on the activity's contact manager and then redraws
 * the list adapter.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class ContactListCancelListener implements DialogInterface.OnCancelListener {
	private ContactListActivity activity;
	ContactListCancelListener(ContactListActivity activity) {
	  this.activity=activity;	  
  }
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.contactManager.cancel();
		activity.adapter.notifyDataSetChanged();
	}
}
