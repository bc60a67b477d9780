/*
 * Dialog button listener that reads the text typed into the given field and passes it, together
 * with a new empty list, to the client's checkContactList.
 */
package com.selmerix.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selmerix.yms.YmsClient;

import java.util.ArrayList;

final class InputConfirmListener implements DialogInterface.OnClickListener {

    private EditText editText;

    InputConfirmListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button pressed is not checked, so any dialog button wired to this listener runs the
        // check.
        String string = editText.getText().toString();
        // A fresh list is made on each click and is not kept after the call.
        ArrayList lionSkins = new ArrayList();
        YmsClient.getInstance().checkContactList(string, lionSkins);
    }
}
