package com.selmerix.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a contact row tap of the search results to the activity by position only, or ticks it
 * while marking.
 */
final class ContactItemClickListener implements AdapterView.OnItemClickListener {
	
	private ContactListActivity activity;
	ContactItemClickListener(ContactListActivity activity) { this.activity = activity;}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// While marking, a tap ticks the row as it does outside search.
		if (activity.selectMode) {
			new ContactListItemClickListener(activity).onItemClick(parent, view, position, id);
		} else {
			activity.onContactClick(position);
		}
	}

}
