/*
 * Forwards each change of the group message table as a group message-change broadcast, and
 * refreshes the unread notification only while the notifier is both unmuted and enabled.
 */
package com.selmerix.yms.social;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

final class GroupMessageObserver extends ContentObserver {
    private GroupMessageNotifier owner;

    public GroupMessageObserver(GroupMessageNotifier notifier, Handler handler) {
        super(handler);
        owner = notifier;
    }

    @Override
    public final void onChange(boolean flag) {
        owner.context.sendBroadcast(new Intent("com.selmerix.yms.group.msgchange"));
        if(owner.notifyEnabled && owner.enabled) {
            GroupMessageNotifier.showUnreadNotification(owner);
        }
    }
}
