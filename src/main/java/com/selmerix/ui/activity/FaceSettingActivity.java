/*
 * A screen that sets no layout of its own here; its content and behaviour come from a single
 * FaceSettingController registered with the base activity.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.ui.controller.FaceSettingController;
import com.selmerix.ui.view.ActivityContentView;

public class FaceSettingActivity extends BaseActivity implements ActivityContentView {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addController(new FaceSettingController(this));
    }
}
