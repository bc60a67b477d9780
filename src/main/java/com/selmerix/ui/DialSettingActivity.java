package com.selmerix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;

import java.util.ArrayList;

/**
 * Item ids are 0 for vibrate, 1 for sound and 2 for quick dial.
 */
public class DialSettingActivity extends BaseSettingActivity implements
		View.OnClickListener {
	boolean vibrateOn = false;
	boolean soundOn = false;

	@Override
	public final ArrayList createItems() {
		ArrayList items = new ArrayList();
		items.add(new SettingItem());
		String[] keyboard = getResources().getStringArray(R.array.keyboard);

		SettingItem keyboardSettingHeaderItem = new SettingItem();
		keyboardSettingHeaderItem.title = getString(R.string.setting_keyboard);
		keyboardSettingHeaderItem.iconId = 182;
		items.add(keyboardSettingHeaderItem);

		SettingItem item = new SettingItem(keyboard[0], 182, 0,
				ItemType.CHECKBOX);
		item.iconVisible = false;
		items.add(item);

		item = new SettingItem(keyboard[1], 182, 1, ItemType.CHECKBOX);
		item.iconVisible = false;
		items.add(item);

		items.add(new SettingItem());

		items.add(new SettingItem(getString(R.string.quick_dial), 202, 2,
				ItemType.MORE));

		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dial_setting);
	}

	@Override
	public void onClick(View v) {
		SettingItem sItem = (SettingItem) v.getTag();
		// Flips the cached flag that bindCheckBox loaded, saves it, then rebinds so the checkbox
		// matches.
		switch (sItem.id) {
		case 0:
			if (vibrateOn) {
				vibrateOn = false;
			} else {
				vibrateOn = true;
			}
			AccountPrefs.putBoolean(this, PrefKey.KEYBOARD_VIBRATE, vibrateOn);
			refreshItems();
			break;
		case 1:
			if (soundOn) {
				soundOn = false;
			} else {
				soundOn = true;
			}
			AccountPrefs.putBoolean(this, PrefKey.KEYBOARD_SOUND, soundOn);
			refreshItems();
			break;
		case 2:
			startActivity(new Intent(this, QuickDialActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected final void bindCheckBox(CheckBox checkBox, SettingItem sItem) {
		if (checkBox == null)
			return;
		// Any id other than 0 is treated as the sound row. Both preferences default to true.
		if (sItem.id == 0) {
			vibrateOn = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_VIBRATE, true);
			checkBox.setChecked(vibrateOn);
		} else {
			soundOn = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_SOUND, true);
			checkBox.setChecked(soundOn);
		}
		checkBox.setOnCheckedChangeListener(new DialCheckListener(this, sItem));
	}
}
