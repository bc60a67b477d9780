/*
 * Handles a tap on a conversation row. In multi-select mode it toggles the checkbox held by the
 * row's view holder. Otherwise it opens the message screen for the conversation at that position.
 */
package com.selmerix.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.selmerix.data.ContactLoader;
import com.selmerix.util.AppUtils;

final class ConversationItemClickListener implements AdapterView.OnItemClickListener {
    private ConversationActivity activity;

    ConversationItemClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, final View view1, int position, long id) {
        if (activity.listController.isMultiSelect()) {
            // The cast requires each row's tag to be a ConversationViewHolder.
            ConversationViewHolder vh = (ConversationViewHolder) view1.getTag();
            activity.listController.selectionHelper.toggleCheckBox(vh.checkBox);
        } else {
            final ContactLoader loader = activity.conversations.get(position);
            AppUtils.openMessage(view1.getContext(), loader.getId());
        }
    }

}
