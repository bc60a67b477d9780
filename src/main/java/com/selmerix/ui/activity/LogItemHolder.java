package com.selmerix.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of LogByContactActivity, found once by createViewHolder.
 */
public final class LogItemHolder {
	public TextView number;
	public TextView type;
	public TextView duration;
	public TextView time;
	public ImageView callTypeIcon;
	public ImageView extraIcon;
}
