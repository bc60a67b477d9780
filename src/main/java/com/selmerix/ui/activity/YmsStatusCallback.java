package com.selmerix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The recipient's YMS state: on refresh, and each time the friends' online state changes, the send
 * buttons follow it.
 */
final class YmsStatusCallback extends BroadcastReceiver {
    private final MessageActivity activity;

    YmsStatusCallback(MessageActivity activity) {
        this.activity = activity;
    }

    void refresh() {
        activity.updateSendButtons();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh();
    }
}
