/*
 * Positive-button handler for SyncManager's confirmation dialog; a click calls beginSync, which
 * starts the sync on a new thread.
 */
package com.selmerix.sync;

import android.content.DialogInterface;

final class SyncConfirmListener implements android.content.DialogInterface.OnClickListener {
    private SyncManager manager;
    
    SyncConfirmListener(SyncManager owner) {
        this.manager = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        manager.beginSync();
    }
}
