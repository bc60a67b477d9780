package com.selmerix.ui.view;

/**
 * A view that shows how far an audio attachment has played: refresh redraws it from the shared
 * player, reset returns it to the start.
 */
public interface AudioProgressListener {
    void refresh();

    void reset();
}
