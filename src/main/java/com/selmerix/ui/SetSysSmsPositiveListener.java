package com.selmerix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;

/**
 * Asks the system to make this app the default SMS app, then closes the prompt.
 */
final class SetSysSmsPositiveListener implements DialogInterface.OnClickListener {
    private SetSysSmsActivity activity;

    SetSysSmsPositiveListener(SetSysSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
        activity.startActivity(intent);
        activity.finish();
    }
}
