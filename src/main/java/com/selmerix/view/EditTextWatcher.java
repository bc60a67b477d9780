package com.selmerix.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the dialog's OK button only while the input length lies within the builder's
 * minLength..maxLength (maxLength 0 means no upper bound), and marks an overlong input with the
 * builder's overflowMessage.
 */
final class EditTextWatcher implements TextWatcher {
    private EditDialogBuilder builder;
    private Button positiveButton;

    EditTextWatcher(EditDialogBuilder builder, Button positiveButton) {
        this.builder = builder;
        this.positiveButton = positiveButton;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        int length = s.length();
        boolean overflow = builder.maxLength > 0 && length > builder.maxLength;
        if (overflow) {
            builder.editText.setError(builder.overflowMessage);
        } else {
            builder.editText.setError(null);
        }
        if (positiveButton != null) {
            positiveButton.setEnabled(!overflow && length >= builder.minLength);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
