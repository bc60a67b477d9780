package com.selmerix.ui;

import com.selmerix.R;
import com.selmerix.util.BooleanClickListener;
import com.selmerix.util.CommonUtils;
import com.selmerix.view.EditTextView;
import com.selmerix.yms.YmsClient;

/**
 * Action for the "set group name" prompt. It validates the typed name
 * (rejecting anything longer than 10 characters with a toast) and passes
 * it to {@link com.selmerix.yms.YmsClient} for the activity's group.
 */
final class GroupNameConfirmCallback extends BooleanClickListener {

    private YmsGroupMessageActivity activity;

    GroupNameConfirmCallback(YmsGroupMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean value) {
        // The typed text comes from the inherited `value` field, not from the boolean parameter.
        EditTextView og = (EditTextView) this.value;
        final String str = og.getInputText();
        // Names over 10 characters are rejected with a toast; a name of exactly 10 characters is
        // accepted.
        if(str.length() > 10) {
            CommonUtils.showToast(activity,  R.string.yms_group_name_expired);
        } else {
            // An empty name is passed through, because only the length is checked.
            YmsClient.getInstance().isContactOnline(activity.groupId, str);
        }
    }
}
