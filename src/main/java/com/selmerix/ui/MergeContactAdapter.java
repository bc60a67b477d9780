package com.selmerix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.ContactData;
import com.selmerix.data.ContactDetail;

import java.util.List;

/** Rows of the merge screen: the merged name and, below it, each number and address it keeps. */
final class MergeContactAdapter extends ArrayAdapter {
    private final SelectMergeAccountActivity activity;
    private final int layout;

    MergeContactAdapter(SelectMergeAccountActivity activity, Context context, int layout, List contacts) {
        super(context, layout, contacts);
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(layout, parent, false);
        ContactData data = (ContactData) getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(data.getName());
        StringBuilder details = new StringBuilder();
        for (Object detail : data.getDetails()) {
            if (details.length() > 0) {
                details.append('\n');
            }
            details.append(((ContactDetail) detail).getValue());
        }
        ((TextView) row.findViewById(R.id.details)).setText(details);
        return row;
    }
}
