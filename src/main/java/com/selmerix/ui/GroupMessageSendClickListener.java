package com.selmerix.ui;

import android.view.View;

/**
 * Sends the composed group message to the group.
 */
final class GroupMessageSendClickListener implements View.OnClickListener {
    private YmsGroupMessageActivity activity;

    GroupMessageSendClickListener(YmsGroupMessageActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        this.activity.sendMessage();
    }
}
