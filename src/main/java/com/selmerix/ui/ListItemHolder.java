/*
 * Holds the text, image and spacer views of a generic list row, so they are looked up only once.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {
    TextView detail;
    View divider;
    View footer;
    ImageView icon;
    TextView subtitle;
    TextView title;
    ImageView actionIcon;
    ImageView arrow;
    ImageView badge;
    ImageView thumb;

    ListItemHolder() {
    }
}
