/*
 * Refreshes the activity's count on messages 4, 6 and 7; message 4 first resets the selected
 * position to -1. Other codes are ignored.
 */
package com.selmerix.ui;

import android.os.Handler;
import android.os.Message;

final class FavSmsHandler extends Handler {
	private FavSmsActivity activity;
	FavSmsHandler(FavSmsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
		case 6:
		case 7:
			if (msg.what == 4) {
    			activity.selectedPosition = -1;
    		}
    			activity.refreshCount();
			break;
		default:
			break;
		}
	}
}
