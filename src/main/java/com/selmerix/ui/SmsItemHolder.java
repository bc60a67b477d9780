package com.selmerix.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a message list row.
 */
final class SmsItemHolder {

    /**
     * These are view references for one message row.
     */
    TextView nameText;
    TextView contentText;
    TextView timeText;
    ImageView thumbnail;
}
