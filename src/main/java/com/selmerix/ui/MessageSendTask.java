/*
 * Runnable that sends a multimedia message with the given recipients, attachments and text. It
 * then waits about a second, dismisses the progress dialog, opens the conversation by its id and
 * finishes the new-message screen.
 */
package com.selmerix.ui;

import android.app.ProgressDialog;

import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;

import java.util.ArrayList;

final class MessageSendTask implements Runnable {
    private NewMessageActivity activity;
    private long conversationId;
    private ArrayList recipients;
    private ArrayList attachments;
    private String text;
    private ProgressDialog progressDialog;

    MessageSendTask(NewMessageActivity activity, ArrayList recipients, ArrayList attachments, String text, ProgressDialog progressDialog, long conversationId) {
        this.activity = activity;
        this.recipients = recipients;
        this.attachments = attachments;
        this.text = text;
        this.progressDialog = progressDialog;
        this.conversationId = conversationId;
    }

    @Override
    public final void run() {
        CallHelper.sendMms(activity, "", recipients, attachments, text);
        try {
            // The pause sits between the send call and closing the screen. An interrupt only cuts
            // the pause short; the remaining steps still run.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        progressDialog.dismiss();
        AppUtils.openMessage(activity, conversationId);
        activity.finish();
    }

}
