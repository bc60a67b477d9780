/*
 * List adapter that hands the binding of each row back to the owning list activity, passing along
 * the entry, its position and the row view.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.View;

import com.selmerix.view.ItemAdapter;

import java.util.List;

final class BaseListAdapter extends ItemAdapter {
    private BaseListActivity activity;

    BaseListAdapter(BaseListActivity activity, Context context, int resId, List<?> list) {
        super(context, resId, list);
        this.activity = activity;
    }

    @Override
    public final Object createViewHolder(View view) {
        while (true) {
        }
    }

    @Override
    public final void bindView(Object entry, int pos, View view) {
        // Binding is done wholly by the activity's handleItemClick, which fills in this row.
        this.activity.handleItemClick(entry, pos, view);
    }
}
