/*
 * Turns the messaging client on or off from a switch: off disables auto-login and stops any
 * running instance, on starts login if the user is verified, and otherwise opens a
 * register-or-login dialog.
 */
package com.selmerix.ui;

import android.content.Context;
import android.widget.CompoundButton;

import com.selmerix.contacts.LoginManager;
import com.selmerix.yms.YmsClient;

final class YmsSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final YmsSettingActivity activity;
	
	YmsSwitchListener(YmsSettingActivity a)
	{
		activity = a;
	}
	
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        Context context = buttonView.getContext();
        if(!isChecked)
        {
            YmsClient.setAutoLogin(context, false);
            if(YmsClient.getInstance() != null)
                YmsClient.getInstance().stopService();
        } else
        if(LoginManager.isVerified(context))
        {
            YmsClient.setAutoLogin(context, true);
            activity.startLogin(context);
        } else
        {
            LoginManager loginManagerHelper = new LoginManager(context, null);
            loginManagerHelper.showRegisterOrLoginDialog(new SyncCallback(this, loginManagerHelper, context));
            // Unchecking fires this listener again with isChecked false, so auto-login is also
            // turned off and any running instance is stopped.
            buttonView.setChecked(false);
        }
    }
}
