package com.selmerix.ui;

import android.app.ProgressDialog;

import com.selmerix.util.AppUtils;

import java.util.ArrayList;

/**
 * Background worker that hands the recipient list and texts to the
 * activity's sender, waits a second, dismisses the progress dialog,
 * opens the message and finishes the activity.
 */
final class SendAfterDelayTask implements Runnable {

    private NewMessageActivity activity;
    private ArrayList list;
    private String title;
    private String subtitle;
    private ProgressDialog dialog;
    private long time;

    SendAfterDelayTask(NewMessageActivity activity, ArrayList list,
                       String title, String subtitle, ProgressDialog dialog,
                       long time) {
        this.activity = activity;
        this.list = list;
        this.title = title;
        this.subtitle = subtitle;
        this.dialog = dialog;
        this.time = time;
    }

    /**
     * This runs off the main thread, and the sleep blocks the worker thread that runs it.
     */
    @Override
    public void run() {
        // Sending is started first. The one-second wait that follows comes before the dialog is
        // closed and the message is opened.
        activity.messageSender.sendMessage(list, title, subtitle);
        try {
            Thread.sleep(1000);
        } catch(InterruptedException ex) {}
        dialog.dismiss();
        // The message is opened by the timestamp given at creation.
        AppUtils.openMessage(activity, time);
        activity.finish();
    }
}
