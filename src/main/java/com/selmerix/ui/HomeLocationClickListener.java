package com.selmerix.ui;

import android.view.View;

/**
 * Starts adding a location in the home-location screen when tapped.
 */
final class HomeLocationClickListener implements View.OnClickListener {

    private HomeLocationListAdapter owner;

    HomeLocationClickListener(HomeLocationListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The add flow is owned by the activity; this listener only starts it.
        HomeLocationActivity.showNewLocationDialog(owner.activity);
    }
}
