/*
 * Holds references to a list row's thumbnail, name and count views.
 */
package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class FavListHolder {
	
	ImageView thumbnail;
    TextView nameText;
    TextView countText;
}
