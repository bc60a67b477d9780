package com.selmerix.sms;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.selmerix.contacts.MessageStore;
import com.selmerix.data.SmsMessage;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SimInfo;
import com.selmerix.yms.connection.HeartbeatMonitor;

import java.util.ArrayList;

final class SmsSendWorker implements Runnable
{
	private SmsSender sender;
	private int retries;

	SmsSendWorker(SmsSender smsSender)
	{
		this.sender = smsSender;
		this.retries = 3;
	}

	private Cursor queryPendingSms(ContentResolver contentResolver)
	{
		Cursor cursor = null;
		if (retries > 0)
		{
			try
			{
				String selection = "type='6'";
				String[] projection = new String[] {
					"_id",
					"address",
					"body",
					SimInfo.modeColumn()
				};
				cursor = contentResolver.query(SmsMessage.SMS_URI, projection, selection, null, "_id ASC limit 1");

				if (cursor != null)
					retries = 3;
			}
			catch (Exception e)
			{
				cursor = null;
				--retries;
			}
		}
		return cursor;
	}

	private static Cursor queryFallbackSms(ContentResolver contentResolver)
	{
		Cursor cursor = null;
		try
		{
			String selection = "type='6'";
			String[] projection = new String[] {
				"_id",
				"address",
				"body"
			};
			cursor = contentResolver.query(SmsMessage.SMS_URI, projection, selection, null, "_id ASC limit 1");
		}
		catch (Exception e)
		{
		}
		return cursor;
 	}

	@Override
	public void run()
	{
		this.sender.running = true;
		int waitTimeout = SmsSender.maxWaitMs;

		while (this.sender.running)
		{
			this.sender.sending = true;

			ContentResolver contentResolver = sender.context.getContentResolver();
			Cursor cursor = queryPendingSms(contentResolver);

			String simMode = null;
			if (cursor == null)
			{
				cursor = queryFallbackSms(contentResolver);
			}
			else
			{
				if (cursor.moveToFirst())
				{
					simMode = cursor.getString(3);
				}
			}

			if (cursor != null)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(this.sender.senderThread);
				sb.append(",(id = ");
				sb.append(this.sender.senderThread.getId());
				sb.append(") trying send sms ");
				sb.append(cursor.getCount());

				boolean cursorMoved = cursor.moveToFirst();
				if (cursorMoved)
				{
					waitTimeout = SmsSender.maxWaitMs;
					try {
						long id = cursor.getLong(0);
						String address = cursor.getString(1);
						String body = cursor.getString(2);

						sb = new StringBuilder();
						sb.append("send message (id = ");
						sb.append(id);
						sb.append("): ");
						sb.append(body);
						sb.append(" to ");
						sb.append(address);

						if (CommonUtils.isInvalidPhoneNumber(address))
						{
							throw new Exception("wrong address");
						}

						boolean bIdentical = false;
						if (this.sender.currentSmsId == id)
						{
							this.sender.retryCount++;
							bIdentical = true;
						}
						else
						{
							this.sender.retryCount = 0;
							this.sender.currentSmsId = id;
						}

						// A message that keeps coming back is given up after three attempts
						if (!bIdentical || this.sender.retryCount < 3)
						{
							ArrayList<String> smsTexts = MessageStore.divideText(body);

							ArrayList<PendingIntent> sentList = new ArrayList<PendingIntent>();
							ArrayList<PendingIntent> delList = new ArrayList<PendingIntent>();
							int totalParts = smsTexts.size();

							for (int i = 0; i < totalParts; i++)
							{
								Intent sentIntent = new Intent("SENT");
								sentIntent.putExtra("smsid", id);
								sentIntent.putExtra("smstext", smsTexts.get(i));
								sentIntent.putExtra("pid", i + 1);
								sentIntent.putExtra("ptotal", totalParts);

								Intent deliverIntent = new Intent("DELIVERED");
								deliverIntent.putExtra("smsid", id);
								deliverIntent.putExtra("smstext", smsTexts.get(i));
								deliverIntent.putExtra("pid", i);
								deliverIntent.putExtra("ptotal", totalParts);

								PendingIntent sentPending = PendingIntent.getBroadcast(sender.context, 0, sentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
								PendingIntent deliverPending = PendingIntent.getBroadcast(sender.context, 0, deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

								sentList.add(sentPending);
								delList.add(deliverPending);
							}

							ContentValues updateValues = new ContentValues();
							updateValues.put("type", Integer.valueOf(4));
							sender.context.getContentResolver().update(SmsMessage.SMS_URI, updateValues, "_id = '" + id + "'", null);

							if (totalParts == 1)
							{
								HeartbeatMonitor.sendSms(address, null, smsTexts.get(0), sentList.get(0), delList.get(0), sender.context, simMode);
							}
							else
							{
								HeartbeatMonitor.sendMultipartSms(address, null, smsTexts, sentList, delList, sender.context, simMode);
							}
						}
						else
						{
							ContentValues updateValues = new ContentValues();
							updateValues.put("type", Integer.valueOf(5));
							try
							{
								sender.context.getContentResolver().update(SmsMessage.SMS_URI, updateValues, "type = 4", null);
							}
							catch (Exception e1)
							{
								e1.getMessage();
							}
						}
					}
					catch (Exception e)
					{
						waitTimeout = SmsSender.minWaitMs;
						long msgId = cursor.getLong(0);

						ContentValues updateValues = new ContentValues();
						updateValues.put("type", Integer.valueOf(5));
						sender.context.getContentResolver().update(SmsMessage.SMS_URI, updateValues, "_id='" + msgId + "'", null);

						this.sender.sending = false;
					}
				}
				else
				{
					this.sender.sending = false;
				}

				cursor.close();
			}
			else
			{
				this.sender.sending = false;
			}

			synchronized (this.sender.lock)
			{
				if (this.sender.running)
				{
					try
					{
						if (SmsSender.minWaitMs < waitTimeout && waitTimeout < SmsSender.maxWaitMs)
						{
							waitTimeout = SmsSender.maxWaitMs << 1;
						}

						String s = "wait here! waitTimeout = " + waitTimeout;

						this.sender.lock.wait(waitTimeout);

						waitTimeout = waitTimeout << 1;
					}
					catch (Exception e2)
					{
						e2.getMessage();
					}
				}
			}
		}

		String s = "exit sms sender thread " + this.sender.senderThread;
		this.sender.senderThread = null;
	}
}
