/*
 * Routes taps on the conversation screen's buttons by view id. The buttons open a new message, the
 * favourites screen, the group conversation screen or the unread screen, or they delete the
 * selected conversations through the list controller. Ids not listed are ignored.
 */
package com.selmerix.ui.activity;

import android.content.Intent;
import android.view.View;

import com.selmerix.R;
import com.selmerix.ui.FavSmsActivity;
import com.selmerix.ui.UnreadActivity;
import com.selmerix.ui.YmsGroupConversationActivity;
import com.selmerix.util.AppUtils;
import com.selmerix.yms.YmsClient;

final class ConversationActionListener implements View.OnClickListener {
    private ConversationActivity activity;

    ConversationActionListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.cvsn_new:
                AppUtils.sendSms(activity, "", "");
                break;
            case R.id.cvsn_fav:
                activity.startActivity(new Intent(view.getContext(), FavSmsActivity.class));
                break;
            case R.id.fb_sms_yms:
                // The group screen opens only when a client instance exists; without one the tap
                // does nothing.
                if (YmsClient.getInstance() != null) {
                    activity.startActivity(new Intent(view.getContext(), YmsGroupConversationActivity.class));
                }
                break;
            case R.id.title:
                activity.startActivity(new Intent(view.getContext(), UnreadActivity.class));
                break;
            case R.id.cvsn_fb_del_icon:
                activity.listController.deleteSelected();
                break;
        }
    }
}
