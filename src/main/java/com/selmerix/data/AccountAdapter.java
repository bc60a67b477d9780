/*
 * Binds account rows into list items: each AccountEntry fills a name and a count text view, and a
 * radio image marks the row whose position equals selectedIndex.
 */
package com.selmerix.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.view.ItemAdapter;

import java.util.ArrayList;

public final class AccountAdapter extends ItemAdapter {
    /**
     * Read only in bindView, so a change shows only after the rows are bound again; 0 checks the
     * first row.
     */
    public int selectedIndex = 0;

    public AccountAdapter(final Context context, int layout, final ArrayList rows) {
        super(context, layout, rows);
    }

    @Override
    public final void bindView(Object paramObject, final int position, View view) {
        final AccountEntry account = AccountEntry.class.cast(paramObject);

        TextView name = (TextView) view.findViewById(R.id.account_name);
        TextView count = (TextView) view.findViewById(R.id.account_count);

        name.setText(account.title);
        count.setText(account.subtitle);

        // The view parameter is reused to hold the state image once the text views are filled.
        view = view.findViewById(R.id.switch_state);
        ImageView state = ImageView.class.cast(view);

        // Every row sets its image explicitly, so a recycled view never keeps an earlier row's
        // checked state.
        int res = selectedIndex == position ? R.drawable.btn_radio_on : R.drawable.btn_radio_off;
        state.setImageResource(res);
    }
}
