/*
 * Shows each FlaggedContact's name in the row's mgr_name text view.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.FlaggedContact;
import com.selmerix.view.ItemAdapter;

import java.util.List;

/**
 * List adapter that shows the name of each entry.
 */
final class ManagerNameAdapter extends ItemAdapter {

    public ManagerNameAdapter(Context ctx, int resource, List objects) {
        super(ctx, resource, objects);
    }

    @Override
    public Object createViewHolder(View parent) {
        // The holder is the TextView itself rather than a holder object, so bindView casts what
        // getViewHolder returns straight to TextView.
        return parent.findViewById(R.id.mgr_name);
    }

    @Override
    public void bindView(Object bean, int pos, View parent) {
        // Items must be FlaggedContact; any other type fails this cast.
        FlaggedContact fc = (FlaggedContact)bean;
        TextView view = (TextView)getViewHolder(parent, fc);
        view.setText(fc.getName());
    }
}
