package com.selmerix.ui.view;

import android.view.View;

/**
 * Takes taps on the welcome panel itself, so they do not reach the overlay and close it.
 */
final class PanelClickListener implements View.OnClickListener {
    private YmsWelcomeDialog dialog;

    PanelClickListener(YmsWelcomeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
    }
}
