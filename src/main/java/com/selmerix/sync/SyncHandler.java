/*
 * Applies sync progress on the handler's thread. A what 0 message puts its status text in the
 * progress dialog, creating the dialog once as cancelable with a SyncCancelListener, or showing it
 * again. A what 1 message dismisses the dialog and toasts the final text, and what 2 removes the
 * ongoing notification.
 */
package com.selmerix.sync;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.util.CommonUtils;

final class SyncHandler extends Handler {
    private SyncManager manager;
    
    SyncHandler(SyncManager syncManager) {
        super();
        manager = syncManager;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        default:
            break;

        case 0:
            String s = (String)message.obj;
            // Nothing is shown after the user cancelled or while dialogs are suppressed, so late
            // status text cannot reopen the dialog.
            if (!manager.stopRequested && !manager.dialogSuppressed)
                if (manager.progressDialog != null) {
                    manager.progressDialog.setMessage(s);
                    if (!manager.progressDialog.isShowing()) {
                        manager.progressDialog.show();
                    }
                } else {
                    manager.progressDialog = CommonUtils.createProgressDialog(manager.context, manager.context.getString(R.string.sync_title), s);
                    manager.progressDialog.setCancelable(true);
                    manager.progressDialog.setOnCancelListener(new SyncCancelListener(manager));
                    manager.progressDialog.show();
                }
            break;
            
        case 1:
            manager.dismissProgress();
            CharSequence charsequence = (String)message.obj;
            Toast toast = Toast.makeText(manager.context, charsequence, Toast.LENGTH_LONG);
            toast.show();
            
        // Case 1 has no break, so a final message also cancels the notification.
        case 2:
            manager.cancelNotification();
            return;
        }
    }
}
