/*
 * On a yes answer, logs out, stops the client service if an instance exists, and rebuilds the
 * setting groups so the screen shows the new login state; a no answer changes nothing.
 */
package com.selmerix.ui;

import com.selmerix.util.BooleanClickListener;
import com.selmerix.yms.YmsClient;

final class SettingToggleCallback extends BooleanClickListener {
	private SettingActivity activity;
	SettingToggleCallback(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onConfirm(boolean yesNo) {
		if (yesNo) {
			activity.loginManager.logout();
			YmsClient ympClient = YmsClient.getInstance();
			if (ympClient != null) {
				ympClient.stopService();
			}
			activity.buildSettingGroups();
		}
	}
}
