package com.selmerix.ui.view;

/**
 * Told by SideBarView when a slide ends (state 0 after sliding in, 1 after sliding out) and when
 * a group row is picked or the picked row is tapped again.
 */
public interface SideBarListener {
    void onSlideEnd(int state, int flag);

    void onGroupSelected(GroupItem group);

    void onGroupUnselected(GroupItem group);
}
