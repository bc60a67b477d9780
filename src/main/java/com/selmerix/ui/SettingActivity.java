/*
 * Main settings screen. It builds rows for sync, account, SMS, theme, other settings, sign in or
 * out, sharing, updates, feedback, about and, for a Chinese locale, recommended links, and
 * dispatches taps by each row's index. Launch actions that arrive through onCreate or onNewIntent
 * become delayed handler messages or an APK install. loginManager is created on each onResume and
 * used by the sign-in rows and by onDestroy, so those rely on a resume having run first.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.ui.activity.SmsSettingActivity;
import com.selmerix.contacts.LoginManager;
import com.selmerix.contacts.LoginStateListener;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.ContactRecord;
import com.selmerix.data.RecommendItem;
import com.selmerix.request.RequestEngine;
import com.selmerix.sync.SyncManager;
import com.selmerix.ui.activity.SmsSettingActivity;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends BaseSettingActivity implements View.OnClickListener, LoginStateListener {
	private Handler handler = new SettingHandler(this);
	private RequestEngine requestEngine;
	LoginManager loginManager;

	private void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Actions setting1 and setting0 post messages 2 and 1 after one second; setting2
			// installs a downloaded package only when RequestEngine returns a file.
			if (action != null)
				if (action.equals("com.selmerix.action.setting1"))
					handler.sendEmptyMessageDelayed(2, 1000L);
				else if (action.equals("com.selmerix.action.setting0"))
					handler.sendEmptyMessageDelayed(1, 1000L);
				else if (action.equals("com.selmerix.action.setting2")) {
					File file = RequestEngine.getDownloadedFile();
					if (file != null)
						SystemUtils.installApk(file, this);
				}
		}
	}

	private void showRecommendDialog() {
		ArrayList items = ContactRecord.loadAll(this);
		int itemCount = items.size();
		// With no stored items no dialog opens. The listener receives the same list, so a tapped
		// position maps to its item.
		if (itemCount > 0) {
			String labels[] = new String[itemCount];
			for (int i = 0; i < labels.length; i++)
				labels[i] = ((RecommendItem) items.get(i)).getTitle();
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setItems(labels, new UrlItemClickListener(this, items))
					.setTitle(R.string.recommand_link)
					.create();
			dialog.show();
		}
	}

	public final void onSkinChanged() {
		applyTitleStyle(R.string.setting_title);
		// This calls the base class's onResume, not this class's, so loginManager is not recreated
		// here.
		super.onResume();
	}

	/**
	 * Row indices must match the cases in onClick; 2 is handled there but never added here.
	 */
	public final ArrayList loadSettings() {
		boolean logged = LoginManager.isVerified(this);
		ArrayList list = new ArrayList();
		list.add(new SettingEntry());
		list.add(new SettingEntry(getString(R.string.setting_sync_backup), 169, 0,
				EntryType.MORE));
		list.add(new SettingEntry(getString(R.string.setting_switch_account), 151, 1));
		list.add(new SettingEntry());
		list.add(new SettingEntry(getString(R.string.sms_setting_title), 167, 4,
				EntryType.MORE));
		list.add(new SettingEntry(getString(R.string.setting_theme), 176, 5, EntryType.MORE));
		list.add(new SettingEntry(getString(R.string.setting_other), 177, 6, EntryType.MORE));
		list.add(new SettingEntry());
		// Rows 7 and 8 change meaning with login state. onClick checks the state again, so a tap
		// matches what the label showed.
		if (logged) {
			String items[] = getResources().getStringArray(R.array.setting_array_logged);
			String num = AccountPrefs.getFullPhone(this, null);
			// When signed in, row 7 shows its label plus ": " and the full phone number from
			// AccountPrefs.
			list.add(new SettingEntry(items[0] + ": " + num, 162, 7));
			list.add(new SettingEntry(items[1], 157, 8));
		} else {
			String items[] = getResources().getStringArray(R.array.setting_array_unlogged);
			list.add(new SettingEntry(items[0], 161, 7));
			list.add(new SettingEntry(items[1], 165, 8));
		}
		list.add(new SettingEntry());
		list.add(new SettingEntry(getString(R.string.setting_share), 166, 9));
		list.add(new SettingEntry(getString(R.string.setting_update), 172, 10));
		list.add(new SettingEntry(getString(R.string.setting_feedback), 156, 11));
		list.add(new SettingEntry(getString(R.string.setting_about), 150, 12));
		if (SystemUtils.isChineseLocale()) {
			list.add(new SettingEntry());
			list.add(new SettingEntry(getString(R.string.recommand_link), 174, 13));
		}
		return list;
	}

	public final void onLoginStateChanged() {
		// Forwarded to SettingHandler as message 0 instead of being handled inside the listener
		// callback.
		handler.sendEmptyMessage(0);
	}

	public void onClick(View v) {
		SettingEntry item = (SettingEntry) v.getTag();
		switch (item.index) {
		case 0:
			startActivity(new Intent(this, SyncSettingActivity.class));
			break;

		case 1:
			AccountPrefs.showAccountDialog(this, true, new SettingSyncCallback(this));
			break;

		case 2:
			startActivity(new Intent(this, YmsSettingActivity.class));
			break;

		case 4:
			startActivity(new Intent(this, SmsSettingActivity.class));
			break;

		case 5:
			startActivity(new Intent(this, SwitchSkinActivity.class));
			break;

		case 6:
			startActivity(new Intent(this, OtherSettingActivity.class));
			break;

		case 7:
			if (LoginManager.isVerified(this)) {
				// Sign-out is refused with a toast while SyncManager reports a running sync;
				// otherwise it needs confirmation.
				if (SyncManager.isRunning())
					Toast.makeText(this, R.string.warning_sync_syncing, Toast.LENGTH_SHORT).show();
				else
					CommonUtils.showConfirmDialog(this, R.string.warning_signout, new SettingToggleCallback(this));
			} else
				loginManager.verifyOnStart();
			break;

		case 8:
			if (LoginManager.isVerified(this))
				loginManager.showChangePassword();
			else
				loginManager.showRegisterInfo();
			break;

		case 9:
			AppUtils.shareMyCard(this);
			break;

		case 10:
			AppUtils.openUpdate(this);
			break;

		case 11:
			// Created on first use and reused after that; onDestroy cancels it.
			if (requestEngine == null)
				requestEngine = new RequestEngine(this, true);
			AppUtils.showFeedbackDialog(this, requestEngine);
			break;

		case 12:
			AppUtils.showAbout(this);
			break;

		case 13:
			showRecommendDialog();
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTitleStyle(R.string.setting_title);
		handleIntent(getIntent());
	}

	public void onDestroy() {
		if (requestEngine != null)
			requestEngine.cancel();
		loginManager.onLoginComplete();
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		// A new LoginManager is made on each resume and assigned before the base resume runs.
		loginManager = new LoginManager(this, this);
		super.onResume();
	}
}
