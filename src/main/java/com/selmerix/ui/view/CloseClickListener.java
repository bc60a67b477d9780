package com.selmerix.ui.view;

import android.view.View;

/**
 * The close mark hides the welcome overlay.
 */
final class CloseClickListener implements View.OnClickListener {
    private YmsWelcomeDialog dialog;

    CloseClickListener(YmsWelcomeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.setVisibility(View.GONE);
    }
}
