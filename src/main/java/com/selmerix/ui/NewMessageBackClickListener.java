/*
 * Click listener that treats a tap on its view as the back key by calling the new-message
 * activity's onBackPressed().
 */
package com.selmerix.ui;

import android.view.View;

final class NewMessageBackClickListener implements View.OnClickListener {
    private NewMessageActivity activity;

    NewMessageBackClickListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
