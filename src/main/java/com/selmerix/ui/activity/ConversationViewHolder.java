/*
 * Groups the views of one conversation row: a check box; the name, time and content texts; the
 * delete and call text buttons; and the reply, control, control-area and unread images.
 */
package com.selmerix.ui.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ConversationViewHolder {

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
