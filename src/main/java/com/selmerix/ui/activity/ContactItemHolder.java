package com.selmerix.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a row of the contact list.
 */
final class ContactItemHolder {

    /**
     * These are view references for one contact row; the layouts and adapters that use them set
     * which ones are filled.
     */
    View rootView;
    TextView nameText;
    TextView timeText;
    TextView numberText;
    TextView countText;
    ImageView moreImage;
    ImageView avatarImage;
    ImageView arrowImage;
    ImageView callImage;
    View actionArea;
}
