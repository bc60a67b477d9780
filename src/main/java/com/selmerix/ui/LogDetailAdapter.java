/*
 * Builds the rows of the call-log detail screen, one for each record in the activity's call log.
 * Each row is inflated fresh and filled with the call's formatted time and duration, a direction
 * icon chosen by call type, and a network badge chosen by network type. Both getCount and getView
 * read the activity's callLog records, so the log must be loaded before the list asks for rows.
 */
package com.selmerix.ui;

import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.CallLogEntry;
import com.selmerix.ui.activity.LogDetailActivity;
import com.selmerix.util.SimInfo;
import com.selmerix.util.TimeFormatter;
import com.selmerix.view.BaseContentAdapter;

public final class LogDetailAdapter extends BaseContentAdapter {

    private LogDetailActivity activity;

    public LogDetailAdapter(LogDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position) {

        // A new view is inflated for every position, with no view reuse and no parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.calllog_detail_entry, null);
        CallLogEntry entry = (CallLogEntry) activity.callLog.getRecords().get(position);
        TextView textView = (TextView) view.findViewById(R.id.log_detail_time);
        textView.setText(TimeFormatter.formatTimestamp(view.getContext(), entry.getDate()));
        textView = (TextView) view.findViewById(R.id.log_detail_duration);
        // The duration is cast to int before it is formatted.
        textView.setText(TimeFormatter.formatDuration(view.getContext(), (int) entry.getDuration()));
        ImageView imageView = (ImageView) view.findViewById(R.id.direction);
        // Call types other than incoming, outgoing and missed leave the direction icon as the
        // layout defines it.
        switch (entry.getType()) {
        case CallLog.Calls.INCOMING_TYPE:
            imageView.setImageResource(R.drawable.log_incoming);
            break;
        case CallLog.Calls.OUTGOING_TYPE:
            imageView.setImageResource(R.drawable.log_outgoing);
            break;
        case CallLog.Calls.MISSED_TYPE:
            imageView.setImageResource(R.drawable.log_missed);
            break;
        }

        ImageView sim = (ImageView) view.findViewById(R.id.cg);
        int mode = entry.getNetworkType();
        String log = "log detail activity, mode = " + mode;
        switch (mode) {
        // Mode 0 hides the network badge.
        case 0:
            sim.setVisibility(View.GONE);
            break;
        default:
            // Any other mode shows the g badge when it equals SimInfo.typeGsm and the c badge when
            // it equals typeCdma; a mode matching neither leaves the badge as inflated.
            if (mode == SimInfo.typeGsm) {
                sim.setVisibility(View.VISIBLE);
                sim.setImageResource(R.drawable.g);
            } else if (mode == SimInfo.typeCdma) {
                sim.setVisibility(View.VISIBLE);
                sim.setImageResource(R.drawable.c);
            }
            break;
        }

        return view;
    }

    @Override
    public int getCount() {
        // The count equals the record list size, so getView only receives positions from 0 to size
        // minus 1.
        return activity.callLog.getRecords().size();
    }
}
