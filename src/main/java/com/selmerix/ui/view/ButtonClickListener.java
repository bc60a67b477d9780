package com.selmerix.ui.view;

import android.content.Intent;
import android.view.View;

/**
 * The panel's button hides the overlay and opens the YMS welcome screen.
 */
final class ButtonClickListener implements View.OnClickListener {
    private YmsWelcomeDialog dialog;

    ButtonClickListener(YmsWelcomeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.setVisibility(View.GONE);
        dialog.activity.startActivity(new Intent().setClassName(dialog.activity,
                "com.selmerix.ui.YmsWelcomeActivity"));
    }
}
