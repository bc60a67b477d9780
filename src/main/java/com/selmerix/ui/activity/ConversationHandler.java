/*
 * Handles two message codes by updating the conversation activity's slide state, data store,
 * message list and progress dialog. Any other code is ignored.
 */
package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

final class ConversationHandler extends Handler {

	private ConversationActivity activity;
	
	ConversationHandler(ConversationActivity a)
	{
		// The no-argument Handler constructor binds to the constructing thread's looper, so this
		// handler must be created on a looper thread such as the UI thread.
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

        // Code 5 also reloads data, closes the progress dialog and leaves select mode; code 7 only
        // refreshes.
        case 5:
            activity.onSlideEnd(1, 0);
            activity.dataStore.onChanged();
            activity.messageController.refresh();
            activity.progressDialog.dismiss();
            break;

        case 7:
            activity.messageController.refresh();
            break;
        }
    }
}
