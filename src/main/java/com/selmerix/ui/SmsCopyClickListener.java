/*
 * Places a call to the sender address of the message given at construction, through the call
 * helper and the clicked view's context.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.View;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.CallHelper;

final class SmsCopyClickListener implements View.OnClickListener {
	private BaseMessage message;
	SmsCopyClickListener(BaseMessage message) {
		this.message = message;
	}
	@Override
	public void onClick(View v) {
    	Context c = v.getContext();
    	CallHelper.callNumber(c, 
    			this.message.getAddress());
    }
}
