/*
 * On a positive answer, deletes the call logs with the stored ids; unlike
 * DeleteLogByContactCallback, the activity stays open, and a negative answer changes nothing.
 */
package com.selmerix.ui;

import com.selmerix.ui.activity.LogByContactActivity;
import com.selmerix.util.BooleanClickListener;

/**
 * Confirmation callback that removes the given log entries.
 */
public final class DeleteLogsCallback extends BooleanClickListener {

    private LogByContactActivity activity;
    private long[] ids;

    public DeleteLogsCallback(LogByContactActivity activity, long[] ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public void onConfirm(boolean value) {
        if(value) {
            activity.contactManager.deleteCallLogs(this.ids);
        }
    }
}
