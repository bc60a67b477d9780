/*
 * Handler that reports the outcome of a sync-setting operation to the activity. A what code of 0
 * calls its saved handler, 1 calls its failure handler, and any other code is ignored.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class SyncSettingHandler extends Handler {
    private SyncSettingActivity activity;

    SyncSettingHandler(SyncSettingActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.activity.onSaved();
                return;
            case 1:
                this.activity.onFailed();
                return;
            default:
                return;
        }
    }
}
