package com.selmerix.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One group of rows for GroupedListView. A subclass gives the row count and builds each row in
 * getView(int) or createView(int); rows are built fresh, never recycled.
 */
public abstract class BaseContentAdapter extends BaseAdapter {

    public BaseContentAdapter() {
        super();
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position) {
        return createView(position);
    }

    public View createView(int position) {
        return null;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        return getView(position);
    }

    /** A group may put a header view above its rows. */
    public boolean hasHeaderView() {
        return false;
    }

    public View getHeaderView(Context context) {
        return null;
    }
}
