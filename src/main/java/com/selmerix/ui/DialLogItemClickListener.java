/*
 * Opens the call-log detail screen when a row in the dial activity's list is tapped.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selmerix.ui.activity.LogDetailActivity;

final class DialLogItemClickListener implements AdapterView.OnItemClickListener {

    private DialActivity activity;

    DialLogItemClickListener(DialActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(activity, LogDetailActivity.class);
        // The list position, not the item id, is sent as the "group" extra, so the detail screen
        // receives a row index.
        intent.putExtra("group", position);
        activity.startActivity(intent);
    }

}
