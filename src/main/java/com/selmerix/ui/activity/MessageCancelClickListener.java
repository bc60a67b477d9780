/*
 * Each click toggles the activity's face area, whatever view was clicked.
 */
package com.selmerix.ui.activity;

import android.view.View;

final class MessageCancelClickListener implements View.OnClickListener {

	private MessageActivity activity;
	
	MessageCancelClickListener(MessageActivity a)
	{
		activity = a;
	}
	
    @Override
    public final void onClick(View view)
    {
        activity.faceArea.toggle();
    }
}
