/*
 * Holds the icon, title, subtitle, time and count views of one message row.
 */
package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class MessageViewHolder {
	ImageView iconView;
	TextView titleView;
	TextView subtitleView;
	TextView timeView;
	TextView countView;
}
