/*
 * Hosts a GroupPickView as the content page and exposes it through a package-visible field, which
 * the pick tab host reads for selected ids. onDestroy drops the reference before the base class
 * tears down.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.ui.page.GroupPickView;

public class SmsPickGroupActivity extends BaseActivity {
    
    GroupPickView groupPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	groupPicker = new GroupPickView(this);
	setContentPage(groupPicker);
    }
    

    @Override
    public void onDestroy()
    {
        groupPicker = null;
        super.onDestroy();
    }

}
