package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Scrolls the thread to its last message (the list's header takes position 0).
 */
final class ScrollHandler extends Handler {
    private final MessageActivity activity;

    ScrollHandler(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.messageList != null) {
            activity.messageList.setSelection(activity.messages.size());
        }
    }
}
