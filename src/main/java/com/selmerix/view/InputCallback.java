package com.selmerix.view;

/**
 * callback for keyboard or input view
 * 
 */
public interface InputCallback {

    void finish();

    void setText2(String text);

    void setEnabled(boolean enabled);
}
