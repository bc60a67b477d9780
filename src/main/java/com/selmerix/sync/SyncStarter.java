/*
 * Deferred call: when run, it passes false and the mode captured at construction to onLoginResult
 * on the handler's sync settings.
 */
package com.selmerix.sync;

final class SyncStarter implements Runnable {
    private SyncResponseHandler owner;
    private int mode;
    
    SyncStarter(SyncResponseHandler responseHandler, int syncMode) {
        owner = responseHandler;
        mode = syncMode;
    }

    @Override
    public final void run() {
        owner.sync.syncSettings.onLoginResult(false, mode);
    }
}
