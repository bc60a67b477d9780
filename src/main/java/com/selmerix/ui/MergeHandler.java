package com.selmerix.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Progress of a merge being written: what 0 moves the dialog's bar to arg1, what 1 ends the merge
 * started by the back key and closes the screen.
 */
final class MergeHandler extends Handler {
    private final SelectMergeAccountActivity activity;

    MergeHandler(SelectMergeAccountActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.progressDialog.setProgress(msg.arg1);
        } else if (msg.what == 1) {
            activity.progressDialog.dismiss();
            activity.finish();
        }
    }
}
