package com.selmerix.ui;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * View holder for a selectable row: a checkbox plus its label.
 */
final class SelectableRowHolder {

    /**
     * The checkbox and label of a selectable row are filled in by the adapter that uses this
     * holder.
     */
    CheckBox selector;
    TextView text;
}
