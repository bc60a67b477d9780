package com.selmerix.sms;

import android.content.Context;

public final class SmsSender
{
	private static SmsSender instance = null;
	public static String cdmaNetwork = "CDMA";
	public static String gsmNetwork = "GSM";
	static int minWaitMs = 100;
	static int maxWaitMs = 30000;

	Thread senderThread = null;
	Context context = null;
	Object lock = new Object();
	boolean running = false;
	boolean sending = false;
	long currentSmsId = 0L;
	int retryCount = 0;

	private SmsSender(Context context)
	{
		this.context = context;
	}

	public static synchronized SmsSender getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SmsSender(context.getApplicationContext());
		}

		if (instance.senderThread == null)
		{
			instance.senderThread = new Thread(new SmsSendWorker(instance), "sms sender");
			String s = "start sender thread " + instance.senderThread;
			instance.senderThread.start();
		}

		instance.context = context.getApplicationContext();
		return instance;
	}

	public final void onSendComplete()
	{
		String s = "sendComplete " + sending;
		sending = false;
		wakeUp();
	}

	public final void wakeUp()
	{
		String s = "run " + sending + ", " + senderThread;
		if (!sending)
		{
			synchronized (lock)
			{
				lock.notify();
			}
		}
	}

	public final void stop()
	{
		running = false;
		synchronized (lock)
		{
			lock.notify();
		}
	}
}
