/*
 * Leaves search mode in the contact list activity when the attached view is clicked.
 */
package com.selmerix.ui;

import android.view.View;

final class ContactSearchClickListener implements View.OnClickListener {
	private ContactListActivity activity;
	ContactSearchClickListener(ContactListActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View v) {
    	activity.setSearchMode(false);
    }
}
