package com.selmerix.ui;

import android.widget.CompoundButton;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

/**
 * Saves a keypad checkbox of DialSettingActivity: row 0 is vibrate, any other row is sound.
 */
final class DialCheckListener implements CompoundButton.OnCheckedChangeListener {

	private DialSettingActivity activity;
	private SettingEntry entry;

	DialCheckListener(DialSettingActivity activity, SettingEntry entry) {
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (entry.index == 0) {
			activity.vibrateOn = isChecked;
			AccountPrefs.putBoolean(activity, PrefKey.KEYBOARD_VIBRATE, isChecked);
		} else {
			activity.soundOn = isChecked;
			AccountPrefs.putBoolean(activity, PrefKey.KEYBOARD_SOUND, isChecked);
		}
	}
}
