package com.selmerix.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.util.BooleanClickListener;

/**
 * Takes the name typed for a new YMS group and goes on to pick its members.
 */
final class GroupNameListener extends BooleanClickListener {
    private ConversationActivity activity;

    GroupNameListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            EditText edit = (EditText) ((View) value).findViewById(R.id.ipcall_manuelly_edit);
            activity.groupName = edit.getText().toString();
            activity.pickYmsContacts();
        }
    }
}
