/*
 * Groups the check box, text label and icon views of one list row.
 */
package com.selmerix.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class CheckableViewHolder {

    CheckBox  checkBox;
    TextView  text;
    ImageView icon;
}
