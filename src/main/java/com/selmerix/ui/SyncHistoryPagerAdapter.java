/*
 * Builds the pages for one sync-history record. Page 0 shows the record's formatted date followed
 * by a state title. Any later page shows the detail text built by SyncHistoryActivity. A record
 * with state 0 gets both pages, and any other state gets only the title page.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.CallRecord;
import com.selmerix.util.TimeFormatter;
import com.selmerix.view.BaseContentAdapter;

final class SyncHistoryPagerAdapter extends BaseContentAdapter {

    private SyncHistoryActivity activity;
    private CallRecord          record;

    public SyncHistoryPagerAdapter(SyncHistoryActivity activity, CallRecord record) {
        this.activity = activity;
        this.record = record;
    }

    @Override
    public View getView(int position) {
        View rootView = null;
        if (position == 0) {
            rootView = activity.inflater.inflate(R.layout.sync_his_title, null);
            TextView textView = (TextView) rootView.findViewById(R.id.sh_title);
            String[] titles = activity.getResources().getStringArray(R.array.sync_his_title);
            // record.state indexes the sync_his_title array, so every state value needs an entry;
            // for example, state 2 needs at least three titles.
            textView.setText(TimeFormatter.formatDate(activity, TimeFormatter.toDate(record.date)) + " "
                + titles[record.state]);
        } else {
            rootView = activity.inflater.inflate(R.layout.sync_his_detail, null);
            TextView textView = (TextView) rootView.findViewById(R.id.sh_detail);
            textView.setText(SyncHistoryActivity.buildDetailText(activity, record));
        }
        return rootView;
    }

    @Override
    public int getCount() {
        // For example, state 0 gives 2 pages (title and detail), and state 3 gives 1 page (title
        // only).
        return record.state != 0 ? 1 : 2;
    }
}
