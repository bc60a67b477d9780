/*
 * Confirm-dialog callback for one conversation. On confirm it passes the entry's id, the thread id
 * and the state of the checkbox held in the inherited value to updateThreads with code 5, then
 * shows the progress dialog.
 */
package com.selmerix.ui.activity;

import android.widget.CheckBox;

import com.selmerix.data.ContactLoader;
import com.selmerix.util.BooleanClickListener;

public final class ConversationDeleteConfirm extends BooleanClickListener {
    private ContactLoader entry;

    public ConversationDeleteConfirm(ConversationActivity activity, ContactLoader entry) {
        super();
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        if (confirmed) {
            CheckBox checkBox = (CheckBox) value;
            // The checkbox is handled as in the batch confirm; the only difference is the single
            // entry id.
            boolean b = checkBox.isChecked();
            activity.dataStore.updateThreads(activity.threadId, 5, entry.getId(), b);
            activity.progressDialog.show();
        }
    }

    private ConversationActivity activity;
}
