package com.selmerix.ui;

import android.view.View;

/**
 * Opens the contact editor from the detail pager.
 */
final class ContactDetailEditListener implements View.OnClickListener {
    private ContactDetailPagerAdapter owner;

    ContactDetailEditListener(ContactDetailPagerAdapter a) {
        this.owner = a;
    }

    @Override
    public final void onClick(View v) {
        ContactDetailActivity.openEditor(this.owner.activity);
    }
}
