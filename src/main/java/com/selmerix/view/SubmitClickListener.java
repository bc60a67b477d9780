/*
 * Sends the number typed in the keyboard's editor, together with the currently selected SIM, to
 * the host's setTextWithSim.
 */
package com.selmerix.view;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {

    private KeyboardController owner;

    SubmitClickListener(KeyboardController keyboard) {
        this.owner = keyboard;
    }

    @Override
    public final void onClick(View v) {
        String query = this.owner.numberEditor.getNumber();
        this.owner.host.setTextWithSim(query, this.owner.getSimState());
    }

}
