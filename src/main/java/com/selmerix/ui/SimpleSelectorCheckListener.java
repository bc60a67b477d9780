/*
 * Click listener that toggles the option at its stored index in the selector adapter's activity,
 * whatever view was clicked.
 */
package com.selmerix.ui;

import android.view.View;

final class SimpleSelectorCheckListener implements View.OnClickListener {
    private SimpleSelectorAdapter owner;
    private int index;

    SimpleSelectorCheckListener(SimpleSelectorAdapter a, int i) {
        this.owner = a;
        this.index = i;
    }

    @Override
    public final void onClick(View v) {
        this.owner.activity.toggle(this.index);
    }
}
