/*
 * Click listener that opens the home-location setting screen. It uses the clicked view's context
 * both to build the intent and to start it.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.view.View;

import com.selmerix.ui.activity.HomeLocSettingActivity;

final class SettingClickListener implements View.OnClickListener {
    SettingClickListener() {
    }

    @Override
    public final void onClick(View v) {
        v.getContext().startActivity(new Intent(v.getContext(), HomeLocSettingActivity.class));
    }
}
