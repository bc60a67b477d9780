package com.selmerix.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

public class BaseNotifier
{
	public Context context = null;
	public NotificationManager notificationManager = null;
	public boolean enabled = false;

	protected BaseNotifier(Context context)
	{
		this.context = context.getApplicationContext();
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public final Notification buildNotification(String title, String tickerText, String text, Intent intent, int iconResId)
	{
		Notification notification = new Notification();
		notification.icon = iconResId;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.sound = Uri.EMPTY;
		notification.vibrate = new long[0];
		notification.when = System.currentTimeMillis();
		notification.tickerText = tickerText;

		// The light of the SMS settings.
		if (AccountPrefs.getBoolean(this.context, PrefKey.SHOW_NEW_SMS_DLG_LED, false)) {
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 500;
		notification.ledOffMS = 2000;
		notification.sound = null;

		PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = pendingIntent;
		notification.setLatestEventInfo(this.context, title, text, notification.contentIntent);

		return notification;
	}

	public final synchronized void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
