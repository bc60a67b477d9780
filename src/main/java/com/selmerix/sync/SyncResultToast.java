package com.selmerix.sync;

import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.util.Iks;

final class SyncResultToast implements Runnable
{
	private ContactSyncManager sync;
	private Iks xml;

	SyncResultToast(ContactSyncManager manager, Iks response)
	{
		this.sync = manager;
		this.xml = response;
	}

	@Override
	public final void run()
	{
		if (xml != null)
		{
			int info = xml.find(xml.root(), "info");
			if (info != 0)
			{
				String desc = xml.findCdata(info, "desc");
				final Toast toast = Toast.makeText(sync.context, desc, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else
		{
			final Toast toast1 = Toast.makeText(sync.context, R.string.sync_failed, Toast.LENGTH_LONG);
			toast1.show();
		}
	}
}
