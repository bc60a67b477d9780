/*
 * Routes taps on the send and attach buttons of the new-message screen; what each button does
 * depends on canInsertFace(). When it is false, send passes a null network type, or, if a
 * secondary SIM is available, CDMA or GSM as the SIM info reports; attach shows the face grid.
 * When it is true, send goes out over GSM and attach over CDMA.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.R;
import com.selmerix.sms.SmsSender;
import com.selmerix.util.SimInfo;

final class NewMessageActionClickListener implements View.OnClickListener {
    private NewMessageActivity activity;

    NewMessageActionClickListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!activity.canInsertFace()) {
            switch (view.getId()) {
                case R.id.new_sms_ok: {
                    if (!SimInfo.isSecondaryAvailable()) {
                        NewMessageActivity.sendMessage(activity, null);
                    } else {
                        SimInfo info = new SimInfo(view.getContext());
                        // The CDMA constant is used if the SIM reports CDMA; otherwise the GSM
                        // constant is used.
                        String type = info.getHasCdma() ? SmsSender.cdmaNetwork : SmsSender.gsmNetwork;
                        NewMessageActivity.sendMessage(activity, type);
                    }
                    break;
                }
                case R.id.new_sms_attach: {
                    activity.faceGrid.setShown(true);
                    break;
                }
            }
        } else {
            switch (view.getId()) {
                case R.id.new_sms_ok:
                    NewMessageActivity.sendMessage(activity, SmsSender.gsmNetwork);
                    break;
                case R.id.new_sms_attach:
                    NewMessageActivity.sendMessage(activity, SmsSender.cdmaNetwork);
                    break;
            }
        }
    }

}
