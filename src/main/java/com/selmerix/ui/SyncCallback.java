/*
 * Update hook that, when update() is called, asks the login manager to fetch the account. The
 * result goes to a SyncResultCallback, which reads this object's owner and context.
 */
package com.selmerix.ui;

import android.content.Context;

import com.selmerix.contacts.LoginManager;
import com.selmerix.contacts.Updatable;

final class SyncCallback implements Updatable {

    /**
     * These fields are package-visible so SyncResultCallback can reach the owner's activity and
     * the context.
     */
    final YmsSwitchListener owner;
    private LoginManager callback;
    final Context           context;

    SyncCallback(YmsSwitchListener owner, LoginManager callback, Context context) {
        this.owner = owner;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void update() {
        callback.fetchAccount(new SyncResultCallback(this));
    }
}
