/*
 * Builds a two-row settings screen and opens a sub-screen for the tapped row. loadSettings
 * supplies the rows, and onClick reads the entry stored as the view's tag and starts the SMS or
 * ring setting activity by its index.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selmerix.R;
import com.selmerix.ui.activity.SmsSettingActivity;

import java.util.ArrayList;

public class ProptSettingActivity extends BaseSettingActivity implements View.OnClickListener {
	@Override
	public final ArrayList loadSettings() {
		ArrayList list = new ArrayList();
		list.add(new SettingEntry());
		list.add(new SettingEntry(getString(R.string.sms_setting_title),
				167, 0, EntryType.MORE));
		list.add(new SettingEntry());
		list.add(new SettingEntry(getString(R.string.ring_setting_title),
				167, 1, EntryType.MORE));
		return list;
	}

	@Override
	public void onClick(View v) {
		SettingEntry item = (SettingEntry) v.getTag();
		// Indices 0 and 1 match the ones given in loadSettings; any other index does nothing.
		if (item.index == 0)
			startActivity(new Intent(this, SmsSettingActivity.class));
		else if (item.index == 1)
			startActivity(new Intent(this, RingSettingActivity.class));
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setTitle(R.string.setting_propt);
	}
}
