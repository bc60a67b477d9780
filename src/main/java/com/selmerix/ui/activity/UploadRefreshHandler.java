package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Follow-up refresh of a running file transfer; ends the refresh cycle the upload receiver
 * started, so the next change event may start another.
 */
final class UploadRefreshHandler extends Handler {
    private final MessageActivity activity;

    UploadRefreshHandler(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.uploadInProgress = false;
        if (activity.thread != null) {
            MessageActivity.refreshMessagesOf(activity);
        }
    }
}
