package com.selmerix.ui;

import android.view.View;

/**
 * Opens the group picker from the group row of the detail pager.
 */
final class ContactDetailEditListener implements View.OnClickListener {
    private ContactDetailPagerAdapter owner;

    ContactDetailEditListener(ContactDetailPagerAdapter a) {
        this.owner = a;
    }

    @Override
    public final void onClick(View v) {
        ContactDetailActivity.showGroupPicker(this.owner.activity);
    }
}
