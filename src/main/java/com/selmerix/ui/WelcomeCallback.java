package com.selmerix.ui;

import com.selmerix.contacts.Updatable;
import com.selmerix.core.YmsConfigDialog;

/**
 * Runs after the YMS config dialog on the welcome screen: goes on to the settings screen.
 */
final class WelcomeCallback implements Updatable {
	private YmsWelcomeActivity activity;
	private YmsConfigDialog dialog;

	WelcomeCallback(YmsWelcomeActivity activity, YmsConfigDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void update() {
		activity.openSettings();
	}
}
