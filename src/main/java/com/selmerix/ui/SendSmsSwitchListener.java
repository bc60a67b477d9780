/*
 * Persists the switch state under SEND_SMS_WHEN_YMS_OFFLINE using the button's own context, then
 * has the settings activity refresh its views so they match the stored value.
 */
package com.selmerix.ui;

import android.widget.CompoundButton;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

final class SendSmsSwitchListener implements CompoundButton.OnCheckedChangeListener {

	private YmsSettingActivity activity;
	
	SendSmsSwitchListener(YmsSettingActivity a)
	{
		activity = a;
	}
	
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        AccountPrefs.putBoolean(buttonView.getContext(), PrefKey.SEND_SMS_WHEN_YMS_OFFLINE, isChecked);
        activity.updateViews();
    }
}
