package com.selmerix.view;

/**
 * callback for keyboard or input view
 * 
 */
public interface InputCallback {

    void finish();

    void onQueryChanged(String text);

    void setEnabled(boolean enabled);
}
