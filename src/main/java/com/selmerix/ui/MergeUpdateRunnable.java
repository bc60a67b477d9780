package com.selmerix.ui;

/** A merge has been written: the list and title show what is left. */
final class MergeUpdateRunnable implements Runnable {
    private final SelectMergeAccountActivity activity;

    MergeUpdateRunnable(SelectMergeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
        activity.updateContactCount();
        activity.updateTitle();
        activity.progressDialog.dismiss();
    }
}
