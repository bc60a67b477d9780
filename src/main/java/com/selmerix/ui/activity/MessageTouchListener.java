/*
 * Routes touches on its view to the message input, hides the face area, posts message 0 to
 * touchHandler 200 ms later and sets the list to always scroll to the bottom.
 */
package com.selmerix.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class MessageTouchListener implements View.OnTouchListener {
	
	private MessageActivity activity;
	
	MessageTouchListener(MessageActivity a)
	{
		activity = a;
	}
	
    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        activity.messageInput.onTouchEvent(event);
        activity.faceArea.setShown(false);
        activity.touchHandler.sendEmptyMessageDelayed(0, 200L);
        activity.messageList.setTranscriptMode(2);
        activity.messageList.invalidate();
        // Returning true consumes the event, so the touched view's own handling does not run.
        return true;
    }
}
