package com.selmerix.ui.view;

/**
 * One group row of the side bar: the group id (a Long), its position in the list and its name.
 */
public final class GroupItem {
    public Object groupId;
    public int index;
    public String name;

    public GroupItem(Object groupId, int index, String name) {
        this.groupId = groupId;
        this.index = index;
        this.name = name;
    }
}
