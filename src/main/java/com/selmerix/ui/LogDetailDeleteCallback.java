/*
 * Confirmation callback for deleting a call log. When confirmed, it deletes the ids of the shown
 * call log through the contact manager and closes the detail screen. A negative answer leaves both
 * untouched.
 */
package com.selmerix.ui;

import com.selmerix.ui.activity.LogDetailActivity;
import com.selmerix.util.BooleanClickListener;

public final class LogDetailDeleteCallback extends BooleanClickListener {
    private LogDetailActivity activity;

    public LogDetailDeleteCallback(LogDetailActivity a) {
        this.activity = a;
    }

    @Override
    public final void onConfirm(boolean value) {
        if (value) {
            this.activity.contactManager.deleteCallLogs(this.activity.callLog.getIds());
            this.activity.finish();
        }
    }
}
