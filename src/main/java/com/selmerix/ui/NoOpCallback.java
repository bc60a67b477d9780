package com.selmerix.ui;

import com.selmerix.util.BooleanClickListener;

/**
 * Callback that ignores the result.
 */
final class NoOpCallback extends BooleanClickListener {

    @Override
    public void onConfirm(boolean value) {
        // no-op
    }
}
