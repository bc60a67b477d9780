/*
 * Message handler for the dial screen that turns message codes into calls on the activity.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class DialHandler extends Handler {

    private DialActivity activity;

    DialHandler(DialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Code 0 refreshes the call list.
        case 0:

            activity.refreshList();
            break;
        // Code 2 passes an empty string to showNumber; any other code, 1 included, is ignored.
        case 2:

            activity.showNumber("");
            break;
        }
    }

}
