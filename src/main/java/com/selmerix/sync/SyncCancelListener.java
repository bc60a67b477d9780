/*
 * Dialog cancel listener that only sets SyncManager's volatile stopRequested flag, which the sync
 * reads through isStopRequested.
 */
package com.selmerix.sync;

import android.content.DialogInterface;

final class SyncCancelListener implements android.content.DialogInterface.OnCancelListener {
    private SyncManager manager;
    
    SyncCancelListener(SyncManager syncManager) {
        manager = syncManager;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        manager.stopRequested = true;
    }
}
