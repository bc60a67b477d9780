/*
 * Adapter that builds one row for each call-log entry in the activity's logs. Each row shows the
 * phone-type label of the matching contact number, the number, duration and time, a call-type icon
 * and a network icon. Every row is inflated fresh and gets a click listener that dials the entry's
 * number.
 */
package com.selmerix.ui;

import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.selmerix.R;
import com.selmerix.data.CallLogEntry;
import com.selmerix.data.PhoneEntry;
import com.selmerix.ui.activity.LogByContactActivity;
import com.selmerix.ui.activity.LogItemHolder;
import com.selmerix.util.SimInfo;
import com.selmerix.util.TimeFormatter;
import com.selmerix.view.BaseContentAdapter;

import java.util.ArrayList;

public final class LogByContactAdapter extends BaseContentAdapter {
    final LogByContactActivity activity;

    public LogByContactAdapter(LogByContactActivity activity) {
        this(activity, (byte) 0);
    }

    private LogByContactAdapter(LogByContactActivity activity, byte b) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // The row count follows the activity's logs list directly.
        return this.activity.logs.size();
    }

    @Override
    public final View createView(int position) {
        // A new row is inflated on every call, with no view reuse; the holder comes from the
        // activity's static factory.
        View logItem = LayoutInflater.from(this.activity).inflate(R.layout.calllog_contact_entry, null);
        LogItemHolder holder = LogByContactActivity.createViewHolder(logItem);
        CallLogEntry log = (CallLogEntry) this.activity.logs.get(position);
        // Show the phone type label of the contact number matching this log entry
        for (PhoneEntry p : (ArrayList<PhoneEntry>) this.activity.contact.getPhones()) {
            // PhoneNumberUtils.compare tolerates formatting differences. The first matching
            // contact number sets the label, for example "(Mobile)". If no number matches, the
            // type text is not set.
            if (PhoneNumberUtils.compare(p.getNumber(), log.getNumber())) {
                String label = "("
                        + ContactsContract.CommonDataKinds.Phone.getTypeLabel(logItem.getResources(), p.getSubtype(), p.getDisplayText())
                        + ")";
                holder.type.setText(label);
                break;
            }
        }
        holder.number.setText(log.getNumber());
        // The duration is narrowed to int before formatting.
        holder.duration.setText(TimeFormatter.formatDuration(this.activity, (int) log.getDuration()));
        holder.time.setText(TimeFormatter.formatTimestamp(this.activity, log.getDate()));
        // Types other than incoming, outgoing and missed leave the icon unset.
        switch (log.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                holder.callTypeIcon.setImageResource(R.drawable.log_incoming);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                holder.callTypeIcon.setImageResource(R.drawable.log_outgoing);
                break;
            case CallLog.Calls.MISSED_TYPE:
                holder.callTypeIcon.setImageResource(R.drawable.log_missed);
                break;
            default:
                break;
        }
        int mode = log.getNetworkType();
        String s = "log by activity, mode = " + mode;
        // Network type 0 hides the extra icon. The GSM type shows the g drawable and the CDMA type
        // shows the c drawable. Any other value leaves the icon's visibility and image as they
        // were.
        switch (mode) {
            case 0:
                holder.extraIcon.setVisibility(View.GONE);
                break;
            default:
                if (mode == SimInfo.typeGsm) {
                    holder.extraIcon.setVisibility(View.VISIBLE);
                    holder.extraIcon.setImageResource(R.drawable.g);
                    break;
                }
                if (mode == SimInfo.typeCdma) {
                    holder.extraIcon.setVisibility(View.VISIBLE);
                    holder.extraIcon.setImageResource(R.drawable.c);
                }
                break;
        }
        // The listener keeps only this position, so the entry is read again from logs when the row
        // is clicked.
        logItem.setOnClickListener(new CallLogItemClickListener(this, position));
        return logItem;
    }
}
