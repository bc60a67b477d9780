package com.selmerix.ui;

import android.widget.CheckBox;

import com.selmerix.data.ContactLoader;
import com.selmerix.util.BooleanClickListener;

/**
 * Confirm callback that updates a single conversation entry, reading the dialog's checkbox state.
 */
final class ConversationDeleteConfirm extends BooleanClickListener {
    private ContactLoader entry;

    ConversationDeleteConfirm(ConversationActivity activity, ContactLoader entry) {
        super();
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        if (confirmed) {
            // Value is expected to hold the dialog's CheckBox; any other type throws
            // ClassCastException.
            CheckBox checkBox = (CheckBox) value;
            boolean b = checkBox.isChecked();
            activity.dataStore.update(activity.threadId, 5, entry.getId(), b);
            activity.confirmDialog.show();
        }
    }

    private ConversationActivity activity;
}
