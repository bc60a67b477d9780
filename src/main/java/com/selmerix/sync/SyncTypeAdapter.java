/*
 * Adapter for the sync type chooser: the row count comes from the label array, and each row shows
 * the label and icon at its position. getItem and getItemId return null and 0, so clicks are
 * identified by position alone.
 */
package com.selmerix.sync;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;

final class SyncTypeAdapter extends BaseAdapter {
    private SyncManager manager;
    private String[] labels;
    private int[] iconIds;
    
    SyncTypeAdapter(SyncManager owner, String[] strings, int[] icons) {
        super();
        this.manager = owner;
        labels = strings;
        iconIds = icons;
    }

    @Override
    public final int getCount() {
        return labels.length;
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        // A new row is inflated on each call, and the passed view is never reused.
        View view1 = LayoutInflater.from(manager.context).inflate(R.layout.sync_list_entry, null);
        TextView textview = (TextView)view1.findViewById(R.id.text);
        ImageView imageview = (ImageView)view1.findViewById(R.id.icon);
        textview.setText(labels[i]);
        imageview.setImageResource(iconIds[i]);
        return view1;
    }
}
