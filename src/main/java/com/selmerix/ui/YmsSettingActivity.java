/*
 * Builds the YMS settings list: checkbox rows for auto login and for sending SMS when YMS is
 * offline, and link rows to the group list and the black list, with blank entries between the
 * sections. Each real row carries an index from 0 to 3. onCheckChanged binds checkbox state and
 * listeners by that index, and onClick opens screens by it. startLogin shows the loading dialog
 * created in onCreate while YmsStartRunnable runs on a new thread.
 */
package com.selmerix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.util.CommonUtils;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;

/**
 * 
 * 消息设置界面
 * 
 */
public class YmsSettingActivity extends BaseSettingActivity implements View.OnClickListener {
	ProgressDialog dialog;

	/**
	 * Needs onCreate to have created dialog. The login runs on a separate thread, so this
	 * method returns at once on the UI thread.
	 */
	final void startLogin(Context context) {
		dialog.show();
		new Thread(new YmsStartRunnable(this, context)).start();
	}

	@Override
	protected final void onCheckChanged(CheckBox view, SettingEntry entry) {
		if (view == null || entry.kind != EntryType.CHECKBOX)
			return;
		switch (entry.index) {
		case 0: {
			view.setChecked(LoginHelper.isAutoLoginEnabled(this));
			view.setOnCheckedChangeListener(new YmsSwitchListener(this));
		}
			break;
		case 1: {
			view.setChecked(AccountPrefs.getBoolean(this, PrefKey.SEND_SMS_WHEN_YMS_OFFLINE, true));
			view.setOnCheckedChangeListener(new SendSmsSwitchListener(this));
		}
			break;
		}
	}

	@Override
	public final ArrayList loadSettings() {
		ArrayList entries = new ArrayList();
		entries.add(new SettingEntry());
		entries.add(new SettingEntry(getString(R.string.yms_setting_open), 153, 0, EntryType.CHECKBOX));
		entries.add(new SettingEntry());
		entries.add(new SettingEntry(getString(R.string.yms_setting_offline_sms), 154, 1, EntryType.CHECKBOX));

		entries.add(new SettingEntry());
		entries.add(new SettingEntry(getString(R.string.yms_setting_group_list), 164, 2, EntryType.MORE));
		entries.add(new SettingEntry(getString(R.string.yms_setting_black_list), 168, 3, EntryType.MORE));
		return entries;
	}

	@Override
	public void onClick(View v) {
		SettingEntry entry = (SettingEntry) v.getTag();
		switch (entry.index) {
		case 2:
			startActivity(new Intent(this, YmsGroupConversationActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, YmsBlackListActivity.class));
			break;
		default:
			break;
		}
	}

	final void updateViews() {
		buildSettingGroups();
	}

	final void refresh() {
		buildSettingGroups();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.yms_setting_title);
		dialog = CommonUtils.createProgressDialog(this, "", getString(R.string.yms_is_loginning));
	}

}
