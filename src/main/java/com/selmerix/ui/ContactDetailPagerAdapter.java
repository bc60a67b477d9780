package com.selmerix.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.view.BaseContentAdapter;

/**
 * Adapter for two rows of the contact detail page: the group row
 * (index 0) and the ringtone row (index 1).
 */
final class ContactDetailPagerAdapter extends BaseContentAdapter {

    /**
     * The adapter reads the activity's group entry, ringtone entry and inflater every time a row is built, so
     * changes show after a rebuild.
     */
    final ContactDetailActivity activity;

    ContactDetailPagerAdapter(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position) {
        View v;
        // Row 0 is always the group row; every other position falls through to the ringtone row.
        if(position == 0) {// group
            v = activity.inflater.inflate(R.layout.contact_detail_group, null);
            TextView tv = (TextView) v.findViewById(R.id.TextView02);
            // A contact with no group shows the "none" label instead of a name.
            if(activity.headerEntry == null) {
                tv.setText(activity.getString(R.string.group_none));
            } else {
                tv.setText(activity.headerEntry.getNumber());
            }
            // The tag may be null when there is no group, so whatever reads it must handle null.
            v.setTag(activity.headerEntry);
            v.setOnClickListener(new ContactDetailEditListener(this));
        } else {// ringtone
            v = activity.inflater.inflate(R.layout.contact_detail_ringtone, null);
            TextView tag = (TextView) v.findViewById(R.id.TextView01);
            TextView ring = (TextView) v.findViewById(R.id.TextView02);
            tag.setText(activity.getString(R.string.contact_ring) + ":");
            // An empty or null ringtone name falls back to the title the ringtone helper gives for null.
            if(TextUtils.isEmpty(activity.ringtoneEntry.getDisplayText())) {
                ring.setText(activity.ringtoneHelper.getRingtoneTitle(null));
            } else {
                ring.setText(activity.ringtoneEntry.getDisplayText());
            }
            v.setOnClickListener(new ContactDetailShareListener(this));
        }
        return v;
    }

    @Override
    public int getCount() {
        // The count is fixed at 2 to match the two row branches in getView.
        return 2;
    }
}
