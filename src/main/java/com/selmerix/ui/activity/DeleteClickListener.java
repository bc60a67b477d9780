package com.selmerix.ui.activity;

import android.view.View;

/**
 * The footbar's delete button in select mode.
 */
final class DeleteClickListener implements View.OnClickListener {
    private final MessageActivity activity;

    DeleteClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MessageActivity.deleteCheckedOf(activity);
    }
}
