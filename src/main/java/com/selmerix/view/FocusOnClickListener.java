/*
 * Makes a click move focus to the clicked view.
 */
package com.selmerix.view;

import android.view.View;

final class FocusOnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        v.requestFocus();
    }

}
