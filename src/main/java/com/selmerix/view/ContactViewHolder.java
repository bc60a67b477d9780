/*
 * Holds a contact row's thumbnail, name and state views for reuse.
 */
package com.selmerix.view;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {

    ImageView thumbnail;
    TextView nameView;
    ImageView stateIcon;
}
