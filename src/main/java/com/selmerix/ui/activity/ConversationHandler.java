package com.selmerix.ui.activity;

import android.os.Handler;
import android.os.Message;

final class ConversationHandler extends Handler {

	private ConversationActivity activity;
	
	ConversationHandler(ConversationActivity a)
	{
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

        // Code 5 also reloads data and closes the progress dialog; code 7 only refreshes.
        case 5:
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
