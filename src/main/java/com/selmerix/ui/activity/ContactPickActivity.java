/*
 * Reuses the contact list layout as a contact picker. The group list and the show/hide group icons
 * are hidden, and only a pick controller plus a search controller attached to it are created and
 * registered. The soft keyboard starts hidden, and the window pans rather than resizes when the
 * keyboard appears.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.engine.ContactEngine;
import com.selmerix.ui.controller.ContactPickController;
import com.selmerix.ui.controller.ContactSearchController;

public class ContactPickActivity extends BaseActivity {

    private ContactPickController pickController;
    private ContactSearchController searchController;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.contact_list);
        // These lookups must follow setContentView, since the views exist only after inflation.
        findViewById(R.id.group_list_layout).setVisibility(View.GONE);
        findViewById(R.id.image_show_group).setVisibility(View.GONE);
        findViewById(R.id.image_hide_group).setVisibility(View.GONE);

        pickController = new ContactPickController(this, (ListView) findViewById(R.id.contactList));
        searchController = new ContactSearchController(this, findViewById(R.id.contact_list_content_layout));

        pickController.setSearchController(searchController);

        // Called only for its side effect; the returned instance is discarded.
        ContactEngine.getInstance(this);

        addController(pickController);
        addController(searchController);
    }


    public void onBackPressed() {
        super.onBackPressed();
    }


    protected void onDestroy() {
        pickController = null;
        searchController = null;
        super.onDestroy();
    }
}
