/*
 * Keeps a single notification, under one fixed id, that summarises unread group messages of the
 * current account. getOrCreate builds the instance once, given a non-null handler, and registers a
 * GroupMessageObserver on GroupMessageTable whose callbacks run on that handler; getInstance
 * returns null until then. The observer shows the notification only while notifyEnabled (cleared
 * by setMuted) and the inherited enabled flag are both true. showUnreadNotification calls
 * setEnabled(false), so a further change notifies only after a new setEnabled(true).
 */
package com.selmerix.yms.social;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.sms.BaseNotifier;
import com.selmerix.ui.YmsGroupConversationActivity;
import com.selmerix.ui.YmsGroupMessageActivity;
import com.selmerix.yms.provider.GroupMessageTable;

public final class GroupMessageNotifier extends BaseNotifier {
    private static GroupMessageNotifier instance = null;

    private GroupMessageObserver observer;
    private Handler handler;

    /**
     * False while muted; GroupMessageObserver checks it before showing anything.
     */
    protected boolean notifyEnabled;

    private GroupMessageNotifier(Context context, Handler handler) {
        super(context);
        notifyEnabled = true;
        observer = null;
        this.handler = null;
        this.handler = handler;
        observer = new GroupMessageObserver(this, this.handler);
        this.context.getContentResolver().registerContentObserver(GroupMessageTable.CONTENT_URI, true, observer);
    }

    public static GroupMessageNotifier getInstance() {
        return instance;
    }

    /**
     * Once the instance exists, later calls ignore their arguments. With a null handler nothing is
     * created and null is returned.
     */
    public static GroupMessageNotifier getOrCreate(Context context, Handler handler) {
        if(instance == null) {
            if(handler != null) {
                instance = new GroupMessageNotifier(context, handler);
            }
        }
        return instance;
    }

    // Shows one notification for all unread group messages; it opens the group directly when only one group has unread messages.
    static void showUnreadNotification(GroupMessageNotifier notifier) {
        if (!AccountPrefs.getBoolean(notifier.context, PrefKey.SHOW_NEW_SMS_DLG_NOTIFY, true)) {
            notifier.notificationManager.cancel(2397435);
        } else {
            notifier.setEnabled(false);
            int id = 0;
            int count = 0;
            try {
                // Counts distinct groups with unread messages, not the messages themselves. Unread
                // messages in groups 4 and 9 give count 2 and id 0, which opens the group list.
                // Unread messages only in group 4 give count 1 and id 4, which opens that group.
                Cursor cursor = notifier.context.getContentResolver().query(GroupMessageTable.CONTENT_URI, new String[] {"distinct group_id"}, "read=0 and " + LoginHelper.getAccountClause(), null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    if (count == 1 && cursor.moveToNext()) {
                        id = cursor.getInt(0);
                    } else {
                        id = 0;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            // With no unread group, any existing notification is left as it is.
            if (count > 0) {
                notifier.notificationManager.cancel(2397435);
                String s = String.format(notifier.context.getString(R.string.notify_yms_group_unread_cnt), new Object[] {count});
                Intent intent;
                if (id > 0) {
                    intent = new Intent(notifier.context, YmsGroupMessageActivity.class);
                    intent.putExtra("yms_group_id", id);
                } else {
                    intent = new Intent(notifier.context, YmsGroupConversationActivity.class);
                }
                Notification notification = notifier.buildNotification(s, null, null, intent, R.drawable.new_sms_notification);
                notifier.notificationManager.notify(2397435, notification);
            }
        }
    }

    /**
     * Muting cancels the notification and unmuting allows it again. Either way setEnabled(false)
     * is called, so nothing shows until it is enabled again.
     */
    public final synchronized void setMuted(boolean flag) {
        if(flag) {
            notificationManager.cancel(2397435);
        }
        notifyEnabled = !flag;
        setEnabled(false);
    }

    public final void cancelNotification() {
        notificationManager.cancel(2397435);
    }
}
