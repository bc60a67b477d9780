/*
 * Starts contact synchronization and reports its progress. setBackground checks login and
 * verification, then either asks for a sync, retries verification, or offers register or login.
 * requestSync picks the sync type, directly for background runs or through a chooser dialog, and
 * beginSync launches run on a new thread, which hands the work to a ContactSyncManager. Progress
 * codes come back through onStateChanged, which sets the static running flag, shows or removes an
 * ongoing notification, and posts what 0 or what 1 messages to SyncHandler for the progress dialog
 * and the final toast.
 */
package com.selmerix.sync;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.IntentFactory;
import com.selmerix.contacts.LoginManager;
import com.selmerix.contacts.LoginStateListener;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.CallRecord;
import com.selmerix.data.PrefKey;
import com.selmerix.request.RequestEngine;
import com.selmerix.ui.SettingActivity;
import com.selmerix.util.SystemUtils;

import java.util.Date;

/**
 * This class is responsible for synchronization start. It attempts to check some preconditions before
 * the actual synchronization begins.
 */
public final class SyncManager implements SyncStateListener, Runnable {
    /**
     * Sync in progress or not.
     */
    private static boolean running;
    /**
     * Chosen sync direction: 1 two-way, 2 client-to-server, 3 server-to-client; it must be set
     * before beginSync because run reads it.
     */
    int syncType;
    /**
     * Created lazily by SyncHandler on the first progress message and reused for later ones.
     */
    ProgressDialog progressDialog;
    /**
     * When true, SyncHandler shows no progress dialog and dismissProgress does nothing;
     * setBackground overwrites it with the background flag.
     */
    boolean dialogSuppressed;
    /**
     * Set by the progress dialog's cancel listener, reported through isStopRequested and cleared
     * by beginSync before each run; volatile makes the write visible to other threads.
     */
    volatile boolean stopRequested = false;
    /**
     * Sync runs in the background, i.e. no progress dialog, no interaction with user.
     */
    private boolean background = false;
    /**
     * Created by a field initializer, so the handler uses the looper of the thread that constructs
     * this manager.
     */
    private Handler uiHandler = new SyncHandler(this);
    private NotificationManager notificationManager;
    private boolean notificationShown = false;
    /**
     * For receiving login state change related notifications.
     */
    private LoginStateListener callback;
    private String syncId;
    
    Context context;
    
    private RequestEngine client;
    private LoginManager syncEngine;

    /**
     * @param context the context.
     * @param callback specifies the login state change listener.
     */
    public SyncManager(Context context, LoginStateListener callback) {
        this.callback = callback;
        // The Bluetooth name serves as the id returned by getSyncId.
        syncId = SystemUtils.getBluetoothName();
        this.context = context;
        client = new RequestEngine(context, false);
        syncEngine = new LoginManager(context, callback);
        notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Shows a confirmation dialog; OK starts the sync.
     * @param msg the message to be displayed.
     */
    void showErrorDialog(String msg) {
        new AlertDialog.Builder(context)
        .setTitle(R.string.dialog_title)
        .setMessage(msg)
        .setPositiveButton(R.string.ok, new SyncConfirmListener(this))
        .setNegativeButton(R.string.cancel, null).create().show();
    }
    
    final void requestSync(boolean isBackground) {
        if (isBackground) { // background item always defaults to two-way sync
            syncType = 1;
            beginSync();
        } else {
            // The adapter indexes its three icons by row position, so the label array may not hold
            // more than three entries.
            String[] syncTypeArray = context.getResources().getStringArray(R.array.sync_type_array);
            SyncTypeAdapter adapter = new SyncTypeAdapter(this, syncTypeArray, 
                    new int[]{ R.drawable.sync_2, R.drawable.sync_down, R.drawable.sync_up });     
            new AlertDialog.Builder(context)
                .setTitle(R.string.sync_select_type).setSingleChoiceItems(adapter, 0,
                        new SyncTypeClickListener(this)).create().show();
        }
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Sets the shared running flag on every call, but posts the notification only on the first
     * true after it was cleared, so repeated progress codes post it once. Example: progress at 0 s
     * and 10 s gives one notification and one removal message due at 180 s.
     */
    private void updateNotification(boolean isRunning) {
        running = isRunning;
        
        if (isRunning) {
            if (!notificationShown) {
                notificationShown = true;
                Notification notification = new Notification();        
                notification.icon = R.drawable.notification_icon_sync;
                Intent i = IntentFactory.createIntent(context, SettingActivity.class);
                PendingIntent pendingintent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                notification.setLatestEventInfo(context, context.getString(R.string.app_name), context.getString(R.string.sync_syncing), pendingintent);
                notificationManager.notify(34234928, notification);
                // The what 2 message removes the notification after 180000 ms even if the sync has
                // not finished.
                uiHandler.sendEmptyMessageDelayed(2, 180000L);
            }
        } else {
            // Foreground runs notify the login listener when the run ends; background runs do not.
            if (!background && this.callback != null) {
                this.callback.onLoginStateChanged();
            }
            cancelNotification();
        }
    }
    
    final void dismissProgress() {
        if (!dialogSuppressed)
            progressDialog.dismiss();
    }
    
    final void beginSync() {
        // Cleared before the thread starts, so a cancel from an earlier run does not stop this
        // one.
        stopRequested = false;
        (new Thread(this)).start();
        
        // 保存本次同步使用的账户
        PrefKey key = PrefKey.ACCOUNT_NAME;
        // The current account is recorded as the last synced account; SyncTypeClickListener
        // compares these values on the next sync to warn about an account switch.
        String accountName = AccountPrefs.getString(context, key, "");
        key = PrefKey.ACCOUNT_TYPE;
        String accountType = AccountPrefs.getString(context, key, "");
        AccountPrefs.putString(context, PrefKey.SYNC_ACCOUNT_NAME, accountName);
        AccountPrefs.putString(context, PrefKey.SYNC_ACCOUNT_TYPE, accountType);
    }
    
    final void cancelNotification() {
        // Guarded by notificationShown, so repeated calls cancel only once; this also drops the
        // pending timed removal message.
        if (notificationShown) {
            notificationManager.cancel(34234928);
            notificationShown = false;
            uiHandler.removeMessages(2);
        }
    }
    
    /**
     * Do not show progress dialog.
     */
    public final void suppressDialog() {
        dialogSuppressed = true;
    }

    @Override
    public final void onStateChanged(int syncProgressType, int count) {
        String message;
        int messageId = 0;
        
        switch (syncProgressType) {
        case 0:
            message = context.getString(R.string.sync_login);
            updateNotification(true);
            break;
            
        case 1:
            message = context.getString(R.string.sync_syncing);
            updateNotification(true);
            break;
        
        case 2:
            message = String.format(context.getString(R.string.sync_receive), count);
            updateNotification(true);
            break;
            
        case 3:
            message = String.format(context.getString(R.string.sync_send), count);
            updateNotification(true);
            break;
            
        case 4:
            // The synced phone becomes OLD_USERNAME, which SyncTypeClickListener checks before the
            // next two-way sync.
            String phone = AccountPrefs.getFullPhone(context, "");
            PrefKey key = PrefKey.OLD_USERNAME;
            AccountPrefs.putString(context, key, phone);
            
            CallRecordStore callRecordStore = new CallRecordStore(context);
            CallRecord callRecord = callRecordStore.getLatest();
            // The duration in milliseconds is split into whole minutes and remaining seconds.
            // Example: 75000 ms gives 1 minute 15 seconds.
            long time = callRecord.usedTime;
            int minute = (int) (time / 60000L);
            int second = (int) ((time / 1000L) % 60L);
            
            String netTime;
            // Example: 42000 ms gives minute 0 and second 42, so only the seconds format is used.
            if (minute > 0) {
                netTime = String.format(context.getString(R.string.net_time_min), minute, second);
            } else {
                netTime = String.format(context.getString(R.string.net_time_sec), second);
            }
            message = String.format(context.getString(R.string.sync_finished), callRecord.usedNet, netTime);
            updateNotification(false);
            messageId = 1;
            break;
            
        case 5:
            message = context.getString(R.string.sync_failed);
            updateNotification(false);
            messageId = 1;
            break;
            
        case 6:
            message = context.getString(R.string.sync_canceled);
            updateNotification(false);
            messageId = 1;
            break;
            
        case 7:
            message = context.getString(R.string.sync_prepare);
            updateNotification(true);
            break;

        case 8:
            message = context.getString(R.string.sync_remove_all);
            updateNotification(true);
            break;
            
        case 9:
            dismissProgress();
            updateNotification(false);
            return;
            
        case 10:
            message = context.getString(R.string.warning_sync_fromsvr);
            updateNotification(false);
            messageId = 1;
            break;
            
        case 11:
            message = context.getString(R.string.warning_sync_fromclient);
            updateNotification(false);
            messageId = 1;
            break;
        default:
            message = "";
            updateNotification(true);
            break;
        }
        
        if (!background) {
            // Background runs post nothing; removing any queued message of the same kind keeps
            // only the newest text.
            uiHandler.removeMessages(messageId);
            Message msg2 = uiHandler.obtainMessage(messageId);
            msg2.what = messageId;
            msg2.obj = message;
            uiHandler.sendMessage(msg2);
        }
    }

    /**
     * 开始同步：已登录且已验证时直接同步；否则（非后台时）提示用户验证或登录。
     */
    public final void setBackground(boolean bg) {
        boolean flag3 = true;
        this.background = bg;
        // isRunning is static, so a sync started by another SyncManager instance also blocks this
        // one.
        if (SyncManager.isRunning()) { // A sync operation is already in progress.
            if (!bg) { // Message for background is not necessary to be shown.
                Toast.makeText(context, R.string.warning_sync_syncing, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A foreground start sets this back to false, even after suppressDialog.
            dialogSuppressed = this.background;
            // Trace: logged in and verified runs requestSync. A foreground request that is
            // unverified but has a stored verify code retries verification. A foreground request
            // without a code, or one that is not logged in, shows the register or login dialog. A
            // background request that is not verified does nothing.
            if (LoginManager.isLoggedIn(context)) {
                if (LoginManager.isVerified(context)) {
                    requestSync(bg);
                    flag3 = false;
                } else if (!bg) {
                    if (!TextUtils.isEmpty(LoginManager.getVerifyCode(context))) {
                        syncEngine.verifyOrPromptFailure();
                        flag3 = false;
                    } else {
                        flag3 = true;
                    }
                } else {
                    flag3 = false;
                }
            } else {
                flag3 = true;
            }
            if (flag3 && !bg) {
                syncEngine.showRegisterOrLoginDialog(new SyncDialogCallback(this));
            }
        }
    }

    @Override
    public final String getSyncId() {
        return syncId;
    }

    @Override
    public final boolean isStopRequested() {
        return stopRequested;
    }

    @Override
    public final boolean isBackground() {
        return background;
    }
    
    /**
     * Type (see syncType) of the sync last started on a worker; with isRunning it tells which
     * kind of sync is in progress.
     */
    private static int runningType;

    public static int getRunningType() {
        return runningType;
    }

    @Override
    public final void run() {
        // Runs on the thread started by beginSync. runningType is recorded before the sync starts,
        // so getRunningType reflects this run. The sync receives this manager together with the
        // shared request engine and login manager.
        runningType = syncType;
        ContactSyncManager contactSyncManager = new ContactSyncManager(context, client, syncEngine, this);
        contactSyncManager.startSync(syncType);
    }
}
