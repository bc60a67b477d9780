/*
 * Binds each row of the group pick list from the activity's state. The list position is mapped
 * through getRowPosition to a row index, which selects both the Contact in rows and its Boolean in
 * checkedStates. Group rows (FlaggedContact) get skin colour 3, the group background and a visible
 * spanner showing expanded or collapsed; other rows get colour 5 and hide the spanner. The text,
 * checkbox, row and spanner each get a listener bound to the raw position and the contact.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.data.FlaggedContact;

import java.util.List;

/**
 * List adapter for the SMS group pick screen. Rows of a group show a
 * spanner toggle button in addition to the checkbox and label.
 */
public final class SmsPickGroupAdapter extends SimpleSelectorAdapter {

    /**
     * Typed as SmsPickGroupActivity to reach its rows, checkedStates and presenter.
     */
    final SmsPickGroupActivity activity2;

    public SmsPickGroupAdapter(SmsPickGroupActivity parent, Context context,
            int layout_id, List data) {
        super(parent, context, layout_id, data);
        this.activity2 = parent;
    }

    @Override
    public Object createViewHolder(View view_contact_item) {
        return findViews(view_contact_item);
    }

    @Override
    public void bindView(Object source, int position, View parent) {
        // Items are cast to String: the data list supplies the row label, while the Contact is
        // looked up through the activity.
        bindView((String)source, position, parent);
    }

    @Override
    public void bindView(String contactName, int position, View parent) {

        // Data lookups use the mapped pos, while the listeners below still receive the raw
        // position.
        int pos = activity2.getRowPosition(position);
        Contact contact = (Contact)activity2.rows.get(pos);
        boolean isAddGroup = contact instanceof FlaggedContact;

        SmsPickHolder views = (SmsPickHolder)this.getViewHolder(parent, contactName);

        Boolean isSelected = (Boolean)activity2.checkedStates.get(pos);
        // checkedStates must hold a non-null Boolean at pos, since setChecked unboxes it.
        views.selector.setChecked(isSelected);

        int color = activity2.presenter.getSkinResources().getColor(isAddGroup ? 3 : 5);
        views.text.setTextColor(color);

        int bg_id = isAddGroup ? R.drawable.sms_pick_group_entry_bg : R.drawable.sms_pick_group_contact_entry_bg;
        parent.setBackgroundResource(bg_id);

        int vis = isAddGroup ? View.VISIBLE :  View.GONE;
        views.spanner.setVisibility(vis);
        if (isAddGroup) {
            FlaggedContact fc = (FlaggedContact)contact;
            // The spanner icon follows whether the activity reports this group's id as expanded.
            boolean checked = SmsPickGroupActivity.isGroupExpanded(activity2, fc.getId());
            int icon_id = checked ? R.drawable.spanned : R.drawable.unspanned;
            views.spanner.setImageResource(icon_id);
            views.spanner.setOnClickListener(new PickGroupSmsClickListener(this, position, contact));
        }

        views.text.setText(contactName);
        views.text.setOnClickListener(new PickGroupClickListenerA(this, position, contact));
        views.selector.setOnClickListener(new PickGroupClickListenerB(this, position, contact));
        parent.setOnClickListener(new PickGroupClickListenerC(this, position, contact));
    }

    @Override
    public Object findViews(View view_contact_item) {
        // createViewHolder delegates here, so both paths yield the same holder of selector, text
        // and spanner.
        SmsPickHolder holder = new SmsPickHolder();
        holder.selector = (CheckBox)view_contact_item.findViewById(R.id.selector);
        holder.text = (TextView)view_contact_item.findViewById(R.id.text);
        holder.spanner = (ImageView)view_contact_item.findViewById(R.id.spanner);
        return holder;
    }
}
