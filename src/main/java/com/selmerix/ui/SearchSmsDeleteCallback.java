/*
 * Confirmation callback for deleting a search result. On a yes answer, it removes the result with
 * the same message id, updates the message store with the item's thread id and uri, refreshes the
 * search count and resets the adapter's items. A no answer does nothing.
 */
package com.selmerix.ui;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.BooleanClickListener;

final class SearchSmsDeleteCallback extends BooleanClickListener {
    private SearchSmsActivity activity;
    private BaseMessage item;

    SearchSmsDeleteCallback(SearchSmsActivity a, BaseMessage i) {
        this.activity = a;
        this.item = i;
    }

    @Override
    public final void onConfirm(boolean value) {
        if (value) {
            for (int i = 0; i < this.activity.results.size(); i++) {
                // Results are matched on message id, not on object identity.
                if (((BaseMessage) this.activity.results.get(i)).getMessageId() == this.item.getMessageId()) {
                    this.activity.results.remove(i);
                    this.activity.messageStore.updateMessageUri(this.item.getThreadId(), this.item.getUri());
                    SearchSmsActivity.updateSearchCount(this.activity);
                    this.activity.adapter.setItems(this.activity.results);
                }
            }
        }
    }
}
