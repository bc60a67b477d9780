package com.selmerix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selmerix.R;
import com.selmerix.util.CommonUtils;

/**
 * Click listener for the confirm/cancel buttons of the SMS recipient pick
 * screen. Confirm collects the current selection, puts the chosen contact
 * ids and log numbers into the result intent and finishes with RESULT_OK;
 * cancel finishes with RESULT_CANCELED.
 */
final class SmsPickConfirmListener implements android.view.View.OnClickListener {

    private SmsPickMainActivity activity;

    SmsPickConfirmListener(SmsPickMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Views other than the two buttons are ignored.
        switch (v.getId()) {

            case R.id.fb_ok: {

                // The selection is collected first, so `selectedIds` and `selectedNumbers` are
                // current before they are copied.
                activity.collectSelection();

                Intent intent = new Intent();
                long[] ary = CommonUtils.toLongArray(activity.selectedIds);
                String[] sary = CommonUtils.toStringArray(activity.selectedNumbers);

                // The result keys are "contacts" for long ids and "log_numbers" for strings, and
                // the receiving screen must read these same names.
                intent.putExtra("contacts", ary);
                intent.putExtra("log_numbers", sary);

                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

                break;
            }
            case R.id.fb_cancel: {

                // An empty intent is returned with the cancel result.
                Intent intent = new Intent();
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();

                break;
            }
        }
    }
}
