package com.selmerix.sync;

import com.selmerix.request.ResponseCallback;
import com.selmerix.util.Iks;

final class SyncDataHandler implements ResponseCallback
{
	private ContactSyncManager sync;

	SyncDataHandler(ContactSyncManager manager)
	{
		this.sync = manager;
	}

	@Override
	public final void onResponse(int code, Iks xml, int contentSize)
	{
		sync.totalBytes += contentSize;
		sync.onSyncDataResponse(code, xml);
	}
}
