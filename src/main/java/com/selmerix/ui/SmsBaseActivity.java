/*
 * Each resume of an SMS screen turns SmsDialogManager on. When the intent's "compname" extra
 * equals "SmsNotifyManager", it also acknowledges that manager. Any exception there is printed and
 * swallowed so the resume continues.
 */
package com.selmerix.ui;

import android.os.Bundle;

import com.selmerix.sms.SmsDialogManager;
import com.selmerix.sms.SmsNotifyManager;

public abstract class SmsBaseActivity extends ContactActivity {

	@Override
	protected void onResume() {
		super.onResume();
		SmsDialogManager.setEnabled(true);
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String comp = bundle.getString("compname");
				if (comp != null && comp.equals("SmsNotifyManager")) {
					SmsNotifyManager notifyManager = SmsNotifyManager.getInstance(this);
					notifyManager.acknowledge();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
