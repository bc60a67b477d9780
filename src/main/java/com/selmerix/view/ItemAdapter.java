/*
 * Base adapter over a raw List. getView inflates layoutRes when no view is being recycled and
 * passes the item to the subclass's bindView. getViewHolder caches a subclass-built holder in each
 * row's tag, so view lookups happen once per row.
 */
package com.selmerix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * base class for adapters that inflate and bind item views
 * 
 */
public abstract class ItemAdapter extends BaseAdapter {
    protected int layoutRes;
    protected LayoutInflater inflater;
    protected List items;

    public ItemAdapter(Context context, int layoutRes, List items) {
        super();

        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;

        this.items = items;
    }

    public abstract void bindView(Object item, int position, View convertView);

    /**
     * Returns null by default, so subclasses that call getViewHolder must override this.
     */
    public Object createViewHolder(View convertView) {
        return null;
    }

    /**
     * returns the holder stored in the view's tag, creating it when missing
     */
    public final Object getViewHolder(View convertView, Object item) {
        Object holder = convertView.getTag();
        if (holder == null) {
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    public final void setItems(List items) {
        // The adapter keeps the caller's list itself, and notifying makes the attached list view
        // rebind its rows.
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutRes, null);
        }
        Object item = this.getItem(position);
        this.bindView(item, position, convertView);
        return convertView;
    }
}
