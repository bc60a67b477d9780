/*
 * Confirmation handler for one call-log group: on a yes it hands the group's ids to the activity's
 * contact manager for deletion.
 */
package com.selmerix.ui;

import com.selmerix.data.ContactGroup;
import com.selmerix.util.BooleanClickListener;

final class DialDeleteCallback extends BooleanClickListener {

    private DialActivity activity;
    private ContactGroup contact;

    DialDeleteCallback(DialActivity activity, ContactGroup contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onConfirm(boolean ok) {
        if (ok) {
            // Every id the group holds is passed in a single call.
            activity.contactManager.deleteCallLogs(contact.getIds());
        }
    }
}
