package com.selmerix.ui;

import android.content.DialogInterface;

/**
 * Leaves the default SMS app as it is and closes the prompt.
 */
final class SetSysSmsNegativeListener implements DialogInterface.OnClickListener {
    private SetSysSmsActivity activity;

    SetSysSmsNegativeListener(SetSysSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
