package com.selmerix.sync;

import com.selmerix.util.BooleanClickListener;

final class SyncCompletionCallback extends BooleanClickListener
{
	private SyncTypeClickListener owner;

	SyncCompletionCallback(SyncTypeClickListener listener)
	{
		this.owner = listener;
	}

	@Override
	public final void onConfirm(boolean flag)
	{
		if (flag)
		{
			SyncManager syncManager = owner.manager;
			syncManager.syncType = 0;
			syncManager.beginSync();
		}
	}
}
