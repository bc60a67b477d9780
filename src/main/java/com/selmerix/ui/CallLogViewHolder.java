/*
 * Holds the icon and two text views of one call-log row for reuse.
 */
package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class CallLogViewHolder {
    TextView detail;
    ImageView icon;
    TextView name;

    CallLogViewHolder() {
    }
}
