package com.selmerix.ui;

import android.view.View;

import com.selmerix.yms.model.FileTransferItem;

/**
 * Click handler for file-transfer rows; the view's tag must hold a FileTransferItem or the cast
 * throws.
 */
final class GroupMessageTagClickListener implements View.OnClickListener {
    private YmsGroupMessageActivity activity;

    GroupMessageTagClickListener(YmsGroupMessageActivity m) {
        this.activity = m;
    }

    @Override
    public final void onClick(View view) {
        FileTransferItem p = (FileTransferItem) view.getTag();
        // Transfer starts only when the item has a file reference, is missing locally and the activity
        // allows it.
        if (p.hasFileRef() && p.isAttachmentMissing() && YmsGroupMessageActivity.canTransfer(this.activity, p)) {
            p.startTransfer();
        }
    }
}
