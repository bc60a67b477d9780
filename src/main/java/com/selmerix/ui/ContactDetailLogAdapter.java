/*
 * Supplies a one-row list showing the call count of the contact the detail activity displays;
 * tapping that row opens LogByContactActivity for the same contact.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.ui.activity.LogByContactActivity;
import com.selmerix.view.BaseContentAdapter;

final class ContactDetailLogAdapter extends BaseContentAdapter implements View.OnClickListener {
	private ContactDetailActivity activity;

	ContactDetailLogAdapter(final ContactDetailActivity activity) {
		super();
		this.activity=activity;
	}

	@Override
	public final View getView(final int position) {
		Contact c = activity.contactManager
				.getContact(activity.contactId);
		// Count stays 0 when the manager returns no contact for the id.
		int count = 0;
		if (c != null) {
			count = c.getCallCount();
		}
		View view = activity.inflater.inflate(
				R.layout.contact_detail_log, null);
		TextView textview = (TextView) view
				.findViewById(R.id.dt_call_count);
		textview.setText(String.valueOf(count));
		// The adapter is its own click handler and reads contactId when the click happens rather
		// than from the row.
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public final int getCount() {
		return 1;
	}

	@Override
	public final void onClick(View view) {
			Intent i = new Intent(activity,
					LogByContactActivity.class);
			// The contact id is passed to the log screen under the "cid" extra.
			i.putExtra("cid", activity.contactId);
			activity.startActivity(i);
		
	}
}
