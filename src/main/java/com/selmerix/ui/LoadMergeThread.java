package com.selmerix.ui;

/** Finds the duplicate groups off the main thread, then has the list shown. */
final class LoadMergeThread extends Thread {
    private final SelectMergeAccountActivity activity;

    LoadMergeThread(SelectMergeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadContacts();
        // An empty result has already posted its own task.
        if (!activity.contacts.isEmpty()) {
            activity.handler.post(activity.refreshTask);
        }
    }
}
