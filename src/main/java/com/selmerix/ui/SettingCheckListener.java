package com.selmerix.ui;

import android.widget.CompoundButton;

/**
 * Checkbox of a ContactSettingActivity row: checking or unchecking it acts as a tap on the row.
 */
final class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {
	private ContactSettingActivity activity;
	private SettingEntry entry;

	SettingCheckListener(ContactSettingActivity activity, SettingEntry entry) {
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// onClick reads the entry from the tag of the view it is given.
		buttonView.setTag(entry);
		activity.onClick(buttonView);
	}
}
