/*
 * Groups the views of one detail row: action and status icons, value, label and summary texts,
 * start and end icons, and the top and bottom row containers.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class DetailViewHolder {

    ImageView action;
    ImageView status;
    TextView  value;
    ImageView iconStart;
    ImageView iconEnd;
    TextView  label;
    TextView  summary;
    View      topRow;
    View      bottomRow;
}
