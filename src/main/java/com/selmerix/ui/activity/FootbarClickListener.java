package com.selmerix.ui.activity;

import android.content.Intent;
import android.view.View;

import com.selmerix.R;
import com.selmerix.ui.YmsGroupConversationActivity;
import com.selmerix.util.AppUtils;
import com.selmerix.yms.YmsClient;

/**
 * Buttons of the conversation list's footbar and menu bar: new message, the YMS group
 * conversations (while the YMS client runs), and delete the checked threads.
 */
final class FootbarClickListener implements View.OnClickListener {
    private ConversationActivity activity;

    FootbarClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cvsn_new) {
            AppUtils.sendSms(activity, "", "");
        } else if (v.getId() == R.id.fb_sms_yms) {
            if (YmsClient.getInstance() != null) {
                activity.startActivity(new Intent(activity, YmsGroupConversationActivity.class));
            }
        } else if (v.getId() == R.id.cvsn_fb_del_icon) {
            activity.listController.deleteSelected();
        }
    }
}
