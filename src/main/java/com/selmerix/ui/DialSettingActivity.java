/*
 * Dial settings screen. loadSettings lists keyboard vibrate and sound checkboxes at indexes 0 and
 * 1 and a quick dial entry at index 2. onCheckChanged loads each flag from preferences into a
 * field, defaulting to true, and onClick flips that field, saves it and rebuilds the rows.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.ui.activity.QuickDialActivity;

import java.util.ArrayList;

public class DialSettingActivity extends BaseSettingActivity implements
		View.OnClickListener {
	/**
	 * Set by onCheckChanged when the row is bound. Until then they are false, so a flip would
	 * store true.
	 */
	boolean vibrateOn = false;
	boolean soundOn = false;

	@Override
	public final ArrayList loadSettings() {
		ArrayList items = new ArrayList();
		items.add(new SettingEntry());
		// The keyboard array needs at least two entries, for indexes 0 and 1.
		String[] keyboard = getResources().getStringArray(R.array.keyboard);

		SettingEntry keyboardSettingHeaderItem = new SettingEntry();
		keyboardSettingHeaderItem.title = getString(R.string.setting_keyboard);
		keyboardSettingHeaderItem.value = 182;
		items.add(keyboardSettingHeaderItem);

		SettingEntry item = new SettingEntry(keyboard[0], 182, 0,
				EntryType.CHECKBOX);
		items.add(item);

		item = new SettingEntry(keyboard[1], 182, 1, EntryType.CHECKBOX);
		items.add(item);

		items.add(new SettingEntry());

		items.add(new SettingEntry(getString(R.string.quick_dial), 202, 2,
				EntryType.MORE));

		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dial_setting);
	}

	@Override
	public void onClick(View v) {
		SettingEntry sItem = (SettingEntry) v.getTag();
		// Flips the cached flag that onCheckChanged loaded, saves it, then rebinds so the checkbox
		// matches.
		switch (sItem.index) {
		case 0:
			if (vibrateOn) {
				vibrateOn = false;
			} else {
				vibrateOn = true;
			}
			AccountPrefs.putBoolean(this, PrefKey.KEYBOARD_VIBRATE, vibrateOn);
			buildSettingGroups();
			break;
		case 1:
			if (soundOn) {
				soundOn = false;
			} else {
				soundOn = true;
			}
			AccountPrefs.putBoolean(this, PrefKey.KEYBOARD_SOUND, soundOn);
			buildSettingGroups();
			break;
		case 2:
			startActivity(new Intent(this, QuickDialActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onCheckChanged(CheckBox checkBox, SettingEntry sItem) {
		if (checkBox == null)
			return;
		if (sItem.index == 0) {
			vibrateOn = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_VIBRATE, true);
			checkBox.setChecked(vibrateOn);
		} else {
			soundOn = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_SOUND, true);
			checkBox.setChecked(soundOn);
		}
		// Attached after setChecked, so loading the stored value does not fire the listener.
		checkBox.setOnCheckedChangeListener(new DialCheckListener(this, sItem));
	}
}
