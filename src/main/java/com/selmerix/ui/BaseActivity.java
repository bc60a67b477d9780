package com.selmerix.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.skin.SkinCallback;
import com.selmerix.skin.SkinFactory;
import com.selmerix.util.SystemUtils;

/**
 * Base for skinned activities: hides the title, sets the input mode and creates the skin factory.
 */
public class BaseActivity extends Activity implements SkinCallback {

	protected SkinFactory presenter;

	/**
	 * An open hardware keyboard forces landscape; otherwise portrait is used.
	 */
	public void applyOrientation(Configuration config) {
		int oritentation;

		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			oritentation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			oritentation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		// This compares an ActivityInfo constant with a Configuration value; it only asks for a
		// new orientation when they differ.
		if (config.orientation != oritentation) {
			setRequestedOrientation(oritentation);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientation(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtils.hideTitleAndAdjustInput(this);
		presenter = new SkinFactory(this, this);
	}

	@Override
	public void setTitle(int resid) {
		TextView tit = (TextView) findViewById(R.id.title);
		if (tit != null)
			tit.setText(resid);
	}

	@Override
	public void onSkinChanged() {
	}

}
