package com.selmerix.ui;

import android.view.View;

/**
 * Opens the ringtone picker from the ringtone row of the detail pager.
 */
final class ContactDetailShareListener implements View.OnClickListener {
    private ContactDetailPagerAdapter owner;

    ContactDetailShareListener(ContactDetailPagerAdapter a) {
        this.owner = a;
    }

    @Override
    public final void onClick(View v) {
        ContactDetailActivity.pickRingtone(this.owner.activity);
    }
}
