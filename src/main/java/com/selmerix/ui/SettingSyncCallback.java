/*
 * When account selection succeeds, puts a new sync manager for the setting activity into
 * background mode; the base callback gets the result either way, after that.
 */
package com.selmerix.ui;

import com.selmerix.sync.SyncManager;
import com.selmerix.data.AccountSelectCallback;

final class SettingSyncCallback extends AccountSelectCallback {
	private SettingActivity activity;
	SettingSyncCallback(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onAccountSelected(boolean succ) {
		if (succ) {
			new SyncManager(activity, activity).setBackground(true);
		}
		super.onAccountSelected(succ);
	}
}
