/*
 * Handler that, on any message, marks no row as expanded by setting the expanded position to -1
 * and redraws the list.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class ExpandResetHandler extends Handler {
    private ExpandListActivity activity;

    ExpandResetHandler(ExpandListActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.expandedPosition = -1;
        this.activity.adapter.notifyDataSetChanged();
    }
}
