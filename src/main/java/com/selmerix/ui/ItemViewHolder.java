/*
 * Groups a divider view, two icons and a text view of one list row.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {

    View divider;
    ImageView iconA;
    ImageView iconB;
    TextView  textView;
}
