package com.selmerix.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the child views of one message row.
 */
final class MessageViewHolder2 {

    CheckBox     checkBox;
    TextView     nameView;
    TextView     timeView;
    TextView     contentView;
    TextView     deleteButton;
    ImageView    replyButton;
    ImageView    ctrlImage;
    ImageView    ctrlArea;
    ImageView    unreadIcon;
    TextView     callButton;
}
