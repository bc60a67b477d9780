package com.selmerix.mms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The phone's result for an MMS handed on by MessageDeleter, extra "uri" its row. As for an SMS, an
 * OK moves the MMS to the sent box and any error to the failed box.
 */
public final class MmsSentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = Uri.parse(intent.getStringExtra("uri"));
        ContentValues values = new ContentValues();
        values.put("msg_box", getResultCode() == Activity.RESULT_OK ? 2 : 5);
        context.getContentResolver().update(uri, values, null, null);
        PduProvider.fileOf(context, uri).delete();
    }
}
