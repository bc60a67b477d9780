/*
 * Switches the contact picker into search mode whenever any message arrives on the looper passed
 * in, whatever the message holds.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ContactPickHandler extends Handler {
	
	private ContactPickActivity activity;
	
	ContactPickHandler(ContactPickActivity a, Looper l)
	{
		super(l);
		activity = a;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		activity.setSearchMode(true);
	}
}
