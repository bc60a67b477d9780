/*
 * Selection callback for choosing message recipients. Only entry selections are handled: an empty
 * selection shows a warning dialog. Otherwise each selected pair is copied into a new list, that
 * list replaces the receivers of the activity's receiver editor, and focus moves to the editor's
 * input field.
 */
package com.selmerix.ui;

import com.selmerix.R;
import com.selmerix.data.ContactRecord;
import com.selmerix.data.StringPair;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SelectionCallback;

import java.util.ArrayList;

final class PhoneSelectCallback implements SelectionCallback {

    private NewMessageItemClickListener owner;

    PhoneSelectCallback(NewMessageItemClickListener owner) {
        this.owner = owner;
    }

    /**
     * Number-only selections are ignored, so results must arrive through onEntriesSelected.
     */
    @Override
    public void onNumbersSelected(ArrayList selections) {

    }

    @Override
    public void onEntriesSelected(ArrayList selectedList) {

        if (selectedList.size() == 0) {
            CommonUtils.showMessageDialog(owner.activity, -1, R.string.warning_no_valid_phone);
        } else {
            ArrayList<StringPair> data = new ArrayList<StringPair>();
            for (int i = 0; i < selectedList.size(); ++i) {
                // Each element must be a StringPair or the cast throws; copying gives the editor
                // new pair objects instead of the caller's.
                data.add(new StringPair(((StringPair) selectedList.get(i)).first,
                    ((StringPair) selectedList.get(i)).second));
            }
            owner.activity.receiverEditor.setReceivers(data);
            // Focus is requested only after setReceivers has run.
            owner.activity.receiverEditor.getInputField().requestFocus();
        }
    }
}
