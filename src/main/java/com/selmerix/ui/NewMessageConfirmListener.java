package com.selmerix.ui;

import android.content.DialogInterface;

/**
 * Dialog click handler that hands over to the activity's send confirmation.
 */
final class NewMessageConfirmListener implements DialogInterface.OnClickListener {

    /**
     * This is the activity whose send confirmation runs on any button press.
     */
    private NewMessageActivity activity;

    NewMessageConfirmListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog runs the same confirmation whichever button was pressed, because `which` is
        // ignored.
        NewMessageActivity.superOnBackPressed(activity);
    }
}
