package com.selmerix.ui;

import android.view.View;

/**
 * Opens the recipient picker from the new-message screen.
 */
final class NewContactClickListener implements View.OnClickListener {
    private NewMessageActivity activity;

    NewContactClickListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NewMessageActivity.pickReceivers(activity);
    }
}
