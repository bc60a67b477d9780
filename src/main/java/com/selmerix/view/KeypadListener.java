/*
 * Receives key codes, submit and clear-all events from the dial keypad.
 */
package com.selmerix.view;

public interface KeypadListener {

    void onKey(int keyCode);

    void onSubmit();

    void onClearAll();

}
