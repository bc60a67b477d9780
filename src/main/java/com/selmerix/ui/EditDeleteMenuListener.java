package com.selmerix.ui;

import android.app.AlertDialog;
import android.view.View;

import com.selmerix.R;

/**
 * Opens the edit / delete menu when a saved location is tapped,
 * delegating the chosen action to {@link LocationMenuListener}.
 */
final class EditDeleteMenuListener implements View.OnClickListener {

    /**
     * This field is read by LocationMenuListener through `owner.owner.activity`.
     */
    final HomeLocationListAdapter owner;
    /**
     * This is an adapter position. The edit action subtracts one to get the location index.
     */
    final int position;

    EditDeleteMenuListener(HomeLocationListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The item order matters: LocationMenuListener treats 0 as edit and 1 as delete.
        String[] items = new String[]{
                owner.activity.getString(R.string.edit),
                owner.activity.getString(R.string.delete)
        };
        AlertDialog.Builder b = new AlertDialog.Builder(owner.activity);
        b.setTitle(R.string.cmenu_cl_title)
                .setItems(items, new LocationMenuListener(this, view));
        b.create().show();
    }
}
