/*
 * Dialog listener that copies the index of the clicked item into the first slot of the shared
 * array, where a later save step reads it.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class SyncFrequencyIndexListener implements DialogInterface.OnClickListener {
    private int[] selection;

    SyncFrequencyIndexListener(int[] f) {
        this.selection = f;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.selection[0] = which;
        String s = "idx2 = " + this.selection[0];
    }
}
