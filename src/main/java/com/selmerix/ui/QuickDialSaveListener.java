package com.selmerix.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.selmerix.data.AccountPrefs;

/**
 * Handles the "OK" button of the quick-dial number input dialog.
 * When a number was entered, it resolves the matching {@link NameTime},
 * assigns it to the current quick-dial slot, stores the number under the
 * slot's key and refreshes the activity.
 */
final class QuickDialSaveListener implements DialogInterface.OnClickListener {

    private QuickDialHolder quickDial;
    private EditText input;

    QuickDialSaveListener(QuickDialHolder quickDial,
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
            NameTime nt = QuickDialActivity.findQuickDialEntry(quickDial.activity, number);
            // This replaces the entry at the current slot. `position` must be a valid index for
            // both `entries` and `keys`.
            quickDial.activity.entries.set(quickDial.activity.position, nt);
            // The raw typed number is stored under the slot's key, not the resolved entry.
            AccountPrefs.putString(quickDial.context,
                    QuickDialActivity.keys[quickDial.activity.position],
                    number);
            // The view is refreshed only after both the in-memory entry and the stored preference
            // are updated.
            quickDial.activity.refreshView();
        }
    }
}
