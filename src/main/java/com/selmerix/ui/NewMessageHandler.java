package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

import com.selmerix.util.SystemUtils;

/**
 * Main-thread handler of NewMessageActivity: 0 refreshes the recipients,
 * 1 focuses the recipients input, 2 shows the keyboard for the body.
 */
final class NewMessageHandler extends Handler {

    private NewMessageActivity activity;

    NewMessageHandler(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes: 0 refreshes the recipients, 1 focuses the recipients input and 2 shows
        // the keyboard for the body. Other codes are ignored.
        switch (msg.what) {
            case 0:
                activity.receiverEditor.refreshViews();
                break;
            case 1:
                activity.receiverEditor.getInputField().requestFocus();
                break;
            case 2:
                // The keyboard is shown through a posted message, so it opens on a later loop pass
                // rather than immediately.
                SystemUtils.showKeyboard(activity.contentEditor);
                break;
        }
    }
}
