/*
 * Toggles the keyboard's SIM choice on each click through KeyboardController.selectSim.
 * GSM-selected becomes CDMA-selected, and any other state, CDMA included, becomes GSM-selected.
 */
package com.selmerix.view;

import android.view.View;

import com.selmerix.util.DualSimOption;

final class SimToggleClickListener implements View.OnClickListener {

    private KeyboardController owner;

    SimToggleClickListener(KeyboardController keyboard) {
        this.owner = keyboard;
    }

    @Override
    public final void onClick(View v) {
        KeyboardController.selectSim(this.owner, this.owner.simState == DualSimOption.DCDS_GSM_SELECTED
                                                                                     ? DualSimOption.DCDS_CDMA_SELECTED
                                                                                     : DualSimOption.DCDS_GSM_SELECTED);
    }

}
