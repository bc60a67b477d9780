package com.selmerix.ui;

import android.content.DialogInterface;

/**
 * Back on the prompt closes the screen, since it shows nothing but the dialog.
 */
final class SetSysSmsCancelListener implements DialogInterface.OnCancelListener {
    private SetSysSmsActivity activity;

    SetSysSmsCancelListener(SetSysSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
