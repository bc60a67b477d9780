package com.selmerix.ui.activity;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;

/**
 * Rows of the thread: each message as a bubble, outgoing on the right, incoming on the left,
 * with its time/state, media thumbnail, star, and the select-mode check box.
 */
final class MessageListAdapter extends BaseAdapter {
    private final MessageActivity activity;

    MessageListAdapter(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((BaseMessage) activity.messages.get(position)).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.inflater.inflate(R.layout.message_thread_entry, parent, false);
        }
        BaseMessage message = (BaseMessage) getItem(position);
        boolean fromMe = message.isOutbox();
        LinearLayout bubble = (LinearLayout) row.findViewById(R.id.msg_bubble);
        ((LinearLayout) row).setGravity(fromMe ? Gravity.RIGHT : Gravity.LEFT);
        bubble.setTag(message);
        bubble.setOnClickListener(activity.messageClickListener);
        activity.registerForContextMenu(bubble);

        TextView body = (TextView) row.findViewById(R.id.msg_body);
        CharSequence text = CallHelper.getMessagePreview(activity, message);
        body.setText(text);
        body.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        body.setTag(message);
        View.OnClickListener open = MessageActivity.itemClickListenerOf(activity, message);
        body.setOnClickListener(open != null ? open : activity.messageClickListener);
        activity.registerForContextMenu(body);

        ImageView thumb = (ImageView) row.findViewById(R.id.msg_thumb);
        Bitmap bitmap = MessageActivity.thumbnailOf(activity, message);
        thumb.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        thumb.setImageBitmap(bitmap);
        thumb.setTag(message);
        thumb.setOnClickListener(open);

        ((TextView) row.findViewById(R.id.msg_time)).setText(AppUtils.getMessageStatusText(activity, message));
        ImageView star = (ImageView) row.findViewById(R.id.msg_star);
        star.setImageBitmap(activity.favIcon);
        star.setVisibility(message.isLocked() ? View.VISIBLE : View.GONE);
        activity.bindCheckBox((CheckBox) row.findViewById(R.id.msg_check), message);
        return row;
    }
}
