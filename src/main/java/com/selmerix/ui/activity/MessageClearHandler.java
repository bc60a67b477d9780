/*
 * Resets the activity's touching flag whenever it gets a message, whatever the code, on the looper
 * of the thread that built it.
 */
package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

final class MessageClearHandler extends Handler {

	private MessageActivity activity;
	
	MessageClearHandler(MessageActivity a)
	{
		super();
		activity = a;
	}
	
    @Override
    public final void handleMessage(Message message)
    {
        // Clears the flag set while touching.
        activity.touching = false;
    }
}
