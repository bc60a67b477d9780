package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Fires after a long press: if the finger has not moved off the pressed cell, dragging starts.
 */
final class FavLongPressHandler extends Handler {
    private FavActivity activity;

    FavLongPressHandler(FavActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.activity.clickEnabled) {
            this.activity.dragging = true;
        }
    }
}
