/*
 * Backs the multi-number picker built by CallHelper.pickPhones, where each row is a StringPair
 * name and number with a checkbox. Ticks are kept in a parallel checkedStates array: a tap flips a
 * row, and bindView restores the state when a view is reused. On OK the ticked rows are collected
 * in list order and reported to the owning CallHelper, numbers first and then entries.
 */
package com.selmerix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.StringPair;
import com.selmerix.view.ItemAdapter;

import java.util.ArrayList;

/**
 * 手机联系人选择适配器封装。
 * 
 *
 */
final class PhoneSelectAdapter extends ItemAdapter implements
		DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Indexed like items and sized once in the constructor, so the item list must not change size
	 * afterwards.
	 */
	private boolean checkedStates[];
	private CallHelper owner;

	public PhoneSelectAdapter(CallHelper owner, Context context, int resource,
			ArrayList items) {
		super(context, resource, items);
		this.owner = owner;
		checkedStates = new boolean[items.size()];
	}

	@Override
	public final void bindView(Object item, int position, View view) {
		StringPair record = (StringPair) item;
		((TextView) view.findViewById(R.id.ps_displayname))
				.setText(record.first);
		((TextView) view.findViewById(R.id.ps_number)).setText(record.second);
		((CheckBox) view.findViewById(R.id.ps_checkbox))
				.setChecked(checkedStates[position]);
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
		ArrayList numbers = new ArrayList();
		ArrayList entries = new ArrayList();

		for (int i = 0; i < items.size(); ++i) {
			if (checkedStates[i]) {
				numbers.add(((StringPair) items.get(i)).second);
				entries.add(items.get(i));
			}
		}
		owner.notifyNumbersSelected(numbers);
		owner.notifyEntriesSelected(entries);
	}

	public final void onItemClick(AdapterView adapterview, View view, int position,
			long id) {
		checkedStates[position] = !checkedStates[position];
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.ps_checkbox);
		checkbox.setChecked(checkedStates[position]);
	}

}
