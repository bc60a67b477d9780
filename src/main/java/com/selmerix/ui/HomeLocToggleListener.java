package com.selmerix.ui;

import android.view.View;

/**
 * Flips the location setting; only turning it on takes further action.
 */
final class HomeLocToggleListener implements View.OnClickListener {
    private HomeLocSettingActivity activity;

    HomeLocToggleListener(HomeLocSettingActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        this.activity.locationEnabled = !this.activity.locationEnabled;
        if (this.activity.locationEnabled) {
            HomeLocSettingActivity.enableLocation(this.activity);
        }
    }
}
