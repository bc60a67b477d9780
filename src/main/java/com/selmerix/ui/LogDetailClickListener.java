package com.selmerix.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the call log detail screen for one group.
 */
final class LogDetailClickListener implements View.OnClickListener {

    private CallLogListAdapter adapter;

    private int group;

    LogDetailClickListener(CallLogListAdapter adapter, int group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, LogDetailActivity.class);
        // The detail screen reads the group from the "group" extra.
        intent.putExtra("group", group);
        adapter.activity.startActivity(intent);
    }
}
