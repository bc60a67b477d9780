/*
 * Click listener that opens the call-log detail screen for a group index fixed when the listener
 * was created, starting it from the adapter's activity.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.view.View;

import com.selmerix.ui.activity.LogDetailActivity;

final class LogDetailClickListener implements View.OnClickListener {

    private CallLogAdapter adapter;

    private int group;

    LogDetailClickListener(CallLogAdapter adapter, int group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, LogDetailActivity.class);
        // This uses the same "group" extra as the row-tap path in DialLogItemClickListener, so
        // both routes hand the detail screen an index.
        intent.putExtra("group", group);
        adapter.activity.startActivity(intent);
    }
}
