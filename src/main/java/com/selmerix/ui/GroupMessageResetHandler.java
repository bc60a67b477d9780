package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Any message clears the activity's uploading flag, whatever its what code.
 */
final class GroupMessageResetHandler extends Handler {
    private YmsGroupMessageActivity activity;

    GroupMessageResetHandler(YmsGroupMessageActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.uploading = false;
    }
}
