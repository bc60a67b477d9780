/*
 * Runs NotificationHelper's schedules on the handler's thread. The periodic check queues its own
 * next run and turns each stored frequency into a period for scheduleCheck. The delayed messages
 * that scheduleCheck posts store the current time and then act.
 */
package com.selmerix.contacts;

import android.os.Handler;
import android.os.Message;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.util.TimeFormatter;

final class NotificationHelperHandler extends Handler {
	private NotificationHelper owner;
	
	NotificationHelperHandler(NotificationHelper owner) {
		this.owner = owner;
	}

	// 0: sync prompt, 1: update check, 2: periodic check of both schedules
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The time is stored before acting, so the next periodic check measures the period
			// from now.
			AccountPrefs.putLong(owner.context, PrefKey.SYNC_LASTEST, System.currentTimeMillis());
			owner.promptSyncFrequency((Integer)msg.obj);
			break;
		case 1:
			AccountPrefs.putLong(owner.context, PrefKey.UPDATE_LASTEST, System.currentTimeMillis());
			owner.autoCheckUpdate();
			break;
		case 2:
			String ex = "check update " + TimeFormatter.formatTimestamp(owner.context, TimeFormatter.toDate(System.currentTimeMillis()));
			// Posted first, so every periodic check queues the next one 15 minutes later.
			owner.handler.sendEmptyMessageDelayed(2, 15*60*1000);
			// frequency: 0 = three days, 1 = a week, 2 = a month, 3 = no scheduled sync
			int frequence = AccountPrefs.getInt(owner.context, PrefKey.SYNC_FRENQUENCE, 0);
			long delay = 0;
			switch (frequence) {
			case 1:
				// Seven days is 604,800,000 ms, inside int range, while 30 days is 2,592,000,000
				// ms and needs the 30L literal.
				delay = 7*24*3600*1000; AccountPrefs.getLong(owner.context, PrefKey.SYNC_LASTEST);
				owner.scheduleCheck(0, frequence, delay);
				break;
			case 2:
				delay = 30L*24*3600*1000; AccountPrefs.getLong(owner.context, PrefKey.SYNC_LASTEST);
				owner.scheduleCheck(0, frequence, delay);
				break;
			case 3:
				// Only the time is stored, so switching back to a period later counts from the
				// latest check.
				AccountPrefs.putLong(owner.context, PrefKey.SYNC_LASTEST, System.currentTimeMillis());
				break;
			case 0:
				delay = 3*24*3600*1000; AccountPrefs.getLong(owner.context, PrefKey.SYNC_LASTEST);
				owner.scheduleCheck(0, frequence, delay);
				break;
			default: break;
			}
			// Update frequencies map to the same three periods, and any other value schedules
			// nothing.
			frequence = AccountPrefs.getInt(owner.context, PrefKey.UPDATE_FRENQUENCE, 0);
			switch (frequence) {
			case 0:
				delay = 3*24*3600*1000; AccountPrefs.getLong(owner.context, PrefKey.UPDATE_LASTEST);
				owner.scheduleCheck(1, frequence, delay);
				break;
			case 1:
				delay = 7*24*3600*1000; AccountPrefs.getLong(owner.context, PrefKey.UPDATE_LASTEST);
				owner.scheduleCheck(1, frequence, delay);
				break;
			case 2:
				delay = 30L*24*3600*1000; AccountPrefs.getLong(owner.context, PrefKey.UPDATE_LASTEST);
				owner.scheduleCheck(1, frequence, delay);
				break;
			default:
				break;
			}
			break;
		default: break;
		}
	}
}
