/*
 * Holds the name, time and body text views and two image views of one group message row.
 */
package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupMessageHolder {
	TextView nameView;
	TextView timeView;
	TextView bodyView;
	ImageView thumbnailView;
	ImageView badgeView;
	
}
