/*
 * Provides exactly one row: a simple text entry with the home-location setting label, inflated
 * anew on each getView call.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.view.BaseContentAdapter;

/**
 * Adapter for the home-location screen that provides a single
 * settings entry.
 */
final class HomeLocationSettingAdapter extends BaseContentAdapter {

    private HomeLocationActivity activity;

    HomeLocationSettingAdapter(HomeLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position) {
        View view = activity.inflater.inflate(R.layout.simple_text_entry, null);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(activity.getString(R.string.homeloc_ui_setting));
        // The click listener is built with no arguments, so nothing about this row or activity is
        // passed to it here.
        view.setOnClickListener(new SettingClickListener());
        return view;
    }

    @Override
    public int getCount() {
        // getView ignores position, so this count of 1 is what limits the adapter to a single row.
        return 1;
    }
}
