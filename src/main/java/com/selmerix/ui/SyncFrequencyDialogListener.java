/*
 * Dialog listener that saves the frequency index from the shared array's first slot under the
 * sync-frequency preference, whichever button was pressed.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

final class SyncFrequencyDialogListener implements DialogInterface.OnClickListener {
    private SyncSettingActivity activity;
    private int[] selection;

    SyncFrequencyDialogListener(SyncSettingActivity a, int[] f) {
        this.activity = a;
        this.selection = f;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String s = "idx3 = " + this.selection[0];
        // Another listener must have written the chosen index into selection[0] before this runs.
        AccountPrefs.putInt(this.activity, PrefKey.SYNC_FRENQUENCE, this.selection[0]);
    }
}
