package com.selmerix.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * When the input ends with a space, add it as a recipient; otherwise pass the query to the callback
 * 
 */
final class SearchTextWatcher implements TextWatcher {

    private RecipientInputView host;

    SearchTextWatcher(RecipientInputView host) {
        super();
        this.host = host;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String query = s.toString();

        // A trailing space commits the text before it; for "123 " the recipient added is "123".
        if (query.endsWith(" ")) {
            int length = query.length();
            String number = query.substring(0, length - 1);
            this.host.addRecipient(number);
        } else {
            // Any other text, including empty, is passed on as a search query.
            this.host.callback.onSelected(query);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
