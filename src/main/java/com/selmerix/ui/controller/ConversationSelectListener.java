package com.selmerix.ui.controller;

import com.selmerix.ui.view.GroupItem;

import java.util.ArrayList;

/**
 * Told by the conversation list about the group filter and the threads checked in multi-select.
 */
public interface ConversationSelectListener {
    void onGroupSelected(GroupItem group);

    void onGroupUnselected(GroupItem group);

    /** True keeps the list from entering or leaving multi-select. */
    boolean isSelectionLocked();

    /** The checked thread ids, or null when multi-select ends. */
    void onSelectionListChanged(ArrayList list);
}
