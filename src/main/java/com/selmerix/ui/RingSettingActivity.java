/*
 * Lists group ringtones and lets the user pick a new one for each group. refreshList rebuilds the
 * list from GroupRingtoneStore on every resume and data change, and shows a placeholder adapter
 * when no group has a ringtone. pickRingtone remembers the IntentFactory and opens the picker, and
 * onActivityResult saves the choice for that factory's group.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.GroupRingtoneStore;
import com.selmerix.contacts.IntentFactory;
import com.selmerix.util.SystemUtils;
import com.selmerix.view.GroupedListView;

import java.util.ArrayList;

public class RingSettingActivity extends ContactActivity {
	private GroupedListView settingList;
	private IntentFactory intentFactory;
	private GroupRingtoneStore ringtoneStore;
	LayoutInflater inflater;

	private void refreshList() {
		ArrayList lists = new ArrayList();
		ArrayList ringtones = ringtoneStore.getGroupRingtones();
		if (ringtones.size() > 0)
			lists.add(new RingtoneListAdapter(this, ringtones));
		else
			lists.add(new NoneRingtoneAdapter(this));
		settingList.setItems(lists);
	}

	final void pickRingtone(IntentFactory f) {
		// Kept so onActivityResult knows which group the picked ringtone belongs to.
		intentFactory = f;
		Intent intent = GroupRingtoneStore.buildPickerIntent(f.getRingtoneUri());
		startActivityForResult(intent, 1);
	}

	public final void onDataChanged(ContactRepository c, DataEvent e) {
		refreshList();
	}

	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// -1 is RESULT_OK, so a cancelled picker changes nothing.
		if (resCode != -1)
			return;
		switch (reqCode) {
		case 1:
			Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String value = null;
			// A missing URI or the system default URI is saved as null.
			if (uri != null && !RingtoneManager.isDefault(uri))
				value = uri.toString();
			// The third argument is true when the group had no ringtone URI before the pick.
			ringtoneStore.setGroupRingtone(intentFactory.getGroup().getId(), value, intentFactory.getRingtoneUri() == null);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.hideTitleAndAdjustInput(this);
		setContentView(R.layout.setting_list);
		setTitle(R.string.ring_setting_title);
		settingList = (GroupedListView) findViewById(R.id.setting_list);
		inflater = LayoutInflater.from(this);
		ringtoneStore = new GroupRingtoneStore(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}
}
