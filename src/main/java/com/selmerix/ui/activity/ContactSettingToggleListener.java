package com.selmerix.ui.activity;

import android.content.Context;
import android.widget.CompoundButton;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.ui.SettingEntry;

/**
 * Stores a boolean setting toggled in the SMS settings screen and reloads
 * the settings of the parent activity. The key is looked up in `prefKeys`
 * by the entry's index.
 */
final class ContactSettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    private SmsSettingActivity activity;
    /**
     * The entry's `index` selects its preference key, so it must be a valid index into `prefKeys`.
     */
    private SettingEntry setting;

    ContactSettingToggleListener(SmsSettingActivity activity, SettingEntry setting) {
        this.activity = activity;
        this.setting = setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefKey pk = (PrefKey) activity.prefKeys.get(setting.index);
        Context context = buttonView.getContext();
        // The value is stored as soon as it is toggled, before the settings list reloads.
        AccountPrefs.putBoolean(context, pk, isChecked);
        activity.reloadSettings();
    }
}
