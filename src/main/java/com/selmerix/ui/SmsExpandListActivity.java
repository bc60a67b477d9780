/*
 * Base for the SMS list screens that ties the screen orientation to the hardware keyboard:
 * landscape while the keyboard is out, portrait otherwise. The orientation is reapplied on every
 * configuration change and on every resume. Resuming also enables SmsDialogManager, and when the
 * launching intent has a "compname" extra equal to "SmsNotifyManager", it acknowledges the
 * notification manager. The search key opens SMS search.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.selmerix.sms.SmsDialogManager;
import com.selmerix.sms.SmsNotifyManager;
import com.selmerix.util.AppUtils;

public abstract class SmsExpandListActivity extends ExpandListActivity{
	@Override
	public final void applyOrientation(Configuration config){
		int o;
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		// A new orientation is requested only when the current one differs. For example, keyboard
		// out while in portrait requests landscape; a matching orientation is left alone.
		if (config.orientation != (o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT)) {
			setRequestedOrientation(o);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);		
		applyOrientation(config);
	}

	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SmsDialogManager.setEnabled(true);
		Configuration config = getResources().getConfiguration();
		applyOrientation(config);

		// Failures while reading the intent extras are only printed, so resume still completes.
		try {
			Intent next = getIntent();
			Bundle b = next.getExtras();
			if (b != null) {
				String compname = b.getString("compname");
				if (compname != null && compname.equals("SmsNotifyManager")) {
					SmsNotifyManager.getInstance(this).acknowledge();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public boolean onSearchRequested() {
		AppUtils.openSearchSms(this, true);
		return false;
	}
}
