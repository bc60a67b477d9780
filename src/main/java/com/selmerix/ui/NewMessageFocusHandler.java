package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the built-in keypad of {@link com.selmerix.ui.NewMessageActivity} when it is the chosen
 * input, and re-focuses the recipient input field.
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
        // The keypad is shown before focus is requested, so typed keys go to the recipient input.
        if (activity.isKeyboardEnabled())
            NewMessageActivity.showKeypad(activity);
        activity.receiverEditor.getInputField().requestFocus();
    }
}
