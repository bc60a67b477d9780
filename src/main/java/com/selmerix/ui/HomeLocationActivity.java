/*
 * Manages phone numbers and the home locations linked to them, kept in a PhoneLocator store.
 * reloadLocations reads every record and rebuilds the grouped list from three section adapters.
 * One dialog serves both adding and editing. Its OK button passes the typed values to
 * saveLocation, which either reopens the dialog with that text or writes the record and reloads. A
 * second dialog picks the store's display mode.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.LocationRecord;
import com.selmerix.data.PhoneLocator;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.view.DialogInputWatcher;
import com.selmerix.view.GroupedListView;

import java.util.ArrayList;

public class HomeLocationActivity extends ContactActivity {

    LayoutInflater inflater;

    ArrayList homeLocations;

    private GroupedListView listView;

    PhoneLocator locationStore;
    
    private ArrayList actionItems;

    /**
     * A null item gives the new-location title and empty fields. Any other item, including a retry
     * record from saveLocation, fills both fields and uses the rename title. add is passed to the
     * save listener and decides whether saving checks for duplicates.
     */
    private void showLocationDialog(final LocationRecord item, final boolean add) {
        LayoutInflater factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(R.layout.home_loc_new_dialog, null);
        final EditText numField = (EditText) textEntryView.findViewById(R.id.home_loc_num);
        final EditText locField = (EditText) textEntryView.findViewById(R.id.home_loc_loc);
        int title = item == null ? R.string.home_location_new : R.string.home_location_rename;

        if (item != null) {
            numField.setText(item.number);
            locField.setText(item.location);
        }
        AlertDialog dlg = new AlertDialog.Builder(this).setView(textEntryView).setTitle(title)
                .setPositiveButton(R.string.ok, new HomeLocationSaveListener(this,item, numField, locField, add)).create();
        // The watcher is given the dialog and both fields, and it is what shows the dialog.
        DialogInputWatcher watcher = new DialogInputWatcher(dlg, new EditText[] {
                numField, locField
        });

        watcher.show();
    }

    static void editLocation(HomeLocationActivity activity, LocationRecord item) {
        // Edits pass add as false, so saving skips the duplicate check.
        activity.showLocationDialog(item, false);
    }

    /**
     * Validates the entered number and stores a new or changed location; reopens the dialog on error.
     */
    static void saveLocation(HomeLocationActivity activity, LocationRecord item, String number,
            String location, boolean add) {
        // Numbers shorter than 6 characters are rejected. The dialog reopens holding the typed
        // text in a new record, which keeps the edited entry's id.
        if (number.length() < 6) {
            Toast.makeText(activity, R.string.warning_loc_err, Toast.LENGTH_SHORT).show();
            LocationRecord retry = new LocationRecord();
            retry.id = item == null ? 0 : item.id;
            retry.number = number;
            retry.location = location;
            activity.showLocationDialog(retry, add);
        }
        else {
            if (add) {
                // Only adds check for duplicates. An exact string match with any stored number
                // reopens the dialog.
                for (int i = 0; i < activity.homeLocations.size(); i++) {
                    if (((LocationRecord) activity.homeLocations.get(i)).number.equals(number)) {
                        Toast.makeText(activity, R.string.warning_loc_duplicated, Toast.LENGTH_SHORT).show();
                        LocationRecord retry = new LocationRecord();
                        retry.number = number;
                        retry.location = location;
                        activity.showLocationDialog(retry, add);
                        return;
                    }
                }
            }
            LocationRecord record = new LocationRecord();
            record.number = number;
            record.location = location;
            // An add inserts a new record. Otherwise the new copy takes the item's id and
            // replaces the stored record.
            if (add) {
                activity.locationStore.insertLocation(record);
            }
            else {
                record.id = item.id;
                activity.locationStore.updateLocation(record);
            }
            activity.reloadLocations();
        }
    }

    final void reloadLocations() {
        // homeLocations is replaced before the three section adapters are created. The sections
        // always appear in this fixed order.
        homeLocations = locationStore.listLocations();
        actionItems = new ArrayList();
        actionItems.add(new HomeLocationAdapter(this));
        actionItems.add(new HomeLocationSettingAdapter(this));
        actionItems.add(new HomeLocationListAdapter(this));
        listView.setItems(actionItems);
    }

    static void showDisplayModeDialog(HomeLocationActivity activity) {
        // A one-element array, so the choice listener can write the checked index and the save
        // listener can read it.
        int[] selectedMode = {
                activity.locationStore.getLocationMode()
        };
        new AlertDialog.Builder(activity).setTitle(R.string.home_location)
                .setSingleChoiceItems(R.array.home_loc_display_mode, selectedMode[0],
                        new ChoiceSelectListener(selectedMode))
                .setPositiveButton(R.string.ok, new HomeLocationPickListener(activity, selectedMode))
                .create().show();
    }

    static void showNewLocationDialog(HomeLocationActivity activity) {
        activity.showLocationDialog(null, true);
    }

    @Override
    public final void onDataChanged(ContactRepository engine, DataEvent event) {
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_location);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.home_location);
        inflater = LayoutInflater.from(this);
        // The store must exist before reloadLocations runs.
        locationStore = new PhoneLocator(this);
        listView = (GroupedListView) findViewById(R.id.list);
        listView.setVerticalFadingEdgeEnabled(false);
        reloadLocations();
        registerForContextMenu(listView);
    }

}
