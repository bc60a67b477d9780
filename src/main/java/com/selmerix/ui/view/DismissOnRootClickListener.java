package com.selmerix.ui.view;

import android.view.View;

/**
 * A tap on the dimmed area around the welcome panel closes the overlay.
 */
final class DismissOnRootClickListener implements View.OnClickListener {
    private YmsWelcomeDialog dialog;

    DismissOnRootClickListener(YmsWelcomeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.setVisibility(View.GONE);
    }
}
