/*
 * Dialog listener that, when clicked, asks the sync setting activity to confirm sync. It uses the
 * context and login-state listener captured at construction; the dialog and button are ignored.
 */
package com.selmerix.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.selmerix.contacts.LoginStateListener;

final class SyncSettingConfirmListener implements DialogInterface.OnClickListener {
    private SyncSettingActivity activity;
    private Context context;
    private LoginStateListener request;

    SyncSettingConfirmListener(SyncSettingActivity a, Context c, LoginStateListener h) {
        this.activity = a;
        this.context = c;
        this.request = h;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SyncSettingActivity.confirmSync(this.activity, this.context, this.request);
    }
}
