package com.selmerix.ui;

import android.view.View;

import com.selmerix.ui.activity.HomeLocSettingActivity;

/**
 * Flips the horizontal lock of the tip; only turning it on moves the tip to the centre.
 */
public final class HomeLocToggleListener implements View.OnClickListener {
    private HomeLocSettingActivity activity;

    public HomeLocToggleListener(HomeLocSettingActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        this.activity.horizontalLocked = !this.activity.horizontalLocked;
        if (this.activity.horizontalLocked) {
            HomeLocSettingActivity.moveTipToCenter(this.activity);
        }
    }
}
