package com.selmerix.ui.view;

import android.view.View;

/**
 * Swallows clicks on the option box, so they do not reach the outer toggle listener.
 */
final class ConsumeClickListener implements View.OnClickListener {

    ConsumeClickListener() {
    }

    @Override
    public final void onClick(View v) {
    }
}
