/*
 * Click listener for one call-log row. It dials the number of the log entry at its stored
 * position, reading that entry from the adapter's activity when clicked.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.CallLogEntry;
import com.selmerix.util.CallHelper;

final class CallLogItemClickListener implements View.OnClickListener {
    private LogByContactAdapter adapter;
    private int position;

    CallLogItemClickListener(LogByContactAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public final void onClick(View v) {
        // The position is resolved only at click time, so it must still index a CallLogEntry in
        // the activity's logs.
        CallHelper.callNumber(this.adapter.activity, ((CallLogEntry) this.adapter.activity.logs.get(this.position)).getNumber());
    }
}
