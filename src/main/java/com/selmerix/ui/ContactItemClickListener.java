package com.selmerix.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a contact row tap to the activity by position only; the row id is not used.
 */
final class ContactItemClickListener implements AdapterView.OnItemClickListener {
	
	private ContactListActivity activity;
	ContactItemClickListener(ContactListActivity activity) { this.activity = activity;}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.onContactClick(position);
	}

}
