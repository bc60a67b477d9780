/*
 * Editor for one contact, found through the long "id" extra; when the extra is missing, the
 * activity finishes at once. The two fields are filled from the loaded contact, and the OK
 * button's listener receives this activity, whose contact and EditText fields are package-visible.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.contacts.ContactRepository;

public class SimEditActivity extends BaseActivity {
    long contactId;

    EditText numberEdit;

    Contact contact;

    EditText locationEdit;

    private View okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
        // it when the keyboard appears.
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN
                | LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature has to run before setContentView, which comes further down.
        this.requestWindowFeature(Window.FEATURE_RIGHT_ICON);

        contactId = getIntent().getLongExtra("id", -1);
        // -1 is the default when no id extra is present; finish is called, and no layout is built.
        if (contactId == -1)
        {
            finish();
        }
        else
        {
            ContactRepository engine = ContactRepository.getInstance(this);
            this.contact = engine.getContact(contactId);

            this.setContentView(R.layout.sim_edit_dlg);
            okButton = findViewById(R.id.ok);

            numberEdit = (EditText)findViewById(R.id.home_loc_num);
            locationEdit = (EditText)findViewById(R.id.home_loc_loc);

            // numberEdit receives the contact's name, and locationEdit receives the phone at index
            // 0.
            numberEdit.setText(contact.getName());
            locationEdit.setText(contact.getPhone(0));

            okButton.setOnClickListener(new SimEditOkListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
