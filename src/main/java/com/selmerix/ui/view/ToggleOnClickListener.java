package com.selmerix.ui.view;

import android.view.View;

/**
 * A tap outside the option box hides the options.
 */
final class ToggleOnClickListener implements View.OnClickListener {
    private ThumbnailOptionView view;

    ToggleOnClickListener(ThumbnailOptionView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.hideIfVisible();
    }
}
