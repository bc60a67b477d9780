package com.selmerix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.view.ItemAdapter;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.GroupMessage;

import java.util.List;

/**
 * Adapter for the group conversation list. Renders a preview image when
 * one exists and a body line unless the message is not the user's own and
 * has a file reference, shows the unread badge, and forwards taps on the
 * user's own messages to the host activity's click listener.
 */
final class YmsGroupAdapter extends ItemAdapter {

    private YmsGroupMessageActivity activity;

    YmsGroupAdapter(YmsGroupMessageActivity activity, Context ctx,
                    int resource, List objects) {
        super(ctx, resource, objects);
        this.activity = activity;
    }

    private static Object createHolder(View container) {
        GroupMessageHolder holder = new GroupMessageHolder();
        holder.nameView = (TextView) container.findViewById(R.id.name);
        holder.timeView = (TextView) container.findViewById(R.id.time);
        holder.bodyView = (TextView) container.findViewById(R.id.content);
        holder.thumbnailView = (ImageView) container.findViewById(R.id.thumbnail);
        holder.badgeView = (ImageView) container.findViewById(R.id.unread);
        return holder;
    }

    @Override
    public Object createViewHolder(View view) {
        return createHolder(view);
    }

    @Override
    public void bindView(Object obj, int position, View view) {
        BaseMessage bm = (BaseMessage)obj;
        // The holder is created fresh on every bind with new lookups, so the holder made in
        // createViewHolder is not reused.
        GroupMessageHolder holder = (GroupMessageHolder)createHolder(view);

        GroupMessage msg = (GroupMessage)bm;

        holder.nameView.setText(msg.getDisplayName());

        String time = AppUtils.getMessageStatusText(view.getContext(), bm);
        holder.timeView.setText(time);

        // The same message object is cast to both GroupMessage and FileTransferItem, so it must be
        // both.
        FileTransferItem fti = (FileTransferItem)bm;
        Bitmap bitmap = fti.getPreview();
        int vis = bitmap != null ? View.VISIBLE : View.GONE;
        holder.thumbnailView.setVisibility(vis);

        boolean isMyself = activity.isOwnMessage(msg);
        // A message that is not the user's own and has a file reference hides its body behind its
        // preview; without a preview (a file that is no picture) the body names the file. The
        // user's own messages always show it.
        holder.bodyView.setVisibility(isMyself || bitmap == null ? View.VISIBLE : (fti.hasFileRef() ? View.GONE : View.VISIBLE));

        // The visibility just set decides whether the image is filled, so the bitmap is never set
        // when it is null.
        if(holder.thumbnailView.getVisibility() == View.VISIBLE) {
            holder.thumbnailView.setImageBitmap(bitmap);
            if(isMyself) {// mine
                holder.thumbnailView.setTag(msg);
                // Only the user's own messages get a tag and click listener. Reused views can keep
                // an earlier message's tag and listener.
                holder.thumbnailView.setOnClickListener(activity.attachClickListener);
            }
        }

        if(holder.bodyView.getVisibility() == View.VISIBLE) {
            Context ctx = view.getContext();
            SpannableString ss = CallHelper.getMessagePreview(ctx, bm);
            holder.bodyView.setText(ss);
            if(isMyself) {
                holder.bodyView.setTag(msg);
                holder.bodyView.setOnClickListener(activity.attachClickListener);
            }
        }

        // INVISIBLE keeps the badge's space, so row layout is the same whether or not the message
        // is read.
        vis = fti.isRead() ? View.INVISIBLE : View.VISIBLE;
        holder.badgeView.setVisibility(vis);
    }
}
