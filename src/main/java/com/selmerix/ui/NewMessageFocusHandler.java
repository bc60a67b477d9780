package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Resets the recipients control of {@link com.selmerix.ui.NewMessageActivity}
 * and re-focuses its input field.
 */
final class NewMessageFocusHandler extends Handler {

    private NewMessageActivity activity;

    NewMessageFocusHandler(NewMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Every message does the same thing, whatever its `what` value.
     */
    @Override
    public void handleMessage(Message msg) {
        // The control is reset before focus is requested, so focus lands on a fresh input.
        activity.recipients.reset();
        activity.recipients.getInput().requestFocus();
    }
}
