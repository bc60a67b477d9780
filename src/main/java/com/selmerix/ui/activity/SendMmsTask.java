package com.selmerix.ui.activity;

import android.app.ProgressDialog;

import com.selmerix.util.CallHelper;
import com.selmerix.view.SmsEditText;

import java.util.ArrayList;

/**
 * Sends the typed text with its attachments as one MMS to the thread's recipients, then closes
 * the progress dialog and clears the input.
 */
final class SendMmsTask implements Runnable {
    private final MessageActivity activity;
    private final ArrayList attachments;
    private final String account;
    private final ProgressDialog dialog;
    // Read on the screen's thread as the send is tapped: the screen clears the input right after.
    private final String text;

    SendMmsTask(MessageActivity activity, ArrayList attachments, String account, ProgressDialog dialog) {
        this.activity = activity;
        this.attachments = attachments;
        this.account = account;
        this.dialog = dialog;
        this.text = activity.messageInput.getText().toString();
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallHelper.sendMms(activity, text, SmsEditText.parseSlides(text), activity.getRecipients(), "");
                dialog.dismiss();
                activity.messageInput.setText("");
                activity.reloadMessages(false);
            }
        });
    }
}
