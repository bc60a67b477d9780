/*
 * Detaches the tip's view from the window manager only while it is attached, so extra runs do
 * nothing.
 */
package com.selmerix.view;

final class RemoveTipTask implements Runnable {

    private TipWindow tip;

    RemoveTipTask(TipWindow tip) {
        this.tip = tip;
    }

    @Override
    public final void run() {
        TipWindow tip = this.tip;
        if (tip.view.getParent() != null) {
            tip.windowManager.removeView(tip.view);
        }
    }

}
