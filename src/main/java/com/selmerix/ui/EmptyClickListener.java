/*
 * Click listener that takes no action on any click.
 */
package com.selmerix.ui;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
