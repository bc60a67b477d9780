/*
 * Click listener that sends the new message with a null network type, as the action listener does
 * when no secondary SIM is available.
 */
package com.selmerix.ui;

import android.view.View;

final class NewMessageSendClickListener implements View.OnClickListener {
    private NewMessageActivity activity;

    NewMessageSendClickListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NewMessageActivity.sendMessage(activity, null);
    }
}
