package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Keeps the typed text as the thread's draft once typing has paused for a second.
 */
final class DraftSaver extends Handler {
    private final MessageActivity activity;

    DraftSaver(MessageActivity activity) {
        this.activity = activity;
    }

    // Each edit moves the save a second further on.
    void scheduleSave() {
        removeMessages(0);
        sendEmptyMessageDelayed(0, 1000L);
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.thread != null && !activity.finishing) {
            activity.thread.saveDraft(activity.messageInput.getText().toString());
        }
    }
}
