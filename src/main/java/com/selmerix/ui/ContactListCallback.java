/*
 * Copies each selected pair into the caller's recipient list, then hands the whole list to the
 * receiver editor and moves focus to its input field.
 */
package com.selmerix.ui;

import com.selmerix.data.ContactRecord;
import com.selmerix.data.StringPair;
import com.selmerix.util.SelectionCallback;

import java.util.ArrayList;

/**
 * Callback that adds the selected entries to the recipients of a
 * NewMessageActivity.
 */
final class ContactListCallback implements SelectionCallback {

    private NewMessageActivity activity;
    /**
     * The list passed in is kept by reference and grows in place, so pairs already in it stay
     * ahead of the new ones.
     */
    private ArrayList list;

    ContactListCallback(NewMessageActivity activity,
                        ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onNumbersSelected(ArrayList numbers) {
        // nothing to do here
    }

    @Override
    public void onEntriesSelected(ArrayList entries) {
        if(entries.size() != 0) {
            for(int i = 0; i < entries.size(); i++) {
                // Each entry is rebuilt as a new StringPair from its first and second, so the list
                // holds its own pair objects.
                StringPair sp = new StringPair(
                        ((StringPair)entries.get(i)).first,
                        ((StringPair)entries.get(i)).second);
                list.add(sp);
            }
        }
        // Runs even for an empty selection, so the editor is refreshed and refocused either way.
        activity.receiverEditor.setReceivers(list);
        activity.receiverEditor.getInputField().requestFocus();
        // Focus is requested again through focusHandler message 1, 100 ms later.
        activity.focusHandler.sendEmptyMessageDelayed(1, 100);
    }
}
