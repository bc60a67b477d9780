/*
 * Hosts a SettingsView as its whole content and passes every intent delivered through onNewIntent
 * on to that view.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.content.Intent;
import android.os.Bundle;

import com.selmerix.ui.page.SettingsView;
import com.selmerix.ui.view.ActivityContentView;

public class SettingActivity extends BaseActivity implements ActivityContentView {

    private SettingsView settingsView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsView = new SettingsView(this);
        setContent(settingsView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The view handles the intent before the superclass call, and getIntent still returns the
        // intent that started the activity.
        settingsView.handleIntent(intent);
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onDestroy() {
        settingsView = null;
        super.onDestroy();
    }
    
}
