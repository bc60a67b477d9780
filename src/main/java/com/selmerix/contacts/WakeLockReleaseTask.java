package com.selmerix.contacts;

import com.selmerix.sms.SettingClickListener;

import java.util.TimerTask;

final class WakeLockReleaseTask extends TimerTask {
	@Override
	public final void run() {
		SettingClickListener.releaseWakeLock();
		cancel();
	}
}
