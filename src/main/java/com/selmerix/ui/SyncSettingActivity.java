package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.LoginStateListener;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.sync.SyncManager;

import java.util.ArrayList;

/**
 * Sync and backup settings: sync now, scheduled sync frequency and the sync history.
 */
public class SyncSettingActivity extends BaseSettingActivity implements View.OnClickListener, LoginStateListener {
	private Handler handler = new SyncSettingHandler(this);

	/**
	 * Starts a foreground sync; SyncManager asks for sign-in first when the user is not verified.
	 */
	static final void confirmSync(SyncSettingActivity a, Context context, LoginStateListener listener) {
		new SyncManager(context, listener).setBackground(false);
	}

	public final ArrayList loadSettings() {
		ArrayList list = new ArrayList();
		String[] frequencies = getResources().getStringArray(R.array.sync_fre_array);
		int frequency = AccountPrefs.getInt(this, PrefKey.SYNC_FRENQUENCE, 0);
		list.add(new SettingEntry());
		list.add(new SettingEntry(getString(R.string.sync_now), 169, 0, EntryType.MORE));
		SettingEntry entry = new SettingEntry(getString(R.string.sync_frequency), 172, 1, EntryType.MORE);
		entry.summary = frequencies[frequency];
		list.add(entry);
		list.add(new SettingEntry(getString(R.string.sync_history), 174, 2, EntryType.MORE));
		return list;
	}

	public void onClick(View v) {
		SettingEntry item = (SettingEntry) v.getTag();
		switch (item.index) {
		case 0:
			new AlertDialog.Builder(this).setTitle(R.string.sync_now)
					.setMessage(R.string.sync_confirm)
					.setPositiveButton(android.R.string.ok, new SyncSettingConfirmListener(this, this, this))
					.setNegativeButton(android.R.string.cancel, null).show();
			break;

		case 1:
			// Slot 0 holds the pick until OK saves it.
			int[] selection = new int[] { AccountPrefs.getInt(this, PrefKey.SYNC_FRENQUENCE, 0) };
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.sync_frequency)
					.setSingleChoiceItems(R.array.sync_fre_array, selection[0], new SyncFrequencyIndexListener(selection))
					.setPositiveButton(android.R.string.ok, new SyncFrequencyDialogListener(this, selection))
					.setNegativeButton(android.R.string.cancel, null).create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					handler.sendEmptyMessage(0);
				}
			});
			dialog.show();
			break;

		case 2:
			startActivity(new Intent(this, SyncHistoryActivity.class));
			break;
		}
	}

	public final void onLoginStateChanged() {
		handler.sendEmptyMessage(0);
	}

	final void onSaved() {
		buildSettingGroups();
	}

	final void onFailed() {
		Toast.makeText(this, R.string.sync_failed, Toast.LENGTH_SHORT).show();
	}

	public final void onSkinChanged() {
		applyTitleStyle(R.string.setting_sync_backup);
		super.onResume();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTitleStyle(R.string.setting_sync_backup);
	}
}
