/*
 * Handles a click on the feedback dialog, whichever button it is attached to, by reading the
 * contact and content fields from the dialog's view. Empty content shows a warning toast and
 * reopens the feedback dialog through AppUtils so the user can try again. Otherwise both strings
 * go to RequestEngine.submitFeedback.
 */
package com.selmerix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.request.RequestEngine;

final class FeedbackSubmitListener implements DialogInterface.OnClickListener
{

    FeedbackSubmitListener(View view, Context context, RequestEngine requestengine)
    {
        contentView = view;
        this.context = context;
        feedbackSink = requestengine;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        EditText editext = (EditText)contentView.findViewById(R.id.feedback_contact);
        String editString = editext.getText().toString();
        EditText contentEdit = (EditText)contentView.findViewById(R.id.feedback_content);
        String content = contentEdit.getText().toString();
        // Only the content is required; an empty contact field is still submitted.
        if(TextUtils.isEmpty(content))
        {
            Toast.makeText(context, R.string.warning_feedback_err, Toast.LENGTH_LONG).show();
            AppUtils.showFeedbackDialog(context, feedbackSink);
        } else
        {
            feedbackSink.submitFeedback(editString, content);
        }
    }

    private View contentView;
    private Context context;
    private RequestEngine feedbackSink;
}
