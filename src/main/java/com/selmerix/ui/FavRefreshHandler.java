/*
 * Handler that applies the activity's refresh on any message, but only while a refresh is still
 * pending; otherwise the message is ignored.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class FavRefreshHandler extends Handler {
    private FavActivity activity;

    FavRefreshHandler(FavActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.activity.pendingRefresh) {
            FavActivity.applyRefresh(this.activity);
        }
    }
}
