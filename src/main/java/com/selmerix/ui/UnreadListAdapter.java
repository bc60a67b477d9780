/*
 * List adapter for unread messages. createViewHolder looks up each row's views once by id.
 * bindView fills them from a BaseMessage, alternates row backgrounds, and wires clicks and context
 * menus to the activity. It shows the action footer only for the row that matches the activity's
 * selectedPosition. Tags on the clickable views carry the row position, so the shared activity
 * listener can tell rows apart.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.view.ItemAdapter;

import java.util.List;

final class UnreadListAdapter extends ItemAdapter {

    final UnreadActivity activity;

    public UnreadListAdapter(UnreadActivity activity, Context context, int resid, List<?> data) {
        super(context, resid, data);
        this.activity = activity;
    }

    @Override
    public Object createViewHolder(View view) {
        // Holder fields do not follow the ids: name goes into subtitle, time into title, reply
        // into icon, call into badge and del into arrow.
        ListItemHolder holder = new ListItemHolder();
        holder.subtitle = (TextView) view.findViewById(R.id.name);
        holder.title = (TextView) view.findViewById(R.id.time);
        holder.detail = (TextView)view.findViewById(R.id.content);
        holder.icon = (ImageView)view.findViewById(R.id.reply);
        holder.badge = (ImageView)view.findViewById(R.id.call);
        holder.arrow = (ImageView) view.findViewById(R.id.del);
        holder.divider = view.findViewById(R.id.text_area);
        holder.footer =  view.findViewById(R.id.ctrl_area);
        holder.actionIcon = (ImageView) view.findViewById(R.id.cg);
        holder.thumb = (ImageView) view.findViewById(R.id.unread);
        return holder;
    }

    @Override
    public void bindView(Object object, int position, final View view) {
        final BaseMessage message = (BaseMessage) object;
        ListItemHolder holder = (ListItemHolder) getViewHolder(view, message);
        String status = AppUtils.getMessageStatusText(activity, message);
        holder.subtitle.setText(message.getDisplayName());
        holder.detail.setText(CallHelper.getMessagePreview(activity, message));
        // The time slot shows the status text from AppUtils.
        holder.title.setText(status);

        // alternating row styles
        int styleId = 0;
        // Parity is compared with the item count, so the last row always gets style 21; for
        // example, with 5 items, positions 0, 2 and 4 get 21 and positions 1 and 3 get 20.
        if (position % 2 != getCount() % 2) {
            styleId = 21;
        }else {
            styleId = 20;
        }
        // setBackgroundColor runs second, so the row ends with the skin colour for the chosen
        // style id.
        view.setBackgroundDrawable(activity.presenter.getSkinResources().getDrawable(styleId));
        view.setBackgroundColor(activity.presenter.getSkinResources().getColor(styleId));

        // Position tags let activity.clickListener, shared by all rows, tell which row was tapped.
        holder.subtitle.setTag(position);
        activity.registerForContextMenu(holder.subtitle);
        holder.subtitle.setOnClickListener(activity.clickListener);

        // A new row listener holding this adapter and the position is created on every bind.
        view.setOnClickListener(new FavItemClickListener(this, position));

        holder.detail.setTag(position);
        activity.registerForContextMenu(holder.detail);
        holder.detail.setOnClickListener(activity.clickListener);

        holder.divider.setTag(position);
        holder.divider.setOnClickListener(activity.clickListener);

        // The unread marker is shown only while the message is unread.
        holder.thumb.setVisibility(message.isRead() ? View.GONE: View.VISIBLE);
        holder.actionIcon.setVisibility(View.GONE);

        // Only the selected row shows its footer and gets listeners for this message on its reply,
        // call and del buttons; for example, selectedPosition 3 expands row 3 and hides the footer
        // on every other row.
        if (activity.selectedPosition == position) {
            holder.footer.setVisibility(View.VISIBLE);
            holder.icon.setTag(position);
            holder.icon.setOnClickListener(new SmsCallClickListener(message));
            holder.badge.setOnClickListener(new SmsCopyClickListener(message));
            holder.arrow.setOnClickListener(new UnreadContentClickListener(this,message));
        } else {
            holder.footer.setVisibility(View.GONE);
        }
    }
}
