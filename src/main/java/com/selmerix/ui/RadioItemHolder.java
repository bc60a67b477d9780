/*
 * Holds the icon, label and radio button of one selectable row.
 */
package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

final class RadioItemHolder {
    ImageView icon;
    TextView label;
    RadioButton radio;

    RadioItemHolder() {
    }
}
