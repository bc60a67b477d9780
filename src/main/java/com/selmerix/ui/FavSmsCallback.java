/*
 * Acts on the answer to a delete prompt for one message: a confirm deletes it by thread id and URI
 * through the activity's manager, passing the activity's handler, and a refusal does nothing.
 */
package com.selmerix.ui;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.BooleanClickListener;

final class FavSmsCallback extends BooleanClickListener {
	
	private FavSmsActivity activity;
	private BaseMessage message;
	
	FavSmsCallback(FavSmsActivity a, BaseMessage b)
	{
		super();
		activity = a;
		message = b;
	}
	
	@Override
    public final void onConfirm(boolean delete)
    {
        if(delete)
            activity.manager.deleteMessage(activity.handler, message.getThreadId(), message.getUri());
    }
}
