/*
 * Runs two periodic schedules, the sync prompt and the update check, on one handler. start creates
 * the single instance and posts the first periodic check ten seconds later, and the handler keeps
 * repeating it. scheduleCheck compares the time stored under each schedule's key with its period,
 * then either acts now or posts a delayed message that acts later.
 */
package com.selmerix.contacts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.request.RequestEngine;
import com.selmerix.request.RequestType;
import com.selmerix.sync.SyncManager;
import com.selmerix.ui.SettingActivity;
import com.selmerix.ui.SyncSettingActivity;

public final class NotificationHelper {

	Context context;
	
	private NotificationHelper(Context ctx) {
		context = ctx.getApplicationContext();
	}
	
	final void autoCheckUpdate() {
		new RequestEngine(context, false).sendRequest(RequestType.SELMERIX_AUTO_CHECKUPDATE, 128);
	}
	
	// 0 syncs right away, 1 and 2 ask the user with a notification
	void promptSyncFrequency(int frequence) {
		int stringId = 0;
		switch (frequence) {
		case 0:
			new SyncManager(context, null).setBackground(true);
			return;
		case 2:
			stringId = R.string.sync_ask_month; break;
		case 1:
			stringId = R.string.sync_ask_week; break;
		// Any other frequency value does nothing.
		default: return;
		}
		// This id is not the one showNotification treats as the update notification, so the sync
		// icon and SyncSettingActivity are used.
		NotificationHelper.showNotification(context, 9282, stringId, "com.selmerix.action.setting1");
	}
	
	// sendId 0 schedules the sync prompt, any other value the update check
	final void scheduleCheck(int sendId, int frequence, long delay) {
		boolean schedule = true;
		long next = 0;
		long lastSync = AccountPrefs.getLong(context, sendId == 0 ? PrefKey.SYNC_LASTEST : PrefKey.UPDATE_LASTEST);
		long syncTime = System.currentTimeMillis();
		// next = elapsed − delay: with a three-day delay and a last run one day ago, next is minus
		// two days, so the message below is posted to fire in two days.
		long elapel = syncTime - lastSync;
		
		if ((next = elapel - delay) >= 0) {
			// A zero timestamp means the schedule never ran; elapsed is then the whole current
			// time, so instead of acting at once the full delay is scheduled from now.
			if (lastSync != 0) {
				if (sendId == 0) {
					promptSyncFrequency(frequence);
				}
				else {
					autoCheckUpdate();
				}
				schedule = false;
			}
			else {
				schedule = true;
				next = 0-delay;
			}
			// Once the period is reached, now is stored as the last run, whether the action ran or
			// was only scheduled.
			AccountPrefs.putLong(context, sendId == 0 ? PrefKey.SYNC_LASTEST : PrefKey.UPDATE_LASTEST, syncTime);
		}
		if (schedule) {
			// A pending message of the same kind is dropped first, so only one remains; its what
			// is sendId and its obj the frequency.
			handler.removeMessages(sendId);
			Message msg = handler.obtainMessage(sendId, frequence);
			handler.sendMessageDelayed(msg, 0-next);
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the instance,
	 * which is the thread calling start.
	 */
	NotificationHelperHandler handler = new NotificationHelperHandler(this);
	
	private static NotificationHelper instance = null;
	
	public static void start(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
			// Later calls to start do nothing, so the first context is the one kept.
			instance.handler.sendEmptyMessageDelayed(2, 10*1000);
		}
	}
	
	/** Null until start has run. */
	public static NotificationHelper getInstance() {
		return instance;
	}

	/**
	 * Runs the periodic check of the sync and update schedules now; the next one follows 15
	 * minutes later.
	 */
	public final void sync() {
		handler.removeMessages(2);
		handler.sendEmptyMessage(2);
	}

	public static void showNotification(Context context, int notificationId, int stringId, String action) {
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String message = context.getString(stringId);
		// Only this id gets the update icon and opens SettingActivity.
		boolean update = (notificationId == 2847);
		notification.icon = update ? R.drawable.notification_icon_update : R.drawable.notification_icon_sync;
		notification.tickerText = message;
		Intent intent = update ? IntentFactory.createIntent(context, SettingActivity.class) : IntentFactory.createIntent(context, SyncSettingActivity.class);
		intent.setAction(action);
		PendingIntent operation = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(context, context.getString(R.string.app_name), message, operation);
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the shown notification, and FLAG_AUTO_CANCEL
		// clears it when tapped.
		manager.notify(notificationId, notification);
	}
}
