/*
 * Lists ringtone entries as text rows of "contact name: ringtone name"; tapping a row hands its
 * entry to the activity's ringtone picker.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.IntentFactory;
import com.selmerix.view.BaseContentAdapter;

import java.util.ArrayList;
import java.util.List;

final class RingtoneListAdapter extends BaseContentAdapter implements View.OnClickListener {
	private RingSettingActivity activity;
	/**
	 * Entries are copied into this list at construction, so later changes to the caller's list do
	 * not show up.
	 */
	private List ringtones = new ArrayList();
	public RingtoneListAdapter(RingSettingActivity activity,List list) {
		this.activity =activity;
		this.ringtones.addAll(list);
	}

	@Override
	public final View getView(final int position) {
		IntentFactory ringtone =(IntentFactory) ringtones.get(position);
		View view = activity.inflater.inflate(R.layout.ringtone_entry, null);
		// The entry is stored as the row's tag, so onClick can find it without a position.
		view.setTag(ringtone);
		TextView textView=(TextView)view.findViewById(R.id.text);
		textView.setText(ringtone.getContact().getName()+": "+ringtone.getRingtoneName());
		textView.setTextColor(activity.presenter.getSkinResources().getColor(10));

		view.setOnClickListener(this);
		return view;
	}

	@Override
	public final int getCount() {
		return ringtones.size();
	}

	@Override
	public final void onClick(View view) {
		activity.pickRingtone((IntentFactory)view.getTag());
	}
}
