package com.selmerix.ui;

import com.selmerix.contacts.ResultCallback;
import com.selmerix.yms.YmsClient;

/**
 * On success, turns on auto-login, refreshes the owning activity and starts YMS.
 */
final class SyncResultCallback implements ResultCallback {

    private SyncCallback owner;

    SyncResultCallback(SyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result) {
        // Any result other than 0 is ignored.
        if (result == 0) {
            YmsClient.setAutoLogin(owner.context, true);
            owner.owner.activity.refresh();
            owner.owner.activity.startLogin(owner.context);
        }
    }
}
