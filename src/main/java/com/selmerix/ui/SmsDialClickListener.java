/*
 * Click listener that reads the message stored as the tag of the row's content view. It opens that
 * message by thread id and message id in the view's context.
 */
package com.selmerix.ui;

import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.util.AppUtils;

final class SmsDialClickListener implements View.OnClickListener {
    SmsDialClickListener() {
    }

    @Override
    public final void onClick(View v) {
        // The clicked view must contain the content view, and that view must carry a message tag.
        BaseMessage msg = (BaseMessage) ((TextView) v.findViewById(R.id.content)).getTag();
        AppUtils.openMessageForSms(v.getContext(), msg.getThreadId(), msg.getMessageId());
    }
}
