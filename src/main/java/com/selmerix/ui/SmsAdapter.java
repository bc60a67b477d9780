/*
 * Adapter for message search results. Each row shows a from/to line with the contact name, a
 * status text, the body with emoticons turned into faces, and an alternating skin background. The
 * message is stored as the content view's tag, and the row gets the activity's context menu and
 * shared click listener.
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
import com.selmerix.util.Emoticons;
import com.selmerix.view.ItemAdapter;

import java.util.List;

final class SmsAdapter extends ItemAdapter {
    private SearchSmsActivity activity;

    public SmsAdapter(SearchSmsActivity activity, Context context, int resId, List<?> list) {
        super(context, resId, list);
        this.activity = activity;
    }

    @Override
    public final Object createViewHolder(View view) {
        SmsItemHolder h = new SmsItemHolder();
        // The holder fields follow the ids rather than their names: timeText shows the from/to
        // name line and nameText shows the status text.
        h.timeText = (TextView) view.findViewById(R.id.name);
        h.nameText = (TextView) view.findViewById(R.id.time);
        h.contentText = (TextView) view.findViewById(R.id.content);
        h.thumbnail = (ImageView) view.findViewById(R.id.cg);
        return h;
    }

    @Override
    public final void bindView(Object item, int pos, View view) {
        int idx;
        BaseMessage mi = (BaseMessage) item;
        SmsItemHolder h = (SmsItemHolder) getViewHolder(view, mi);
        String dateText = AppUtils.getMessageStatusText(this.activity, mi);
        // Box type 1 gets the from prefix; every other box type gets the to prefix.
        if (mi.getBoxType() == 1) {
            h.timeText.setText(this.activity.getString(R.string.sms_from) + mi.getDisplayName());
        } else {
            h.timeText.setText(this.activity.getString(R.string.sms_to) + mi.getDisplayName());
        }
        h.nameText.setText(dateText);
        SpannableString ss = Emoticons.replaceWithFaces(mi.getBody());
        h.contentText.setText(ss);
        // The background index alternates with the row and the parity of the count. With 5 items,
        // rows 1 and 3 get 20, and rows 0, 2 and 4 get 21.
        if (pos % 2 == getCount() % 2) {
            idx = 20;
        } else {
            idx = 21;
        }
        view.setBackgroundDrawable(this.activity.presenter.getSkinResources().getDrawable(idx));
        // setBackgroundColor replaces the drawable background set on the line above.
        view.setBackgroundColor(this.activity.presenter.getSkinResources().getColor(idx));
        // Tagging the content view lets click handlers read the message back from the row.
        h.contentText.setTag(mi);
        this.activity.registerForContextMenu(view);
        view.setOnClickListener(this.activity.itemClickListener);
        // The thumbnail is always hidden here.
        h.thumbnail.setVisibility(View.GONE);
    }
}
