package com.selmerix.sync;

import android.os.Handler;
import android.os.Looper;

import com.selmerix.request.ResponseCallback;
import com.selmerix.util.Iks;

final class SyncResponseHandler implements ResponseCallback
{
	final ContactSyncManager sync;
	private int mode;

	SyncResponseHandler(ContactSyncManager manager, int mode)
	{
		this.sync = manager;
		this.mode = mode;
	}

	@Override
	public final void onResponse(int errorCode, Iks xmlResponse, int contentSize)
	{
		if (!sync.checkCancelled())
		{
			sync.totalBytes += contentSize;
			if (errorCode == 0)
			{
				sync.syncSettings.setVerified(true);
				sync.syncSettings.setVerifyCode((String) null);

				int data = xmlResponse.resultData();
				sync.mid = xmlResponse.findCdataInt(data, "mid");
				sync.logId = xmlResponse.findCdataInt(data, "logid");

				if (sync.rollId < 0)
				{
					sync.rollId = sync.logId;
				}

				int types = xmlResponse.firstTag(xmlResponse.find(data, "source"));

				while (types != 0)
				{
					String type = xmlResponse.findAttrib(types, "type");
					Integer syncType = xmlResponse.findAttribInt(types, "synctype");
					SyncSession state = (SyncSession) sync.syncStates.get(type);

					if (syncType != null && syncType == 0 && state != null)
					{
						state.syncType = 0;
					}

					types = xmlResponse.nextTag(types);
				}

				if (mode == 3)
				{
					int counts = xmlResponse.find(data, "count");
					if (counts != 0)
					{
						int count = xmlResponse.firstTag(counts);
						while (count != 0)
						{
							String countStr1 = xmlResponse.findAttrib(count, "type");
							int countVal = xmlResponse.findAttribInt(count, "count");
							final SyncSession state = (SyncSession) sync.syncStates.get(countStr1);

							if (state != null)
							{
								state.active = countVal > 0;
							}

							count = xmlResponse.nextTag(count);
						}
					}
				}

				SyncSession session = (SyncSession) sync.syncStates.get("contact");
				if (sync.prepareSync(session.syncType))
				{
					sync.collectChanges();
					sync.uploadChanges();
				}
			}
			else if (errorCode > 0)
			{
				if (sync.notifier.isBackground())
				{
					if (errorCode == 20005 || errorCode == 20000)
					{
						sync.syncSettings.clearAccount();
					}
				}
				else
				{
					new Handler(Looper.getMainLooper()).post(new SyncStarter(this, errorCode));
				}

				sync.failSync();
			}
			else if (errorCode == -2)
			{
				sync.failSync();
			}
			else
			{
				sync.reportConnectionError();
			}
		}
	}
}
