package com.selmerix.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.view.BaseContentAdapter;

/** The account a new contact is saved to; tapping it offers the accounts again. */
final class AccountSection extends BaseContentAdapter implements View.OnClickListener {
	private final ContactEditActivity activity;

	AccountSection(ContactEditActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return 1;
	}

	@Override
	public View createView(int position) {
		View view = activity.inflater.inflate(R.layout.cedit_row, null);
		((TextView) view.findViewById(R.id.cedit_label)).setText(R.string.cedit_account);
		((TextView) view.findViewById(R.id.cedit_value)).setText(activity.selected == null ? "" : AccountPrefs.getAccountLabel(activity, activity.selected));
		view.setOnClickListener(this);
		return view;
	}

	public void onClick(View view) {
		ContactEditActivity.repickAccount(activity);
	}
}
