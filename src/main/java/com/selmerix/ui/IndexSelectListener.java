/*
 * Dialog listener that writes the index of the clicked item into the first slot of a shared array,
 * where a later step can read it.
 */
package com.selmerix.ui;

import android.content.DialogInterface;

final class IndexSelectListener implements DialogInterface.OnClickListener {
    private int[] selection;

    IndexSelectListener(int[] f) {
        this.selection = f;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.selection[0] = which;
    }
}
