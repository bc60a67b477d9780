package com.selmerix.ui;

import android.content.Context;

import com.selmerix.yms.YmsClient;

final class YmsStartRunnable implements Runnable {

	final YmsSettingActivity activity;
	private Context context;
	
	YmsStartRunnable(YmsSettingActivity a, Context c)
	{
		activity = a;
		context = c;
	}
	
    @Override
    public final void run()
    {
        // The progress listener gets this runnable so it can reach the activity when connecting
        // ends.
        YmsClient.connect(context, new ProgressDismissListener(this));
    }
}
