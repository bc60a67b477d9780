/*
 * Turns file transfer broadcasts into refreshes of the group screen. A progress broadcast
 * refreshes only while activity.uploading is false, then sets the flag and posts message 0 to the
 * activity's handler after 500 ms, which limits how often the screen refreshes. A finish broadcast
 * always refreshes.
 */
package com.selmerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YmsUploadReceiver extends BroadcastReceiver {
	private YmsGroupMessageActivity activity;

	public YmsUploadReceiver(YmsGroupMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context ctx, Intent data) {
		if (data.getAction().equals("action.file.transfer.state.change")) {
			if (!activity.uploading) {
				activity.uploading = true;
				activity.reloadMessages();
				activity.handler.sendEmptyMessageDelayed(0, 500);
			}
		} else if (data.getAction().equals("action.file.transfer.state.finish")) {
			activity.reloadMessages();
		}
	}

}
