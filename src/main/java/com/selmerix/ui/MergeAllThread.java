package com.selmerix.ui;

/** Merges every group on the list, then shows the list emptied. */
final class MergeAllThread extends Thread {
    private final SelectMergeAccountActivity activity;

    MergeAllThread(SelectMergeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.collectMergeResults();
        MergeSelectedThread.write(activity);
        activity.handler.post(activity.updateListTask);
    }
}
