package com.selmerix.ui;

import android.content.DialogInterface;

/**
 * Listener for toggling entries in a multi-select dialog. Updates the
 * boolean array it was created with.
 */
final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * This is the caller's own array, not a copy, so the dialog's toggles show up directly in the
     * caller's state.
     */
    private boolean[] checkedItems;

    MultiChoiceListener(boolean[] checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // `which` is the position of the toggled item and must be within the array's bounds.
        checkedItems[which] = isChecked;
    }
}
