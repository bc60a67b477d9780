package com.selmerix.view;

/**
 * Takes the Delete key pressed on a ReceiverTextView.
 */
public interface KeyHandler {
    void onDeleteKey();
}
