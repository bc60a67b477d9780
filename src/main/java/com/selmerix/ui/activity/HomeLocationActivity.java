/*
 * Shows the home location page by hiding the title bar, setting the home_location layout and
 * attaching a HomeLocationView.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;
import android.view.Window;

import com.selmerix.R;
import com.selmerix.ui.page.HomeLocationView;
import com.selmerix.ui.view.ActivityContentView;

public class HomeLocationActivity extends BaseActivity implements
		ActivityContentView {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.home_location);
		attachView(new HomeLocationView(this));
	}

}
