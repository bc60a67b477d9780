/*
 * Dialog listener that saves, as the location mode, the index held in a shared one-element array.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class HomeLocationPickListener implements DialogInterface.OnClickListener {
    private HomeLocationActivity activity;
    private int[] chooseIdx;

    HomeLocationPickListener(HomeLocationActivity a, int[] idx) {
        this.activity = a;
        this.chooseIdx = idx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This reads chooseIdx[0] rather than which, so another listener must have written the
        // selection there first.
        this.activity.locationStore.setLocationMode(this.chooseIdx[0]);
    }
}
