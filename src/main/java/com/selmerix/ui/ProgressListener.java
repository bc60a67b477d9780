package com.selmerix.ui;

import com.selmerix.contacts.ResultCallback;

/**
 * Receiver for progress updates. It formats each update into a message for
 * the progress handler and, at 100 or more, dismisses the progress dialog
 * and posts the completion message.
 */
final class ProgressListener implements ResultCallback {

    private ProgressHost host;

    ProgressListener(ProgressHost host) {
        this.host = host;
    }

    @Override
    public void onResult(int result) {
        // `messageFormat` must accept one integer. For example, the format "%d%%" with 42 gives
        // "42%".
        String info = String.format(host.messageFormat, result);
        // Every update, including the final one, is posted as message 0 before any completion
        // handling.
        host.activity.progressHandler.obtainMessage(0, info).sendToTarget();
        // Any value of 100 or more counts as done, so the dialog is dismissed and message 1 is
        // posted.
        if(result >= 100) {
            host.activity.progressDialog.dismiss();
            host.activity.progressHandler.obtainMessage(1).sendToTarget();
        }
    }
}
