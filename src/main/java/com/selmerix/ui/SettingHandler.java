/*
 * Runs setting-screen work from messages: what 0 rebuilds the setting groups and what 1 starts an
 * update check through a new request engine built with true; other codes are ignored.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

import com.selmerix.request.RequestEngine;

final class SettingHandler extends Handler {
	private SettingActivity activity;
	SettingHandler(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.buildSettingGroups();
			break;
		case 1:
			new RequestEngine(activity,
					true).checkUpdate();
			break;
		default:
			break;
		}
	}
}
