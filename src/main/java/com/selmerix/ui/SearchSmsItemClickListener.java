/*
 * Click listener that reruns the activity's search for the text it was built with, passing true as
 * the second argument.
 */
package com.selmerix.ui;

import android.view.View;

final class SearchSmsItemClickListener implements View.OnClickListener {
    private SearchSmsActivity activity;
    private String searchText;

    SearchSmsItemClickListener(SearchSmsActivity searchSmsActivity, String text) {
        this.activity = searchSmsActivity;
        this.searchText = text;
    }

    @Override
    public final void onClick(View v) {
        this.activity.search(this.searchText, true);
    }
}
