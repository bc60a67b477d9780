/*
 * Forwards a plain click on a view to the host callback's onViewLongClick and ignores its result.
 */
package com.selmerix.view;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {

    private RecipientInputView host;

    ViewClickListener(RecipientInputView host) {
        super();
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.callback.onViewLongClick(view);
    }

}
