/*
 * Settings page with two rows, one opening the SMS settings screen and one the ring settings
 * screen, chosen in onClick by the index kept in each row's tag.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseSettingActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selmerix.R;

import java.util.ArrayList;

public class ProptSettingActivity extends BaseSettingActivity implements
		View.OnClickListener {

	@Override
	public final ArrayList buildItems() {
		ArrayList list = new ArrayList();
		list.add(new SettingItem());
		list.add(new SettingItem(getString(R.string.sms_setting_title),
						209, 0, ItemType.MORE));
		list.add(new SettingItem());
		list.add(new SettingItem(getString(R.string.ring_setting_title),
				209, 1, ItemType.MORE));
		return list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_propt);
	}

	@Override
	public void onClick(View v) {
		SettingItem item = (SettingItem) v.getTag();
		// Both rows use the same icon id, so only the tagged index tells them apart.
		if (item.index == 0) {
			startActivity(new Intent(this, SmsSettingActivity.class));
		} else if (item.index == 1) {
			startActivity(new Intent(this, RingSettingActivity.class));
		}
	}
}
