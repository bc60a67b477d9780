package com.selmerix.view;

import com.selmerix.util.DualSimOption;

/**
 * the callback for sms compose view, mms compose view
 * 
 */
public interface ComposeCallback {

    void setText(String text);

    void setTextWithSim(String text, DualSimOption selectedSim);

    void setHideButtonVisible(boolean enabled);
}
