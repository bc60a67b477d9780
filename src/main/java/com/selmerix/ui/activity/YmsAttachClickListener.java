package com.selmerix.ui.activity;

import android.view.View;

/**
 * The attach button: opens the face panel, whose attachment buttons report back through
 * MessageActivity.onAttachmentTypeSelected.
 */
final class YmsAttachClickListener implements View.OnClickListener {
    private final MessageActivity activity;

    YmsAttachClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.faceArea.show(activity.faceArea.getVisibility() != View.VISIBLE);
    }
}
