/*
 * On a confirmed delete prompt, clears the selection, deletes the message in storage, drops it
 * from the activity's in-memory list and redraws; a refusal changes nothing.
 */
package com.selmerix.ui;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.BooleanClickListener;

final class UnreadDeleteCallback extends BooleanClickListener {
	
	private UnreadActivity activity;
	private BaseMessage message;
	
	UnreadDeleteCallback(UnreadActivity a, BaseMessage b)
	{
		super();
		activity = a;
		message = b;
	}
	
	@Override
    public final void onConfirm(boolean confirm)
    {
        if(confirm)
        {
        	activity.selectedPosition = -1;
            activity.messageManager.deleteMessage(activity.handler, message.getThreadId(), message.getUri());
            // Removal from the list must come before refreshList, or the redraw would still show
            // the deleted message.
            activity.messages.remove(message);
            activity.refreshList();
        }
    }
}
