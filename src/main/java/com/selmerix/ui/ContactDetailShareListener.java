package com.selmerix.ui;

import android.view.View;

/**
 * Opens contact sharing from the detail pager.
 */
final class ContactDetailShareListener implements View.OnClickListener {
    private ContactDetailPagerAdapter owner;

    ContactDetailShareListener(ContactDetailPagerAdapter a) {
        this.owner = a;
    }

    @Override
    public final void onClick(View v) {
        ContactDetailActivity.openShare(this.owner.activity);
    }
}
