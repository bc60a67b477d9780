package com.selmerix.ui.activity;

import android.view.View;

import com.selmerix.yms.model.FileTransferItem;

/**
 * A YMS file message: opens the file when it is here, else starts its transfer.
 */
final class YmsClickListener implements View.OnClickListener {
    private final MessageActivity activity;

    YmsClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        FileTransferItem message = (FileTransferItem) view.getTag();
        if (!message.hasFileRef()) {
            return;
        }
        if (message.isAttachmentMissing()) {
            message.startTransfer();
        } else {
            MessageActivity.openYmsFileOf(activity, message);
        }
    }
}
