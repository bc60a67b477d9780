/*
 * Hosts a ContactPickerView as its whole content and keeps a reference to it from onCreate, which
 * onDestroy clears.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.ui.page.ContactPickerView;

public class SmsPickContactActivity extends BaseActivity {
    ContactPickerView contactPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactPicker = new ContactPickerView(this);
        setContent(contactPicker);
    }

    @Override
    public void onDestroy() {
        contactPicker = null;
        super.onDestroy();
    }
}
