/*
 * Handles a tap on a quick-dial slot whose Integer view tag holds the slot number. Slot 0 only
 * shows a message dialog. Any other slot is stored as the activity's pendingSlot, and then that
 * slot's menu is shown.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.R;
import com.selmerix.ui.activity.QuickDialActivity;
import com.selmerix.util.CommonUtils;

public final class QuickDialClickListener implements View.OnClickListener {
    private QuickDialActivity activity;

    public QuickDialClickListener(QuickDialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int slot = ((Integer) view.getTag()).intValue();
        if (slot == 0) {
            CommonUtils.showMessageDialog(view.getContext(), R.string.dialog_title, R.string.one_not_support_quick_dial);
        } else {
            // pendingSlot must be set before the menu opens, because the option and contact
            // listeners read it to know which slot to change.
            activity.pendingSlot = slot;
            activity.showSlotMenu(slot);
        }
    }
}
