/*
 * Handles the choice in the sync type chooser. The row position maps to a sync type, and a two-way
 * sync by a different phone than the last one asks for confirmation first. Otherwise the type is
 * stored on SyncManager and the sync is either started at once or routed through its confirmation
 * dialog, whose OK calls beginSync. The warning text depends on whether the account changed since
 * the last sync and on the direction.
 */
package com.selmerix.sync;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.util.CommonUtils;

final class SyncTypeClickListener implements android.content.DialogInterface.OnClickListener {
    final SyncManager manager;
    
    SyncTypeClickListener(SyncManager owner) {
        super();
        this.manager = owner;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Row order is two-way, down, up, so positions 0, 1, 2 map to types 1, 3, 2; for example,
        // tapping the second row selects server-to-client.
        int[] actionTypeArray = {
              1, 3, 2
            };
        
        // 分析此次同步 是否是同一用户的同步
        boolean flag4 = false;
        int syncType = actionTypeArray[i]; // 同步类型，1:两个方向同步, 2:c2s, 3:s2c
        if (syncType == 1) {
            String phone = AccountPrefs.getFullPhone(manager.context, "");
            PrefKey name = PrefKey.OLD_USERNAME;
            String oldPhone = AccountPrefs.getString(manager.context, name, "");
            // Only a recorded previous phone that differs triggers the warning; an empty
            // OLD_USERNAME, as before any finished sync, skips it. The confirm dialog then takes
            // over, and nothing else runs here.
            if (!TextUtils.isEmpty(oldPhone) && !phone.equals(oldPhone)) {
                // 双向同步时，如果本次同步的用户和上次同步时的用户不同，则需要向用户确认
                String format = manager.context.getString(R.string.warning_sync_not_same_user);
                String s = String.format(format, oldPhone, phone);
                CommonUtils.showConfirmDialog(manager.context, s, new SyncCompletionCallback(this));
                
                flag4 = true;
            }
        }
        
        if (!flag4) {
            // Stored before any dialog, so beginSync, reached from the confirmation OK, reads the
            // chosen type.
            manager.syncType = syncType;
            boolean flag5 = false;
            Context context = manager.context;
            PrefKey name = PrefKey.ACCOUNT_NAME;
            // The "no setting" default marks a value never saved; a switch is counted only when a
            // last sync account exists and its name or type differs from the current one.
            String userAccountName = AccountPrefs.getString(manager.context, name, "no setting");
            name = PrefKey.ACCOUNT_TYPE;
            String userAccountType = AccountPrefs.getString(manager.context, name, "no setting");
            name = PrefKey.SYNC_ACCOUNT_NAME;
            String lastSyncAccountName = AccountPrefs.getString(manager.context, name, "no setting");
            name = PrefKey.SYNC_ACCOUNT_TYPE;
            String lastSyncAccountType = AccountPrefs.getString(manager.context, name, "no setting");
            boolean isSameAccount = lastSyncAccountName.equals(userAccountName) && lastSyncAccountType.equals(userAccountType);
            if (!isSameAccount && !lastSyncAccountName.equals("no setting")) {
                flag5 = true;
            }
            
            if (flag5) {
                // After a switch, every direction goes through a confirmation dialog that names
                // the current account by its label.
                if (syncType == 3) { // Sync to device only, always prompt with warning.
                    String accountName = AccountPrefs.getString(context, PrefKey.ACCOUNT_NAME, "");
                    String accountType = AccountPrefs.getString(context, PrefKey.ACCOUNT_TYPE, "");
                    String accountLabel = AccountPrefs.getAccountLabel(context, new Account(accountName, accountType));
                    String format = context.getString(R.string.switch_account_sync_warning_s2c);
                    manager.showErrorDialog(String.format(format, accountLabel));
                } else if (syncType == 2) { // Sync to server only, always prompt with warning.
                    String accountName = AccountPrefs.getString(context, PrefKey.ACCOUNT_NAME, "");
                    String accountType = AccountPrefs.getString(context, PrefKey.ACCOUNT_TYPE, "");
                    String accountLabel = AccountPrefs.getAccountLabel(context, new Account(accountName, accountType));
                    String format = context.getString(R.string.switch_account_sync_warning_c2s);
                    manager.showErrorDialog(String.format(format, accountLabel));
                } else {
                    String accountName = AccountPrefs.getString(context, PrefKey.ACCOUNT_NAME, "");
                    String accountType = AccountPrefs.getString(context, PrefKey.ACCOUNT_TYPE, "");
                    String accountLabel = AccountPrefs.getAccountLabel(context, new Account(accountName, accountType));
                    String format = context.getString(R.string.switch_account_sync_warning);
                    manager.showErrorDialog(String.format(format, accountLabel));
                }
            } else {
                // Without an account switch, one-way syncs still need confirmation, and only
                // two-way sync starts at once.
                if (syncType == 3) { // Sync to device only, always prompt with warning.
                    String warnMsg = context.getString(R.string.warning_sync_s2c);
                    manager.showErrorDialog(warnMsg);
                } else if (syncType == 2) { // Sync to server only, always prompt with warning.
                    String warnMsg = context.getString(R.string.warning_sync_c2s);
                    manager.showErrorDialog(warnMsg);
                } else {
                    manager.beginSync();
                }
            }
        }
        // The chooser closes in every path, including when a confirmation dialog was opened.
        dialoginterface.dismiss();
    }
}
