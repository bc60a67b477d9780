/*
 * Holds the views of one call log row so CallLogAdapter can bind them without repeated lookups;
 * createViewHolder fills every field.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class CallLogEntryHolder {
	ImageView thumbnail;
	TextView displayName;
	TextView infoView;
	ImageView stateIcon;
	TextView countView;
	View numberArea;
	ImageView modeIcon;
	TextView typeLabel;

	CallLogEntryHolder() {

	}
}
