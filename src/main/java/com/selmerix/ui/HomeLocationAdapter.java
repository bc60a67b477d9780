/*
 * Supplies a list of exactly one row, which shows the first entry of the home location string
 * array. Each call inflates a new row rather than reusing one, and tapping the row runs a
 * home-location mode click listener bound to this adapter.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.view.BaseContentAdapter;

final class HomeLocationAdapter extends BaseContentAdapter {
	final HomeLocationActivity activity;
	HomeLocationAdapter(HomeLocationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public View getView(int position) {
		View convertView;
		convertView = activity.inflater.inflate(R.layout.simple_text_entry,
        		 null);

    			TextView tv = (TextView) convertView.findViewById(R.id.text);
    			tv.setText(activity.getResources().getStringArray(R.array.home_location)[0]);
		
		convertView.setOnClickListener(new HomeLocationModeClickListener(HomeLocationAdapter.this));
		return convertView;
	}

	@Override
	public int getCount() {
		return 1;
	}
}
