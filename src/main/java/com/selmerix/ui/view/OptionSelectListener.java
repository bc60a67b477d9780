package com.selmerix.ui.view;

/**
 * Told which option of a ThumbnailOptionView was picked: 0 call, 1 sms, 2 detail, 3 add contact.
 */
public interface OptionSelectListener {
    void onOptionSelected(int option);
}
