/*
 * Confirmation handler that tells the dial activity to delete its call logs only when the user
 * answers yes; a no leaves them untouched.
 */
package com.selmerix.ui;

import com.selmerix.util.BooleanClickListener;

final class DialConfirmCallback extends BooleanClickListener {

    private DialActivity activity;

    DialConfirmCallback(DialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean ok) {
        if (ok) {
            activity.deleteCallLogs();
        }
    }
}
