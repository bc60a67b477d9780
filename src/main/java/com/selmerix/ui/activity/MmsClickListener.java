package com.selmerix.ui.activity;

import android.view.View;

import com.selmerix.data.MmsMessage;
import com.selmerix.mms.model.MmsPackage;

/**
 * Opens the slideshow of the MMS the tapped view carries.
 */
final class MmsClickListener implements View.OnClickListener {
    private final MessageActivity activity;

    MmsClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MmsMessage mms = (MmsMessage) view.getTag();
        MmsPackage parts = mms.getMmsPackage();
        if (parts != null) {
            activity.showMmsDialog(activity, mms.getSubject(), parts, mms);
        }
    }
}
