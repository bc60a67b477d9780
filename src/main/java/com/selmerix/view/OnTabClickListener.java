package com.selmerix.view;

/**
 * Told by MainTabHost after every tab click, also when the same tab is clicked again.
 */
public interface OnTabClickListener {
    void onTabClick(int newIndex, int oldIndex);
}
