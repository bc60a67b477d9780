/*
 * On a positive answer, deletes the call logs with the stored ids through the activity's contact
 * manager and then finishes the activity; a negative answer changes nothing.
 */
package com.selmerix.ui;

import com.selmerix.ui.activity.LogByContactActivity;
import com.selmerix.util.BooleanClickListener;

/**
 * Confirmation callback that removes the given logs and closes the
 * current screen.
 */
public final class DeleteLogByContactCallback extends BooleanClickListener {

    private LogByContactActivity activity;
    private long[] ids;

    public DeleteLogByContactCallback(LogByContactActivity activity, long[] ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public void onConfirm(boolean value) {
        if(value) {
            activity.contactManager.deleteCallLogs(this.ids);
            activity.finish();
        }
    }
}
