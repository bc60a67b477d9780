/*
 * Hosts a LogPickView as the content page and drops the reference on destroy. The tab host reaches
 * the view through getContentPage rather than through this private field.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.ui.page.LogPickView;

public class SmsPickLogActivity extends BaseActivity {
    
    private LogPickView logPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
        
       logPicker = new LogPickView(this);
        setContentPage(logPicker);
    }
    

    @Override
    public void onDestroy()
    {
        logPicker = null;
        super.onDestroy();
    }
    
}
