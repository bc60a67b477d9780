package com.selmerix.ui;

import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.ResultCallback;
import com.selmerix.util.BooleanClickListener;

/**
 * Confirmation callback that deletes the currently viewed contact when the
 * user confirms the dialog, then displays a short "deleted" toast.
 */
final class DeleteContactCallback extends BooleanClickListener {

    private ContactDetailActivity activity;

    DeleteContactCallback(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean value) {
        // A false value means the user declined, and then nothing is deleted and no toast is
        // shown.
        if(value) {
            // A single id is wrapped in an array for the batch delete, and no completion callback
            // is passed.
            activity.contactManager.deleteContacts(new long[]{activity.contactId}, (ResultCallback) null);
            // The toast is shown right after the delete call, without waiting for any result.
            Toast toast = Toast.makeText(activity, activity.getString(R.string.delete_prpt), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
