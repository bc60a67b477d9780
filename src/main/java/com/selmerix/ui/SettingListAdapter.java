/*
 * Adapter that builds one row per settings entry, inflating a new row each time. Each row shows
 * the entry's title, an optional summary and an optional skin icon. MORE entries add a trailing
 * arrow and CHECKBOX entries add a checkbox. The entry is stored as the row's tag and the activity
 * listens for clicks on every row, so the activity can recover the tapped entry from the tag.
 */
package com.selmerix.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.skin.SkinFactory;
import com.selmerix.view.BaseContentAdapter;

import java.util.List;

public final class SettingListAdapter extends BaseContentAdapter {
    private BaseSettingActivity activity;
    private List items;

    public SettingListAdapter(BaseSettingActivity activity, List entries) {
        super();
        this.activity = activity;
        this.items = entries;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final long getItemId(int position) {
        // Ids are plain positions, so an entry's id changes whenever the list is reordered.
        return position;
    }

    public final View getView(int position) {
        SettingEntry entry = (SettingEntry) this.items.get(position);
        View view = this.activity.inflater.inflate(R.layout.setting_entry, null);
        view.setTag(entry);
        TextView name = (TextView) view.findViewById(R.id.setting_name);
        name.setText(entry.title);
        TextView content = (TextView) view.findViewById(R.id.setting_content);
        // An empty or null summary hides the second line, unless the entry keeps it shown.
        if (TextUtils.isEmpty(entry.summary) && !entry.summaryVisible) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(entry.summary);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.setting_icon);
        // entry.value is used as a drawable id in the skin's resources. It is looked up even when
        // the icon is then hidden.
        Drawable drawable = SkinFactory.get(activity).getSkinResources().getDrawable(entry.value);
        icon.setImageDrawable(drawable);
        icon.setVisibility(entry.iconVisible ? View.VISIBLE : View.GONE);
        ImageView arrow = (ImageView) view.findViewById(R.id.setting_more);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.setting_checkbox);
        if (entry.kind == EntryType.MORE) {
            checkBox.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
        } else if (entry.kind == EntryType.CHECKBOX) {
            arrow.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            // The adapter does not set the checkbox's state; the activity receives the checkbox
            // together with its entry.
            this.activity.onCheckChanged(checkBox, entry);
        } else {
            arrow.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }
        view.setOnClickListener(this.activity);
        return view;
    }
}
