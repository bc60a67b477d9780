package com.selmerix.ui;

import android.view.View;

/**
 * Click listener used by FavSmsAdapter rows to forward a tap on the
 * row container to the host activity's per-position click handler.
 */
final class AdapterItemClickListener implements View.OnClickListener {

    private FavSmsAdapter adapter;
    private int position;

    AdapterItemClickListener(FavSmsAdapter adapter, int position) {
        this.adapter = adapter;
        // The position is fixed when the row is bound, so it is only valid as long as the list is
        // unchanged.
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.handleItemClick(position);
    }
}
