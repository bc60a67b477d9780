/*
 * Acts on the option chosen for the pending quick-dial slot. Option 0 starts a single-selection
 * contact picker limited to contacts with a phone. Option 1 shows a phone-number entry dialog
 * whose OK button hands the typed text to QuickDialSaveListener. Option 2 clears the slot. Any
 * other index does nothing.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.ui.activity.QuickDialActivity;

public final class QuickDialOptionListener implements DialogInterface.OnClickListener {
    final QuickDialActivity activity;
    final Context context;

    public QuickDialOptionListener(QuickDialActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent(this.context, ContactPickActivity.class);
            intent.setAction("android.intent.action.PICK");
            intent.putExtra("single_selection", true);
            intent.putExtra("has_phone", true);
            // The activity's result handler must match request code 0 to recognise this pick.
            this.activity.startActivityForResult(intent, 0);
        } else if (which == 1) {
            EditText input = new EditText(this.context);
            input.setSingleLine();
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            AlertDialog alertDialog = builder.setTitle(R.string.ipcall_input)
                    .setView(input).setPositiveButton(R.string.ok,
                            new QuickDialSaveListener(this, input))
                    .setNegativeButton(R.string.cancel, null).create();
            alertDialog.show();
        } else if (which == 2) {
            // Clearing overwrites the slot's stored preference, nulls its in-memory entry and
            // redraws the grid, so storage and screen stay in step. pendingSlot indexes both
            // quickDialKeys and quickDials, so it must be in range for each.
            AccountPrefs.putString(this.context, QuickDialActivity.quickDialKeys[this.activity.pendingSlot], "");
            this.activity.quickDials.set(this.activity.pendingSlot, null);
            this.activity.refreshGrid();
        }
    }
}
