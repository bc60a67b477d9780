package com.selmerix.ui.view;

/**
 * A screen shown as the content of a tab in the main tab host. The host asks it before a slide to
 * the next or previous tab (false refuses the switch) and tells it when the switch ends
 * (true when the slide went back to the old tab); in between it hears how far the slide has gone
 * (0..1) and when a frame is to be drawn. A screen with nothing to do keeps the defaults.
 */
public interface ActivityContentView {

    default boolean switchTab(boolean nextTab) {
        return true;
    }

    default void endTabSwitch(boolean back) {
    }

    default void onSlideProgress(float progress) {
    }

    default void drawPendingFrame() {
    }
}
