package com.selmerix.ui;

import android.widget.Toast;

import com.selmerix.R;

/** No duplicates were found: the title shows none and the user is told. */
final class MergeEmptyRunnable implements Runnable {
    private final SelectMergeAccountActivity activity;

    MergeEmptyRunnable(SelectMergeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateContactCount();
        activity.updateTitle();
        activity.progressDialog.dismiss();
        Toast.makeText(activity, R.string.select_merge_none, Toast.LENGTH_SHORT).show();
    }
}
