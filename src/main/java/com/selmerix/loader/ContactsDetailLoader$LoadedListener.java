package com.selmerix.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class ContactsDetailLoader$LoadedListener extends BroadcastReceiver {
    abstract public void onLoaded(Context context, Intent intent, List result);

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Unregisters itself first, so each listener fires at most once. The exception is
            // swallowed in case it was already unregistered.
            context.unregisterReceiver(this);
        } catch (Exception e) {
        }

        onLoaded(context, intent, ContactsDetailLoader.getInstance().getItems());
    }
}
