package com.selmerix.ui.activity;

import android.content.DialogInterface;

/**
 * Closing the slideshow stops its media.
 */
final class MmsDialogDismissListener implements DialogInterface.OnDismissListener {
    private final MessageActivity activity;

    MmsDialogDismissListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.releaseMedia();
    }
}
