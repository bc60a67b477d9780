package com.selmerix.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a row of the SMS group pick list: checkbox, label and the expand toggle shown on
 * group rows.
 */
final class SmsPickHolder {
    CheckBox selector;
    TextView text;
    ImageView spanner;
}
