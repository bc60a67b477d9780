/*
 * Click listener for an option's text that toggles the option at its stored index in the selector
 * adapter's activity.
 */
package com.selmerix.ui;

import android.view.View;

final class SimpleSelectorTextListener implements View.OnClickListener {
    private SimpleSelectorAdapter owner;
    private int index;

    SimpleSelectorTextListener(SimpleSelectorAdapter a, int i) {
        this.owner = a;
        this.index = i;
    }

    @Override
    public final void onClick(View v) {
        this.owner.activity.toggle(this.index);
    }
}
