/*
 * Opens ContactsListFragment in pick mode, choosing between contact and phone picking from the
 * intent's resolved MIME type. The list type, pick type and multi_selection flag reach the
 * fragment through its argument bundle. An OK action appears in the menu only when multiple
 * selection is on.
 */
package com.selmerix.activity;

import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.selmerix.R;

public class ContactListPickActivity extends BaseActivity {

    private boolean multiSelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            finish();
        }

        // Any resolved type other than Phone.CONTENT_TYPE, including none, picks contacts.
        String type = getIntent().resolveType(this);
        multiSelection = getIntent().getBooleanExtra("multi_selection", false);

        // 0 picks a contact, 1 picks a phone number
        int pick = 0;

        if (Phone.CONTENT_TYPE.equals(type)) {
            setTitle(R.string.select_phone_in_contact);
            pick = 1;
            // Pick Phone Mode forces multi_selection = false;
            multiSelection = false;
        } else {
            setTitle(R.string.select_contact);
        }

        Fragment fragment = new ContactsListFragment();
        Bundle bundle = new Bundle();
        // The list type is sent as an enum ordinal, so the fragment must read it against the same
        // ListType order.
        bundle.putInt("listType",
                ListType.PICK.ordinal());
        bundle.putInt("pickType", pick);
        bundle.putBoolean("multi_selection", multiSelection);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content,
                fragment).commit();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Relies on onCreate having set multiSelection, including the forced false in phone mode.
        if (multiSelection) {
            MenuItem i = menu.add(Menu.FIRST, R.id.action_ok, Menu.NONE,
                    R.string.ok);
            i.setIcon(R.drawable.action_ok);
            i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }
}
