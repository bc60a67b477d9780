/*
 * Starts YmsClient initialisation with the stored context and a ProgressDismissListener built from
 * this runnable, which reaches the settings activity through progress.
 */
package com.selmerix.ui;

import android.content.Context;

import com.selmerix.yms.YmsClient;

final class YmsStartRunnable implements Runnable {

	final YmsSettingActivity progress;
	private Context context;
	
	YmsStartRunnable(YmsSettingActivity a, Context c)
	{
		progress = a;
		context = c;
	}
	
    @Override
    public final void run()
    {
        YmsClient.init(context, new ProgressDismissListener(this));
    }
}
