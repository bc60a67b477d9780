package com.selmerix.ui.activity;

import com.selmerix.util.BooleanClickListener;

/**
 * Confirmed: deletes the whole thread; the screen closes when the store reports it gone.
 */
final class DeleteConversationListener extends BooleanClickListener {
    private final MessageActivity activity;

    DeleteConversationListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            activity.finishing = true;
            activity.progressDialog.show();
            activity.smsEngine.updateThreads(activity.messageHandler, 0, activity.threadId, true);
        }
    }
}
