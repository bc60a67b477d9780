package com.selmerix.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.selmerix.data.AccountPrefs;
import com.selmerix.ui.activity.QuickDialActivity;

/**
 * Handles the "OK" button of the quick-dial number input dialog.
 * When a number was entered, it resolves the matching {@link NameTime},
 * assigns it to the current quick-dial slot, stores the number under the
 * slot's key and refreshes the activity.
 */
final class QuickDialSaveListener implements DialogInterface.OnClickListener {

    private QuickDialOptionListener quickDial;
    private EditText input;

    QuickDialSaveListener(QuickDialOptionListener quickDial,
                          EditText input) {
        this.quickDial = quickDial;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read when the OK button is pressed, not when the dialog opens.
        String number = input.getText().toString();
        // An empty input leaves the slot, the stored preference and the view all unchanged.
        if (!TextUtils.isEmpty(number)) {
            NameTime nt = quickDial.activity.createQuickDial(number);
            // This replaces the entry at the current slot. `pendingSlot` must be a valid index for
            // both `quickDials` and `quickDialKeys`.
            quickDial.activity.quickDials.set(quickDial.activity.pendingSlot, nt);
            // The raw typed number is stored under the slot's key, not the resolved entry.
            AccountPrefs.putString(quickDial.context,
                    QuickDialActivity.quickDialKeys[quickDial.activity.pendingSlot],
                    number);
            // The view is refreshed only after both the in-memory entry and the stored preference
            // are updated.
            quickDial.activity.refreshGrid();
        }
    }
}
