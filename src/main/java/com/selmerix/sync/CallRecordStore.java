package com.selmerix.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.selmerix.data.CallRecord;
import com.selmerix.data.CallRecordSync;
import com.selmerix.provider.HisColumns;
import com.selmerix.provider.HisDetailColumns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public final class CallRecordStore
{
	private ContentResolver resolver;

	public CallRecordStore(Context context)
	{
		resolver = context.getContentResolver();
	}

	public final CallRecord getLatest()
	{
		CallRecord record = null;
		ArrayList<CallRecord> records = loadRecords(1);
		if (records != null && records.size() > 0)
		{
			record = records.get(0);
		}
		return record;
	}

	public final ArrayList<CallRecord> loadRecords(int limit)
	{
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();
		HashMap<Long, CallRecord> map = new HashMap<Long, CallRecord>();
		Cursor cursor = resolver.query(HisColumns.contentUri, CallRecord.PROJECTION, null, null, "date DESC LIMIT " + limit);
		while (cursor.moveToNext())
		{
			CallRecord record = CallRecord.fromCursor(cursor);
			records.add(record);
			map.put((long) record.recordId, record);
		}
		cursor.close();
		cursor = resolver.query(HisDetailColumns.contentUri, CallRecordSync.PROJECTION, null, null, "_id");
		while (cursor.moveToNext())
		{
			CallRecordSync sync = CallRecordSync.fromCursor(cursor);
			CallRecord record = map.get((long) sync.recordId);
			if (record != null)
			{
				record.items.add(sync);
			}
		}
		cursor.close();
		return records;
	}

	public final void saveRecord(CallRecord record)
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		ContentValues histValues = new ContentValues();
		histValues.put("logid", record.logId);
		histValues.put("state", record.state);
		Calendar calendar = Calendar.getInstance();
		histValues.put("date", calendar.getTimeInMillis());
		histValues.put("usedtime", record.usedTime);
		histValues.put("usednet", record.usedNet);

		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(HisColumns.contentUri);
		builder.withValues(histValues);
		operations.add(builder.build());

		ArrayList<CallRecordSync> syncs = record.items;

		for (CallRecordSync sync : syncs)
		{
			ContentProviderOperation.Builder detailBuilder = ContentProviderOperation.newInsert(HisDetailColumns.contentUri);

			ContentValues detailValues = new ContentValues();
			detailValues.put("cadd", sync.contactAdds);
			detailValues.put("cmod", sync.contactMods);
			detailValues.put("cdel", sync.contactDels);
			detailValues.put("sadd", sync.syncAdds);
			detailValues.put("smod", sync.syncMods);
			detailValues.put("sdel", sync.syncDels);
			detailValues.put("sctype", sync.syncType);

			detailBuilder.withValues(detailValues);
			// Links each detail row to the record inserted by the first operation
			detailBuilder.withValueBackReference("_id", 0);
			operations.add(detailBuilder.build());
		}

		if (!operations.isEmpty())
		{
			try
			{
				resolver.applyBatch("com.selmerix.provider.Data", operations);
			}
			catch (RemoteException e)
			{
				String e1 = e.toString();
			}
			catch (OperationApplicationException e)
			{
				String e1 = e.toString();
			}
		}
	}
}
