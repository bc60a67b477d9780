/*
 * Refreshes the group chat screen when file transfer broadcasts arrive, and does nothing while the
 * activity is paused. A state-change event reloads the group and messages, refreshes the header
 * and state bar, and posts message 0 to stateHandler after 500 ms; activity.syncing is set first,
 * so later change events are dropped while it stays true. A finish event always refreshes.
 */
package com.selmerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YmsUploadReceiver extends BroadcastReceiver {
    private YmsGroupMessageActivity activity;

    public YmsUploadReceiver(YmsGroupMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.paused)
            return;

        if (intent.getAction().equals(
                "action.file.transfer.state.change")) {
            if (!activity.syncing) {
                activity.syncing = true;

                if (activity.ensureGroupLoaded()) {
                    activity.refreshMessages();
                }

                activity.refreshHeader();
                activity.updateStateBar();

                activity.stateHandler.sendEmptyMessageDelayed(0, 500);
            }
        } else if (intent.getAction().equals(
                "action.file.transfer.state.finish")) {
            if (activity.ensureGroupLoaded()) {
                activity.refreshMessages();
            }

            activity.refreshHeader();
            activity.updateStateBar();
        }

    }
}
