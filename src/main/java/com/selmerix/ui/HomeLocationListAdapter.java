/*
 * Adapter for the home location list. Position 0 is a fixed row whose label comes from a resource
 * array. Each later position shows one record from the activity's homeLocations list. The extra
 * first row is why the count is one more than the list size and why records are read at position -
 * 1.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.LocationRecord;
import com.selmerix.view.BaseContentAdapter;

final class HomeLocationListAdapter extends BaseContentAdapter {
    final HomeLocationActivity activity;

    /**
     * The byte parameter only tells this constructor apart from the one-argument constructor,
     * which delegates here.
     */
    private HomeLocationListAdapter(HomeLocationActivity activity, byte unused) {
        super();
        this.activity = activity;
    }

    public final int getCount() {
        // One more than the records, for the fixed first row, so an empty list still gives a count
        // of 1.
        return (this.activity.homeLocations.size() + 1);
    }

    public final View getView(int position) {
        View view;
        if (position == 0) {
            // A new row is inflated on every call; no earlier view is reused.
            view = this.activity.inflater.inflate(R.layout.simple_text_entry, null);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(this.activity.getResources().getStringArray(R.array.home_location)[1]);
            view.setOnClickListener(new HomeLocationClickListener(this));
        } else {
            view = this.activity.inflater.inflate(R.layout.home_loc_entry, null);
            // Steps back past the fixed row: position 3 reads record index 2.
            LocationRecord rec = (LocationRecord) this.activity.homeLocations.get(position - 1);
            view.setTag(rec);
            TextView number = (TextView) view.findViewById(R.id.homeloc_number);
            number.setText(rec.number);
            TextView location = (TextView) view.findViewById(R.id.homeloc_location);
            location.setText(rec.location);
            // The listener receives the adapter position, not the record index, so it must
            // subtract one itself to find the record.
            view.setOnClickListener(new EditDeleteMenuListener(HomeLocationListAdapter.this, position));
        }

        return view;
    }

    HomeLocationListAdapter(HomeLocationActivity activity) {
        this(activity, (byte) 0);
    }
}
