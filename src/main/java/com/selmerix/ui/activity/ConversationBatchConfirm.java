/*
 * Confirm-dialog callback for a batch of conversations. On confirm it reads the dialog's checkbox
 * from the inherited value field. It passes the checkbox state, the entries and the activity's
 * thread id to updateThreadsFromList with code 5, then shows the progress dialog.
 */
package com.selmerix.ui.activity;

import android.widget.CheckBox;

import com.selmerix.util.BooleanClickListener;

import java.util.ArrayList;

public final class ConversationBatchConfirm extends BooleanClickListener {
    private ArrayList entries;

    public ConversationBatchConfirm(ConversationActivity activity, ArrayList entries) {
        super();
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        if (confirmed) {
            // The cast requires the inherited value to hold a CheckBox.
            CheckBox checkBox = (CheckBox) value;
            boolean b = checkBox.isChecked();
            activity.dataStore.updateThreadsFromList(activity.threadId, 5, entries, b);
            activity.progressDialog.show();
        }
    }

    private ConversationActivity activity;
}
