/*
 * load() reads the whole call log, newest first, into a CallLogList. finish() then hands that list
 * to the owning ContactDataStore unless the load failed, and asks the store to run SETUP_CALLLOGS.
 */
package com.selmerix.contacts;

import android.database.Cursor;

import com.selmerix.data.CallLogEntry;
import com.selmerix.data.CallLogList;
import com.selmerix.util.SimInfo;

final class CallLogLoadTask extends ContactTask {

	private ContactDataStore owner;
	private CallLogList logList;


	public CallLogLoadTask(
			ContactDataStore dataStore,
			DataEvent event) {
		super(dataStore, event);
		this.owner = dataStore;
	}


	@Override
	public final void load() throws DataLoadException {
		Cursor cursor;

		// The projection with the network column is used only when a secondary SIM is available.
		if (SimInfo.isSecondaryAvailable())
			cursor = owner.resolver.query(
				CallLogEntry.callLogUri,
				CallLogEntry.projectionWithNetwork,
				null, null,
				"date DESC");

		else
			cursor = owner.resolver.query(
				CallLogEntry.callLogUri,
				CallLogEntry.projection,
				null, null,
				"date DESC");

		requireCursor(cursor);
		logList = new CallLogList();

		while (cursor.moveToNext())
		{
			final CallLogEntry entry = CallLogEntry.fromCursor(cursor);
			logList.addRecord(entry);
		}

		cursor.close();
	}


	@Override
	public final void finish() {		
		if (!failed)
		{
			owner.callLogs = logList;
			// Clearing the field drops this task's reference once the store holds the list.
			logList = null;
		}

		// SETUP_CALLLOGS is requested even when the load failed.
		owner.load(DataEvent.SETUP_CALLLOGS);
		super.finish();
	}

}
