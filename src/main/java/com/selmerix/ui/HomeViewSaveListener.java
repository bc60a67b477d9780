/*
 * Saves the home-view choice held in slot 0 of the selection array, whichever button was pressed.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

final class HomeViewSaveListener implements DialogInterface.OnClickListener {

	private OtherSettingActivity activity;
	private int[] selection;
	
	HomeViewSaveListener(OtherSettingActivity activity, int[] selection)
	{
		this.activity = activity;
		this.selection = selection;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	AccountPrefs.putInt(activity, PrefKey.HOME_VIEW, selection[0]);
    	// Rebuilt after the write so the settings list shows the newly stored value.
    	activity.buildSettingGroups();
    }
}
