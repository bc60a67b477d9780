/*
 * Click listener that toggles the group-message activity's actions through its static helper,
 * whatever view was clicked.
 */
package com.selmerix.ui;

import android.view.View;

final class GroupMessageActionClickListener implements View.OnClickListener {
    private YmsGroupMessageActivity activity;

    GroupMessageActionClickListener(YmsGroupMessageActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        YmsGroupMessageActivity.toggleActions(this.activity);
    }
}
