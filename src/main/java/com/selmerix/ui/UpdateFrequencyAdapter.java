/*
 * Adapter that lists the update-frequency labels from a string-array resource as radio rows. It
 * marks the row equal to the activity's selected index and picks each row's skin background from
 * its place in the list. Each item is its own position.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;

final class UpdateFrequencyAdapter extends BaseAdapter {
    private UpdateActivity activity;
    private Context context;
    private String[] freText;

    public UpdateFrequencyAdapter(UpdateActivity a, Context context) {
        this.activity = a;
        this.context = context;
        // The labels are loaded once here; both the count and the row texts come from this array.
        this.freText = this.context.getResources().getStringArray(R.array.update_fre_array);
    }

    @Override
    public final int getCount() {
        return this.freText.length;
    }

    @Override
    public final Object getItem(int position) {
        // The item is the boxed position itself, matching the item id.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View cv = convertView;
        // Recycled rows are reused as they are, so the steps below must reset the background, the
        // selection and the icon every time.
        if (cv == null) {
            cv = LayoutInflater.from(this.context).inflate(R.layout.icon_text_entry, null);
        }
        // Background depends on the row's place in the list (single, top, bottom, middle)
        if (this.freText.length == 1) {
            // A single-label list gets 71 even though its row is also position 0, because this
            // test comes first. With four labels, row 0 gets 72, row 3 gets 67, and rows 1 and 2
            // get 70.
            cv.setBackgroundDrawable(this.activity.presenter.getSkinResources().getDrawable(71));
        } else if (position == 0) {
            cv.setBackgroundDrawable(this.activity.presenter.getSkinResources().getDrawable(72));
        } else if (position == this.freText.length - 1) {
            cv.setBackgroundDrawable(this.activity.presenter.getSkinResources().getDrawable(67));
        } else {
            cv.setBackgroundDrawable(this.activity.presenter.getSkinResources().getDrawable(70));
        }
        ImageView radio2 = (ImageView) cv.findViewById(R.id.icon);
        TextView text = (TextView) cv.findViewById(R.id.text);
        // Selection is compared with the activity's selected index on each draw, so after that
        // index changes the list must be redrawn.
        cv.setSelected(position == this.activity.selected);
        if (position == this.activity.selected) {
            radio2.setImageResource(R.drawable.btn_radio_on);
        } else {
            radio2.setImageResource(R.drawable.btn_radio_off);
        }
        text.setText(this.freText[position]);
        return cv;
    }
}
