/*
 * Registers this activity with SysSmsHelper on create and, on resume, shows a confirm dialog whose
 * positive, negative and cancel actions go to listeners that are given this activity.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.selmerix.R;
import com.selmerix.util.SysSmsHelper;

public class SetSysSmsActivity extends BaseActivity {
    
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_sys_sms_dialog);
        SysSmsHelper.register(this);
    }

    @Override
    protected void onResume() {
        // The dialog field is never reset, so the dialog is built and shown only on the first
        // resume of each activity instance.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(SetSysSmsActivity.this)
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
