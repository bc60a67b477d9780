package com.selmerix.ui;

import com.selmerix.util.BooleanClickListener;

/**
 * On confirmation, deletes the shown log entry and closes the screen.
 */
final class LogDetailDeleteCallback extends BooleanClickListener {
    private LogDetailActivity activity;

    LogDetailDeleteCallback(LogDetailActivity a) {
        this.activity = a;
    }

    @Override
    public final void onConfirm(boolean value) {
        if (value) {
            this.activity.logManager.delete(this.activity.entry.getId());
            this.activity.finish();
        }
    }
}
