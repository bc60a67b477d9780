package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.ui.page.SettingPageView;
import com.selmerix.ui.view.ActivityContentView;

/**
 * Shows the settings page as this activity's content.
 */
public class SmsSettingActivity extends BaseActivity  implements ActivityContentView{
    @Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentPage(new  SettingPageView(this));
	   

    };
}
