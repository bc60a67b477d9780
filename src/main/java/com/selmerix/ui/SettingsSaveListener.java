/*
 * Writes two checkbox choices to preferences when the dialog button is pressed: slot 0 to
 * KEYBOARD_VIBRATE and slot 1 to KEYBOARD_SOUND, the same slots CheckboxZeroListener and
 * CheckboxOneListener fill.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

final class SettingsSaveListener implements DialogInterface.OnClickListener {

	private OtherSettingActivity activity;
	private boolean[] choices;
	
	SettingsSaveListener(OtherSettingActivity a, boolean[] c)
	{
		activity = a;
		choices = c;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	boolean accessA = choices[0];
    	boolean accessB = choices[1];
    	
        AccountPrefs.putBoolean(activity, PrefKey.KEYBOARD_VIBRATE, accessA);
        AccountPrefs.putBoolean(activity, PrefKey.KEYBOARD_SOUND, accessB);
    }

}
