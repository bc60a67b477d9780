package com.selmerix.view;

import android.view.View;

/**
 * for SearchBar, when clicking if filter text is not empty; then clear up filter, disable
 * callback; else show keyboard, enable callback
 */
final class SearchBarClickListener implements View.OnClickListener {

    private SystemSearchBar bar;

    SearchBarClickListener(SystemSearchBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        if (this.bar.filterText.getText().length() > 0) {
            this.bar.filterText.setText("");
            this.bar.callback.setEnabled(false);
        } else {
            this.bar.showKeyboard();
            this.bar.callback.setEnabled(true);
        }
    }

}
