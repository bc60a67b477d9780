package com.selmerix.sms;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.selmerix.R;
import com.selmerix.contacts.BatchInfo;
import com.selmerix.contacts.IntentFactory;
import com.selmerix.contacts.MessageStore;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.PrefKey;
import com.selmerix.ui.activity.MessageActivity;
import com.selmerix.ui.UnreadActivity;

public final class SmsNotifyManager extends BaseNotifier
{
	private static SmsNotifyManager instance;
	public static int currentState = -1;

	private final int NOTIFY_ID = 2397434;

	private int lastCount = 0;
	private long lastThreadId = 0L;
	private long latestId = 0L;
	private BatchInfo cursor = null;

	private SmsNotifyManager(Context context)
	{
		super(context);
		cursor = new BatchInfo();
	}

	public static synchronized SmsNotifyManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SmsNotifyManager(context);
		}
		return instance;
	}

	private void showNotification(String title, String desc, String text, Intent intent)
	{
		intent.putExtra("enablenotify", false);
		intent.putExtra("compname", "SmsNotifyManager");
		Notification notification = super.buildNotification(title, desc, text, intent, R.drawable.new_sms_notification);
		super.notificationManager.notify(NOTIFY_ID, notification);
	}

	final void refresh()
	{
		synchronized (this)
		{
			cursor = MessageStore.getInstance(context).getSummary(lastThreadId);

			if (lastThreadId == 0 && cursor.getDate() > 0)
			{
				latestId = cursor.getDate() - 1;
				lastThreadId = latestId;
				cursor.trimToLast();
			}

			if (cursor.getCount() > 1)
			{
				int count = cursor.getCount();
				long singleThreadId = cursor.getThreadId();
				Intent messageIntent;
				String title = context.getString(R.string.notify_unread_cnt);

				if (singleThreadId > 0)
				{
					messageIntent = IntentFactory.createIntent(context, MessageActivity.class);
					messageIntent.putExtra("thread_id", singleThreadId);
				}
				else
				{
					messageIntent = IntentFactory.createIntent(context, UnreadActivity.class);
				}

				showNotification(String.format(title, count), null, null, messageIntent);
			}
			else if (cursor.getThreadId() > 0)
			{
				BaseMessage message = cursor.getLast();
				String title = message.getDisplayName();

				String displayName = title;
				String text = message.getText();
				String tickerText = displayName + ": " + text;

				Intent intent = IntentFactory.createIntent(context, MessageActivity.class);
				intent.putExtra("thread_id", message.getThreadId());

				showNotification(title, tickerText, text, intent);
			}
			else
			{
				super.notificationManager.cancel(NOTIFY_ID);
			}
		}
	}

	public final void acknowledge()
	{
		lastThreadId = latestId;
	}

	public final void onUnreadChanged(int unreadCount, long latestLongId)
	{
		if (lastCount != unreadCount)
		{
			if (lastCount > unreadCount)
			{
				acknowledge();
			}
			lastCount = unreadCount;
			super.notificationManager.cancel(NOTIFY_ID);
		}

		latestId = latestLongId;

		if (!AccountPrefs.getBoolean(instance.context, PrefKey.SHOW_NEW_SMS_DLG_NOTIFY, true))
		{
			super.notificationManager.cancel(NOTIFY_ID);
		}
		else if (super.enabled)
		{
			super.setEnabled(false);
			new Thread(new NotifyRefreshTask(this)).start();
		}
	}
}
