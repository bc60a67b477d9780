/*
 * Redraws the unread list for message codes 4, 6 and 7 and ignores every other code.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class UnreadHandler extends Handler {

	private UnreadActivity activity;
	
	UnreadHandler(UnreadActivity a)
	{
		// The no-argument Handler binds to the constructing thread's looper, so it must be built
		// on a thread that has one.
		super();
		activity = a;
	}

	@Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            break;

        case 4:
        case 6:
        case 7:
            activity.refreshList();
            break;
        }
    }
}
