package com.selmerix.sms;

final class NotifyRefreshTask implements Runnable
{
	private SmsNotifyManager manager;

	NotifyRefreshTask(SmsNotifyManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		manager.refresh();
	}
}
