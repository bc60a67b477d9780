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
			ContactSyncManager syncManager = owner.manager;
			syncManager.typeNames = 0;
			syncManager.buildSyncPayload();
		}
	}
}
