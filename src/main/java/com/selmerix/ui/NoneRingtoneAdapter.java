/*
 * Adapter with a single row that shows the "none" ringtone choice for RingSettingActivity. The
 * text uses theme color 10, and the row's setting_more view is hidden.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.view.BaseContentAdapter;

final class NoneRingtoneAdapter extends BaseContentAdapter {

	NoneRingtoneAdapter(RingSettingActivity activity) {
		owner = activity;
	}

	@Override
	public final View createView(int position) {
		View view = owner.inflater.inflate(R.layout.ringtone_entry, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(R.string.ring_none_group);
		textView.setTextColor(owner.presenter.getSkinResources().getColor(10));
		// setting_more takes no space.
		view.findViewById(R.id.setting_more).setVisibility(View.GONE);
		return view;
	}

	@Override
	public final int getCount() {
		// Always exactly one row, whatever the data.
		return 1;
	}

	private RingSettingActivity owner;
}
