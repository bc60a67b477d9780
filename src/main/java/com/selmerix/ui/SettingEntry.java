package com.selmerix.ui;

public final class SettingEntry {

    public String title;
    EntryType kind;
    public String summary;
    public int value;
    public int index;
    /** False hides the row's icon. */
    public boolean iconVisible = true;
    /** True shows the summary line even when it is empty. */
    public boolean summaryVisible;

    /**
     * The default entry is a placeholder: NORMAL kind, title "-", value 0, and index -1, which
     * does not point into any list.
     */
    public SettingEntry() {
        this.kind = EntryType.NORMAL;
        this.title = "-";
        this.value = 0;
        this.index = -1;
    }

    public SettingEntry(String title, int value, int index) {
        // Entries built without a kind default to NORMAL.
        this(title, value, index, EntryType.NORMAL);
    }

    public SettingEntry(String title, int value, int index, EntryType kind) {
        this.kind = kind;
        this.title = title;
        this.value = value;
        this.index = index;
    }
}
