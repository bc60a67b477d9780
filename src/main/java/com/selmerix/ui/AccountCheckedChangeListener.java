package com.selmerix.ui;

import android.widget.CompoundButton;

/**
 * A tick on an account row or on the "display empty contacts" row acts like a tap on the row:
 * the checkbox carries the row's entry and is handed to SelectAccountActivity.onClick.
 */
final class AccountCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private SelectAccountActivity activity;
    private SettingEntry item;

    AccountCheckedChangeListener(SelectAccountActivity activity, SettingEntry item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        button.setTag(item);
        activity.onClick(button);
    }
}
