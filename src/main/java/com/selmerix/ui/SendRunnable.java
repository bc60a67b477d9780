/*
 * Sends one message body to one address in the activity's current thread through its sender, then
 * dismisses the progress dialog.
 */
package com.selmerix.ui;

import android.app.ProgressDialog;

final class SendRunnable implements Runnable {
	
	private MessageActivity activity;
	private String address;
	private String body;
	private ProgressDialog dialog;
	
	SendRunnable(MessageActivity activity, String address, String body, ProgressDialog dialog)
	{
		this.activity = activity;
		this.address = address;
		this.body = body;
		this.dialog = dialog;
	}
	
    @Override
    public final void run()
    {
        activity.sender.send(activity.conversation.getThreadId(), address, body);
        // Reached only when send returns normally, so a throwing send leaves the dialog showing.
        dialog.dismiss();
    }
}
