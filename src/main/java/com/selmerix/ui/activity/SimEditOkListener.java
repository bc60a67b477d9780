package com.selmerix.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;

/**
 * OK on the SIM contact dialog: writes the edited name (numberEdit) and number (locationEdit)
 * back to the contact's data rows and closes the dialog.
 */
final class SimEditOkListener implements View.OnClickListener {
    private SimEditActivity activity;

    SimEditOkListener(SimEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContentResolver resolver = activity.getContentResolver();
        String id = Long.toString(activity.contactId);

        ContentValues name = new ContentValues();
        name.put(StructuredName.DISPLAY_NAME, activity.numberEdit.getText().toString());
        resolver.update(Data.CONTENT_URI, name, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[] { id, StructuredName.CONTENT_ITEM_TYPE });

        // Only the first number is shown, so only the row holding it changes.
        String oldNumber = activity.contact.getPhone(0);
        ContentValues phone = new ContentValues();
        phone.put(Phone.NUMBER, activity.locationEdit.getText().toString());
        resolver.update(Data.CONTENT_URI, phone, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND "
                + Phone.NUMBER + "=?", new String[] { id, Phone.CONTENT_ITEM_TYPE, oldNumber });
        activity.finish();
    }
}
