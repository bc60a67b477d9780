package com.selmerix.ui;

import com.selmerix.contacts.LoginManager;
import com.selmerix.contacts.ResultCallback;
import com.selmerix.contacts.Updatable;
import com.selmerix.core.YmsConfigDialog;

/**
 * Runs after the YMS config dialog on the welcome screen: signs in, then goes on to the settings
 * screen.
 */
final class WelcomeCallback implements Updatable, ResultCallback {
	private YmsWelcomeActivity activity;
	private YmsConfigDialog dialog;

	WelcomeCallback(YmsWelcomeActivity activity, YmsConfigDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void update() {
		new LoginManager(activity, null).fetchAccount(this);
	}

	@Override
	public void onResult(int result) {
		if (result == 0)
			activity.openSettings();
	}
}
