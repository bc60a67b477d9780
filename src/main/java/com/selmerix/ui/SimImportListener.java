package com.selmerix.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.selmerix.R;

/**
 * Follows a SIM contact import started from SelectAccountActivity: shows the progress dialog while
 * AccountPrefs.importSimContacts copies the SIM card's contacts, then (message arg1 = number
 * imported, -1 when the SIM can't be read) closes it, tells the result and lets the import row start
 * another import.
 */
final class SimImportListener extends Handler {
    private SelectAccountActivity activity;

    SimImportListener(SelectAccountActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        activity.progressDialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.sim_importing), true);
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        activity.importing = false;
        if (msg.arg1 < 0) {
            Toast.makeText(activity, R.string.sim_import_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.sim_import_done, msg.arg1),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
