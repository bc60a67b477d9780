/*
 * Dialog listener that saves a location record using the name and number currently typed in two
 * fields, plus a flag telling whether the record is home.
 */
package com.selmerix.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selmerix.data.LocationRecord;

final class HomeLocationSaveListener implements DialogInterface.OnClickListener {
    private HomeLocationActivity activity;
    private LocationRecord record;
    private EditText name;
    private EditText number;
    private boolean home;

    HomeLocationSaveListener(HomeLocationActivity a, LocationRecord r, EditText nameField, EditText numberField, boolean isHome) {
        this.activity = a;
        this.record = r;
        this.name = nameField;
        this.number = numberField;
        this.home = isHome;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both fields are read when the button is pressed, not when the listener is built, so
        // edits made while the dialog is open are kept.
        HomeLocationActivity.saveLocation(this.activity, this.record, this.name.getText().toString(), this.number.getText().toString(), this.home);
    }
}
