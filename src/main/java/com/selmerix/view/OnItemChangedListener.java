package com.selmerix.view;

/**
 * Told by FirstPromptViewPager which page (0..3) it shows after each settle.
 */
public interface OnItemChangedListener {
    void onItemChanged(int index);
}
