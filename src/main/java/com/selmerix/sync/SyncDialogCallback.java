/*
 * Updatable callback given to the register-or-login dialog; each update reopens the foreground
 * sync type chooser through requestSync(false).
 */
package com.selmerix.sync;

import com.selmerix.contacts.Updatable;

final class SyncDialogCallback implements Updatable {
    private SyncManager manager;
    
    SyncDialogCallback(SyncManager syncManager) {
        manager = syncManager;
    }

    @Override
    public final void update() {
        manager.requestSync(false);
    }
}
