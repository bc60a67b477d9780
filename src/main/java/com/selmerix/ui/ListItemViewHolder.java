/*
 * Groups the icon, title and subtitle views of one list row.
 */
package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class ListItemViewHolder {

    ImageView icon;
    TextView  subtitle;
    TextView  title;
}
