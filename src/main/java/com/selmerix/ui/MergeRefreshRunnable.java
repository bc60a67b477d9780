package com.selmerix.ui;

/** The groups are loaded: the list and title show them and the progress dialog goes. */
final class MergeRefreshRunnable implements Runnable {
    private final SelectMergeAccountActivity activity;

    MergeRefreshRunnable(SelectMergeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setupList();
        activity.updateTitle();
        activity.progressDialog.dismiss();
    }
}
