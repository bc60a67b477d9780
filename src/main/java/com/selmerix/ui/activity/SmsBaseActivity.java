/*
 * Base for SMS screens that marks the app as visible through ActivityVisibility each time a
 * subclass resumes, then reads the optional compname extra; any exception while reading is
 * printed, not rethrown.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.ContactActivity;
import android.os.Bundle;

import com.selmerix.monitor.ActivityVisibility;

public abstract class SmsBaseActivity extends ContactActivity {
    @Override
    protected void onResume() {
        super.onResume();
        
        ActivityVisibility.setVisible(true);
        
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle!=null) {
                String compname = bundle.getString("compname");
                if (compname!=null) {
                    compname.equals("SmsAndYmsNotifyManager");
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
}
