package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Store results for the thread screen: 1 messages loaded (show them), 5 thread deleted (close
 * when the whole thread went), any other code reloads the messages.
 */
final class MessageListHandler extends Handler {
    private final MessageActivity activity;

    MessageListHandler(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing() || activity.thread == null) {
            return;
        }
        if (msg.what == 1) {
            MessageActivity.refreshMessagesOf(activity);
        } else if (msg.what == 5 && activity.finishing) {
            activity.finish();
        } else {
            activity.reloadMessages(false);
        }
    }
}
