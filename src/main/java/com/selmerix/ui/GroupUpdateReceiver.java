/*
 * Broadcast receiver for a group message screen. A message-change broadcast reloads the messages
 * whatever group it names. A group-update broadcast acts only when its GPID extra equals the
 * screen's group id, and then reacts according to the type read from the intent.
 */
package com.selmerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmerix.yms.social.SocialManager;

final class GroupUpdateReceiver extends BroadcastReceiver {

    private YmsGroupMessageActivity activity;

    GroupUpdateReceiver(YmsGroupMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // GPID defaults to -2 when the extra is missing; it is read before the action check but
        // compared only in the update branch.
        int gpid = intent.getIntExtra("GPID", -2);
        if (intent.getAction().equals("com.selmerix.yms.group.msgchange")) {
            activity.reloadMessages();
        } else if (gpid == activity.groupId && intent.getAction().equals("com.selmerix.group.update")) {
            int type = SocialManager.getGroupType(intent);
            // Type 4 is ignored, type 1 (the members asked for) also reloads and shows them, and
            // type 5 closes the screen without refreshing.
            if (type != 4) {
                if (type == 1) {
                    // The cached members are released before showMembers runs, and this case then
                    // also falls through to the message reload.
                    activity.group.releaseMembers();
                    activity.showMembers();
                } else {
                    if (type == 5) {
                        activity.finish();
                        return;
                    }
                }
                // Any type other than 1, 4 and 5 comes straight here, and only the messages are
                // reloaded.
                activity.reloadMessages();
            }
        }
    }
}
