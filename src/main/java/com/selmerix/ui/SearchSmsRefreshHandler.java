/*
 * Handler tied to the given looper that, on any message, refreshes the activity's search task on
 * that looper's thread.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SearchSmsRefreshHandler extends Handler {
    private SearchSmsActivity activity;

    SearchSmsRefreshHandler(SearchSmsActivity a, Looper looper) {
        super(looper);
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.searchTask.refresh();
    }
}
