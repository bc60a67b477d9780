/*
 * Adds the tip to the window when run on the tip's handler.
 */
package com.selmerix.view;

/**
 * show the tip in window
 * 
 */
final class ShowTipTask implements Runnable {

    private TipWindow tip;

    ShowTipTask(TipWindow tip) {
        this.tip = tip;
    }

    @Override
    public final void run() {
        this.tip.addToWindow();
    }

}
