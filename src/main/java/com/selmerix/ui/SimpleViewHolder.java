/*
 * Groups the text and icon views of one simple list row.
 */
package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class SimpleViewHolder {

    TextView  text;
    ImageView icon;
}
