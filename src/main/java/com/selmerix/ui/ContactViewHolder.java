/*
 * Groups the photo, name, number, label, state icon and time views of one contact row.
 */
package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ContactViewHolder {

    ImageView photo;
    TextView  name;
    TextView  number;
    TextView  label;
    ImageView stateIcon;
    TextView  time;
}
