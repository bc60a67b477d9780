package com.selmerix.ui.activity;

import com.selmerix.util.BooleanClickListener;

/**
 * Confirmed: deletes the message the context menu was opened on.
 */
final class DeleteMessageListener extends BooleanClickListener {
    private final MessageActivity activity;

    DeleteMessageListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed && activity.currentItem != null) {
            activity.smsEngine.deleteMessage(activity.messageHandler, activity.threadId,
                    activity.currentItem.getUri());
        }
    }
}
