/*
 * Click handler for a file-transfer item stored as the view tag. Items without a file reference
 * are ignored, and unsent items show a toast. A sent item starts a transfer if it is in state 8 or
 * its attachment is present; in state 1 it shows the same toast.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.util.CommonUtils;
import com.selmerix.yms.model.FileTransferItem;

final class YmsMessageClickListener implements View.OnClickListener {

    private MessageActivity activity;

    YmsMessageClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FileTransferItem item = (FileTransferItem) view.getTag();
        if (item.hasFileRef()) {
            if (!item.isSent()) {
                CommonUtils.showToast(activity, "view yms!");
                return;
            }
            // State 8 starts a transfer even when the attachment is missing. State 1 is reached
            // only when the attachment is missing and the state is not 8.
            if ((item.getState() == 8 || !item.isAttachmentMissing())) {
                item.startTransfer();
            } else if (item.getState() == 1) {
                CommonUtils.showToast(activity, "view yms!");
            }
        }
    }

}
