package com.selmerix.ui;

import android.content.DialogInterface;

/**
 * Records the user's current choice in a single-choice dialog on the host
 * activity.
 */
final class ContactDetailChoiceListener implements DialogInterface.OnClickListener {

    /**
     * The host activity is shared with the dialog's other buttons; this listener only writes its
     * selected index.
     */
    private ContactDetailActivity activity;

    ContactDetailChoiceListener(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // `which` is the index of the tapped item, stored as is, so the activity's primaryPhoneIndex follows
        // the dialog's item order.
        activity.primaryPhoneIndex = which;
    }
}
