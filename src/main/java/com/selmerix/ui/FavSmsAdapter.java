/*
 * Binds each BaseMessage to a row through a FavSmsHolder of its child views. Rows alternate
 * between two skin colours and share the activity's itemClickListener, with the row position as
 * tag on each clickable view. The row whose position equals activity.selectedPosition also shows a
 * control strip whose forward, unstar and reply buttons act on that row's message.
 */
package com.selmerix.ui;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.view.ItemAdapter;

import java.util.List;

/**
 * Adapter for the favorite-SMS list. Shows sender/recipient, time and
 * content per row, toggles a control strip (forward / unstar / reply) on
 * the selected row, and registers rows for the context menu.
 */
final class FavSmsAdapter extends ItemAdapter {

    /**
     * The row and button listeners made here reach the activity's handlers through this field.
     */
    final FavSmsActivity activity;

    /**
     * Creates the adapter and caches the host activity reference.
     */
    public FavSmsAdapter(FavSmsActivity activity, Context ctx, int resource,
            List objects) {
        super(ctx, resource, objects);
        this.activity = activity;
    }

    @Override
    public Object createViewHolder(View parent) {
        // Finds the row's child views once so bindView can reach them through the holder instead
        // of searching again.
        FavSmsHolder holder = new FavSmsHolder();
        holder.name = (TextView)parent.findViewById(R.id.name);
        holder.time = (TextView)parent.findViewById(R.id.time);
        holder.content = (TextView)parent.findViewById(R.id.content);
        holder.forward = (ImageView)parent.findViewById(R.id.forward);
        holder.unstar = (ImageView)parent.findViewById(R.id.unstar);
        holder.reply = (ImageView)parent.findViewById(R.id.reply);
        holder.textArea = parent.findViewById(R.id.text_area);
        holder.ctrlArea = parent.findViewById(R.id.ctrl_area);
        holder.checkIcon = (ImageView)parent.findViewById(R.id.cg);
        return holder;
    }

    @Override
    public void bindView(Object bean, int pos, View parent) {
        BaseMessage msg = (BaseMessage)bean;
        FavSmsHolder holder = (FavSmsHolder)getViewHolder(parent, msg);

        String status = AppUtils.getMessageStatusText(activity, msg);

        // Box type 1 picks the "from" label; any other value picks "to".
        boolean inbox = msg.getBoxType() == 1;
        String label = activity.getString(inbox ? R.string.sms_from : R.string.sms_to);
        holder.name.setText(new StringBuilder(label).append(msg.getDisplayName()).toString());

        // The colour index depends on whether pos and the count share parity, so the last row
        // always gets 21: with 5 rows, pos 4 gives 21 and pos 3 gives 20.
        int colorPos = 21;
        if ((pos % 2) == (getCount() % 2)) {
            colorPos = 20;
        }

        parent.setBackgroundColor(activity.presenter.getSkinResources().getColor(colorPos));
        holder.time.setText(status);

        SpannableString ss = CallHelper.getMessagePreview(activity, msg);
        holder.content.setText(ss);
        // name, content and textArea all share one itemClickListener, and each carries the row
        // position as its tag.
        holder.name.setTag(pos);
        // Long-pressing the name or content opens the activity's context menu for that view.
        activity.registerForContextMenu(holder.name);
        holder.name.setOnClickListener(activity.itemClickListener);
        // The row container gets a new listener bound to this position, which calls
        // handleItemClick.
        parent.setOnClickListener(new AdapterItemClickListener(this, pos));
        holder.content.setTag(pos);
        activity.registerForContextMenu(holder.content);
        holder.content.setOnClickListener(activity.itemClickListener);
        holder.textArea.setTag(pos);
        holder.textArea.setOnClickListener(activity.itemClickListener);
        // The check icon is hidden on every row.
        holder.checkIcon.setVisibility(View.GONE);

        // Only the selected row shows the strip; its button listeners are created afresh on each
        // bind with the message bound now.
        if(activity.selectedPosition == pos) {
            holder.ctrlArea.setVisibility(View.VISIBLE);
            holder.forward.setOnClickListener(new FavSmsForwardListener(this, msg));
            holder.unstar.setOnClickListener(new FavSmsUnstarListener(this, msg));
            holder.reply.setOnClickListener(new FavSmsReplyClickListener(this, msg));
        } else {
            holder.ctrlArea.setVisibility(View.GONE);
        }
    }

}
