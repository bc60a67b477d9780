/*
 * Builds six checkbox rows from parallel arrays of titles and preference keys, and reads and
 * writes each row's boolean through AccountPrefs. loadSettings fills prefKeys in the same order as
 * the rows' indices, so it must run before any row is bound. onCheckChanged uses that index to
 * pick the key and the default, and onClick toggles the checkbox of the tapped row.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseSettingActivity;
import com.selmerix.ui.EntryType;
import com.selmerix.ui.SettingEntry;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.ui.view.ActivityContentView;

import java.util.ArrayList;

/**
 * Shows the settings page as this activity's content: the switches for new-SMS popup,
 * its detail, notification, sound, vibration and light. Each row's index selects its key in
 * prefKeys.
 */
public class SmsSettingActivity extends BaseSettingActivity  implements ActivityContentView {
	final ArrayList prefKeys = new ArrayList();

	/**
	 * Defaults are indexed like prefKeys; only the third entry, the notify switch, defaults to on.
	 */
	private final boolean[] defaults = { false, false, true, false, false, false };

    @Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		applyTitleStyle(R.string.sms_setting_title);
	   

    };

	@Override
	protected ArrayList loadSettings() {
		int[] titles = { R.string.sms_setting_popup, R.string.sms_setting_popup_detail,
				R.string.sms_setting_notify, R.string.sms_setting_sound,
				R.string.sms_setting_vibrate, R.string.sms_setting_led };
		PrefKey[] keys = { PrefKey.SHOW_NEW_SMS_DLG, PrefKey.SHOW_NEW_SMS_DLG_DETAIL,
				PrefKey.SHOW_NEW_SMS_DLG_NOTIFY, PrefKey.SHOW_NEW_SMS_DLG_SOUND,
				PrefKey.SHOW_NEW_SMS_DLG_VIBERATE, PrefKey.SHOW_NEW_SMS_DLG_LED };
		prefKeys.clear();
		ArrayList list = new ArrayList();
		for (int i = 0; i < keys.length; i++) {
			// An extra entry, built with the no-argument constructor, goes in before the row at
			// index 2. The list then holds 7 entries while prefKeys holds 6, so rows are matched
			// by the index given to each entry, not by list position.
			if (i == 2) {
				list.add(new SettingEntry());
			}
			prefKeys.add(keys[i]);
			list.add(new SettingEntry(getString(titles[i]), 0, i, EntryType.CHECKBOX));
		}
		return list;
	}

	@Override
	protected void onCheckChanged(CheckBox cb, SettingEntry data) {
		// The listener is detached while the stored value is applied, so setChecked does not
		// trigger the toggle listener; it is attached again afterwards.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(AccountPrefs.getBoolean(this, (PrefKey) prefKeys.get(data.index),
				defaults[data.index]));
		cb.setOnCheckedChangeListener(new ContactSettingToggleListener(this, data));
	}

	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.setting_checkbox);
		// Only a row with a visible checkbox toggles; other rows ignore the click.
		if (cb != null && cb.getVisibility() == View.VISIBLE) {
			cb.toggle();
		}
	}

	final void reloadSettings() {
		// Rebuilds the setting groups through the base class so every row is bound again.
		buildSettingGroups();
	}
}
