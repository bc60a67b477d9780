/*
 * Rows come from the activity's phoneList, read afresh on every call, so getCount and getView
 * always follow that list's current contents.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.PhoneEntry;
import com.selmerix.view.BaseContentAdapter;

/**
 * Adapter that renders the phone entries of a single contact as rows.
 */
final class ContactDetailItemAdapter extends BaseContentAdapter {

    private ContactDetailActivity activity;

    ContactDetailItemAdapter(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position) {
        View v = activity.createEntryView((PhoneEntry) activity.phoneList.get(position));
        v.setOnClickListener(activity.callClickListener);
        // Every row shares the same callClickListener; the tag attaches the row's own PhoneEntry
        // to the view.
        v.setTag(activity.phoneList.get(position));
        return v;
    }

    @Override
    public int getCount() {
        return activity.phoneList.size();
    }
}
