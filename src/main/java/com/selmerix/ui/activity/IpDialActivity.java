/*
 * Hosts an IpDialView: onCreate builds it and hands it to attachView, and onDestroy drops the
 * reference before the base teardown runs.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.ui.page.IpDialView;

public class IpDialActivity extends BaseActivity {
	
	private IpDialView ipDialView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ipDialView = new IpDialView(this);
		attachView(ipDialView);
		

	}

	@Override
	protected void onDestroy() {
		ipDialView = null;
		super.onDestroy();
	}

}
