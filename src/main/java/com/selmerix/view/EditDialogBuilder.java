/*
 * Builds and shows a one-field text edit dialog. The setters return the builder for chaining. show
 * inflates the field and wires the positive button to the caller's BooleanClickListener. It also
 * attaches an EditTextWatcher that holds this builder and the positive button, and it returns the
 * EditText itself.
 */
package com.selmerix.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.util.BooleanClickListener;

public class EditDialogBuilder
{
    final Context           context;
    private final String    title;
    private String          initialText         = "";
    String                  overflowMessage;
    private int             inputType           = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL;
    /**
     * The constructor supplies this limit and limitToTen overwrites it. minLength starts at 1, and
     * allowEmpty lowers it to 0. These and overflowMessage are package-visible fields the watcher
     * created in show can reach through this builder.
     */
    int                     maxLength           = 0;
    int                     minLength           = 1;                                               
    private int             positiveButtonId    = R.string.ok;
    EditText                editText;

    public EditDialogBuilder(Context context, String title, int maxLength)
    {
        this.context = context;
        this.title = title;
        this.maxLength = maxLength;

        overflowMessage = context.getString(R.string.edit_overflow);
    }

    public EditDialogBuilder(Context context, int resId, int maxLength)
    {
        this(context, context.getString(resId), maxLength);
    }

    public final EditDialogBuilder setText(String initialText)
    {
        this.initialText = initialText;
        return this;
    }

    public final EditDialogBuilder setInputType(int inputType)
    {
        this.inputType = inputType;
        return this;
    }

    public final EditDialogBuilder limitToTen()
    {
        maxLength = 10;
        return this;
    }
    
    public final EditDialogBuilder allowEmpty()
    {
        minLength = 0;
        return this;
    }
    
    public final EditDialogBuilder setPositiveButtonText(int resId)
    {
        positiveButtonId = resId;
        return this;
    }
    
    public final View show(BooleanClickListener callback)
    {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_entry, null);
        editText = ((EditText) dialogView.findViewById(R.id.ipcall_manuelly_edit));
        editText.setInputType(inputType);
        editText.setText(initialText);
        // The callback is given the inflated view before the dialog is built.
        callback.setValue(dialogView);

        AlertDialog builder = new AlertDialog.Builder(context).setView(dialogView).setTitle(title)
                .setPositiveButton(positiveButtonId, callback).setNegativeButton(R.string.cancel, null)
                .create();
        builder.show();

        // The positive button is only available once the dialog has been shown, so the watcher is
        // attached after show.
        final Button positiveButton = builder.getButton(Dialog.BUTTON_POSITIVE);
        // Setting the same text again right after this line runs the new watcher once on the
        // initial text.
        editText.addTextChangedListener(new EditTextWatcher(this, positiveButton));
        // force update
        editText.setText(initialText);
        return editText;
    }

}
