/*
 * Confirmation handler that opens QuickDialActivity from the stored context when the user answers
 * positively, and does nothing otherwise.
 */
package com.selmerix.view;

import android.content.Context;
import android.content.Intent;

import com.selmerix.ui.activity.QuickDialActivity;
import com.selmerix.util.BooleanClickListener;

final class QuickDialListener extends BooleanClickListener {

    private Context context;

    QuickDialListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void onConfirm(boolean positive) {
        if (positive) {
            context.startActivity(new Intent(context, QuickDialActivity.class));
        }
    }

}
