package com.selmerix.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one favourite-SMS row: header, time, body, the control strip and its three buttons.
 */
final class FavSmsHolder {
    TextView name;
    TextView time;
    TextView content;
    ImageView forward;
    ImageView unstar;
    ImageView reply;
    View textArea;
    View ctrlArea;
    ImageView checkIcon;
}
