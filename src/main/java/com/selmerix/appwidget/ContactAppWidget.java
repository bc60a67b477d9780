package com.selmerix.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home-screen widget of contacts and unread messages. Its placed instances are asked to update
 * when messages change and whenever the contact list has been reloaded.
 */
public class ContactAppWidget extends AppWidgetProvider {
	private static BroadcastReceiver contactsReady;

	public static void refresh(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (manager == null) {
			return;
		}
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, ContactAppWidget.class));
		if (ids == null || ids.length == 0) {
			return;
		}
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.setClass(context, ContactAppWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		context.sendBroadcast(intent);
	}

	public static synchronized void registerListener(Context context) {
		if (contactsReady == null) {
			contactsReady = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					refresh(c);
				}
			};
			context.getApplicationContext().registerReceiver(contactsReady,
					new IntentFilter("com.selmerix.intent.contacts_ready"), Context.RECEIVER_NOT_EXPORTED);
		}
	}
}
