package com.selmerix.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The group rows of a SideBarView. A tap picks a group; a tap on the picked group drops the pick.
 */
final class GroupTabAdapter extends BaseAdapter implements View.OnClickListener {
    private SideBarView sideBar;
    private LayoutInflater inflater;
    private int layoutRes;
    List groups;
    int selectedIndex = -1;

    GroupTabAdapter(SideBarView sideBar, Context context, int layoutRes, List groups) {
        this.sideBar = sideBar;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.groups = groups;
    }

    final void setGroups(List groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return groups.size();
    }

    @Override
    public final Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
        }
        GroupItem item = (GroupItem) groups.get(position);
        ((TextView) convertView).setText(item.name);
        convertView.setSelected(position == selectedIndex);
        convertView.setTag(item);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public final void onClick(View v) {
        GroupItem item = (GroupItem) v.getTag();
        if (item.index == selectedIndex) {
            selectedIndex = -1;
            notifyDataSetChanged();
            if (sideBar.listener != null)
                sideBar.listener.onGroupUnselected(item);
        } else {
            selectedIndex = item.index;
            notifyDataSetChanged();
            if (sideBar.listener != null)
                sideBar.listener.onGroupSelected(item);
        }
    }
}
