/*
 * Shows a dialog asking the user to make this app the default SMS app, on top of the
 * set_sys_sms_dialog layout. The button and cancel actions are handled by three listener objects,
 * each given this activity.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.os.Bundle;

import com.selmerix.R;
import com.selmerix.sms.SmsDialogManager;

/**
 * 设置为系统默认短信息应用
 */
public class SetSysSmsActivity extends BaseActivity {
    /**
     * The dialog is built and shown only on the first resume.
     */
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_sys_sms_dialog);
        SmsDialogManager.checkDefaultSmsApp(this);
    }

    @Override
    protected void onResume() {
        // Later resumes find the dialog already set, so no second dialog is stacked on top.
        if(dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_set_sys_sms_title)
                    .setMessage(R.string.dialog_set_sys_sms_text)
                    .setPositiveButton(R.string.dialog_set_sys_sms_btn, new SetSysSmsPositiveListener(this))
                    .setNegativeButton(R.string.dialog_set_sys_sms_btn_cancel, new SetSysSmsNegativeListener(this))
                    .setOnCancelListener(new SetSysSmsCancelListener(this))
                    .create();
            dialog.show();
        }
        super.onResume();
    }
}
