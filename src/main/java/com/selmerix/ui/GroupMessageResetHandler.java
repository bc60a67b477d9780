package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Any message clears the activity's busy flag, whatever its what code.
 */
final class GroupMessageResetHandler extends Handler {
    private YmsGroupMessageActivity activity;

    GroupMessageResetHandler(YmsGroupMessageActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.busy = false;
    }
}
