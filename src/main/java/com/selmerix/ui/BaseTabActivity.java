/*
 * Tab-host base that hides the title, builds a skin presenter tied to this activity and, on a skin
 * change, calls reloadTheme, which does nothing unless a subclass overrides it.
 */
package com.selmerix.ui;

import android.app.TabActivity;
import android.os.Bundle;

import com.selmerix.skin.SkinCallback;
import com.selmerix.skin.SkinFactory;
import com.selmerix.util.SystemUtils;

public class BaseTabActivity extends TabActivity implements SkinCallback {

	
	protected SkinFactory presenter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SystemUtils.hideTitleAndAdjustInput(this);
		presenter=new SkinFactory(this,this);
	}



	@Override
	public void onSkinChanged() {
		reloadTheme();
	}

	/** Skins the screen again after a skin change. */
	public void reloadTheme() {
	}
	
	
}
