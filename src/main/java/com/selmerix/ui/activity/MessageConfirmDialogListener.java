/*
 * Confirm-dialog callback for the open thread. On confirm it marks the activity as finishing and
 * reads the checkbox held in the inherited value. It then asks the SMS engine for update 5 on the
 * thread, with replies going to messageHandler, and shows the progress dialog.
 */
package com.selmerix.ui.activity;

import android.widget.CheckBox;

import com.selmerix.util.BooleanClickListener;

final class MessageConfirmDialogListener extends BooleanClickListener {
    private MessageActivity activity;

    MessageConfirmDialogListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        if (confirmed) {
            // MessageHandler clears this flag and dismisses the progress dialog when it receives
            // what 5.
            activity.finishing = true;
            CheckBox checkBox = (CheckBox) value;
            boolean b = checkBox.isChecked();
            activity.smsEngine.updateThreads(activity.messageHandler, 5, activity.thread.getId(), b);
            activity.progressDialog.show();
        }
    }
}
