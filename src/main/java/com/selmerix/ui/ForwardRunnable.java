/*
 * Sends the given text as MMS to the recipients within the activity's current conversation thread,
 * then dismisses the progress dialog.
 */
package com.selmerix.ui;

import android.app.ProgressDialog;

import com.selmerix.util.CallHelper;

import java.util.ArrayList;

final class ForwardRunnable implements Runnable {

	private MessageActivity activity;
	private ArrayList recipients;
	private String text;
	private ProgressDialog dialog;
	
	ForwardRunnable(MessageActivity activity, ArrayList recipients, String text, ProgressDialog dialog)
	{
		this.activity = activity;
		this.recipients = recipients;
		this.text = text;
		this.dialog = dialog;
	}
	
    @Override
    public final void run()
    {
        CallHelper.sendMms(activity, "", recipients, activity.conversation.getThreadId(), text);
        // Dismissal comes only after sendMms returns, so the dialog stays up for the whole send
        // and remains if the call throws.
        dialog.dismiss();
    }
}
