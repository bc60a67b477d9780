/*
 * Confirm-dialog callback that acts only on a confirmation. It passes the activity's thread id,
 * the current message's thread id and the message's URI to the data store's forward call.
 */
package com.selmerix.ui;

import com.selmerix.util.BooleanClickListener;

final class MessageForwardConfirm extends BooleanClickListener {
    private MessageActivity activity;

    MessageForwardConfirm(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        if (confirmed) {
            activity.dataStore.forward(activity.threadId, activity.message.getThreadId(), activity.message.getUri());
        }
    }
}
