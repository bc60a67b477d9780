package com.selmerix.ui;

/**
 * Kind of a row in a settings list.
 */
public enum EntryType {
    /**
     * A row kind; SettingEntry defaults to NORMAL.
     */
    NORMAL, MORE, CHECKBOX;

    private EntryType() {}
}
