package com.selmerix.ui;

import android.content.DialogInterface;
import android.view.View;

import com.selmerix.data.LocationRecord;

/**
 * Click listener for the edit / delete menu of a location entry:
 * index 0 opens the edit UI for the record, and index 1 removes the
 * tagged {@link LocationRecord} and reloads the locations.
 */
final class LocationMenuListener implements DialogInterface.OnClickListener {

    private EditDeleteMenuListener owner;
    private View view;

    LocationMenuListener(EditDeleteMenuListener owner,
                         View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item indexes follow the order of the array built in EditDeleteMenuListener: 0 is edit, 1
        // is delete.
        switch (which) {
            case 0: {
                // The adapter position is shifted by one to get the list index, so adapter row 1
                // maps to `homeLocations[0]`.
                LocationRecord lr = (LocationRecord) owner.owner.activity.homeLocations.get(owner.position - 1);
                HomeLocationActivity.editLocation(owner.owner.activity, lr);
                break;
            }
            case 1: {
                // Delete takes the record from the tapped view's tag, while edit looks it up by
                // position.
                LocationRecord lr = (LocationRecord) view.getTag();
                owner.owner.activity.locationStore.deleteLocation(lr);
                // Locations are reloaded so the list no longer shows the removed record.
                owner.owner.activity.reloadLocations();
                break;
            }
        }
    }
}
